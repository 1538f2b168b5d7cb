package es.fenvedor.intratimeroute.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gson.converter.GsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit client for the server API. The base URL is the system property
 * "intratime.api.url" (default http://localhost:8080/) and must end with a slash.
 */
public class ApiClient {

    public static final String API_URL_PROPERTY = "intratime.api.url";
    public static final String DEFAULT_API_URL = "http://localhost:8080/";

    // The date format the sync tasks send and the server answers with
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final ApiService apiService;

    public ApiClient() {
        // Date fields are parsed with this pattern. A server date in any other shape fails the
        // whole response.
        Gson gson = new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create();

        OkHttpClient client = new OkHttpClient.Builder().build();

        // The property is read on every construction, so setting it before new ApiClient() points
        // that client elsewhere. Retrofit rejects a base URL that does not end with a slash, and
        // the constructor then throws.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
