/*
 * Retrofit converter factory that uses a supplied Gson both to write request values as JSON bodies
 * and to read JSON response bodies into objects. For each type Retrofit asks about, it fetches
 * Gson's TypeAdapter and wraps it, together with the same Gson, in a request or response
 * converter. That way the Gson's settings and registered adapters apply in both directions.
 */
package gson.converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A {@linkplain Converter.Factory converter} which uses GSON to
 * convert objects to and from JSON.
 * This converter assumes that it can handle all types.
 */
public final class GsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    /**
     * The constructor is private, so every instance comes through create, which rejects a null
     * Gson straight away.
     */
    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create(Gson gson) {
        if (gson == null)
            throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
