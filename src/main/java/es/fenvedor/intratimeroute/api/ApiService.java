package es.fenvedor.intratimeroute.api;

import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import java.util.List;

/**
 * The server API the app uses. Every call but login sends the session token in the "token"
 * header. Dates are sent and received as "yyyy-MM-dd HH:mm:ss". A null optional argument is left
 * out of the request.
 */
public interface ApiService {

    /**
     * This is the only call without the token header. The User it returns is what the rest of the
     * app treats as the session. Fields go form-encoded, so the password travels in the request
     * body and not in the URL.
     */
    @FormUrlEncoded
    @POST("login")
    Call<User> login(@Field("username") String username,
                     @Field("password") String password);

    /**
     * A clocking without attachment. locationId is the id of the project (point of sale) visited,
     * projectId the id of the expense concept.
     */
    @FormUrlEncoded
    @POST("clockings")
    Call<ActionRecord> clock(@Header("token") String token,
                             @Field("type") int type,
                             @Field("date") String dateTime,
                             @Field("coordinates") String coordinates,
                             @Field("location_id") Integer locationId,
                             @Field("project_id") Integer projectId,
                             @Field("extra") String extra);

    /**
     * The same clocking as {@link #clock}, sent as multipart with the image file.
     */
    @Multipart
    @POST("clockings")
    Call<ActionRecord> clockWithAttachment(@Header("token") String token,
                                           @Part("type") int type,
                                           @Part("date") String dateTime,
                                           @Part("coordinates") String coordinates,
                                           @Part("location_id") Integer locationId,
                                           @Part("project_id") Integer projectId,
                                           @Part("extra") String extra,
                                           @Part("image") RequestBody image);

    /**
     * Uploads an expense record; the image is optional (null leaves the part out).
     */
    @Multipart
    @POST("expense-records")
    Call<ExpenseRecord2> clockWithDevice(@Header("token") String token,
                                         @Part("local_id") String localId,
                                         @Part("type") int type,
                                         @Part("date") String dateTime,
                                         @Part("coordinates") String latLng,
                                         @Part("project_id") Integer projectId,
                                         @Part("expense_id") Integer conceptId,
                                         @Part("comments") String comments,
                                         @Part("amount") String amount,
                                         @Part("image") RequestBody image);

    /**
     * The user's clockings of the given types (comma separated), newest first when last is true,
     * at most limit of them when limit is positive, within the optional from/to dates.
     */
    @GET("clockings")
    Call<List<ActionRecord>> getClockings(@Header("token") String token,
                                          @Query("last") boolean last,
                                          @Query("limit") int limit,
                                          @Query("from") String from,
                                          @Query("to") String to,
                                          @Query("types") String types);

    /**
     * This call returns the full list of expense concepts; it takes no paging or filter parameter.
     */
    @GET("expenses")
    Call<List<ExpenseRecord>> getExpenses(@Header("token") String token);

    /**
     * This call returns the full project list; it takes no paging or filter parameter.
     */
    @GET("projects")
    Call<List<Project>> getProjects(@Header("token") String token);

    /**
     * This returns the same User type as login, so both answers share one mapping.
     */
    @GET("profile")
    Call<User> getProfile(@Header("token") String token);

    /**
     * platform and push_token go form-encoded. The answer is read as a plain Object, so any JSON
     * shape parses and nothing in it is used. The int, boolean and primitive parameters of the
     * other calls are always sent; only null object arguments are left out.
     */
    @FormUrlEncoded
    @POST("devices")
    Call<Object> registerDevice(@Header("token") String token,
                                @Field("platform") String platform,
                                @Field("push_token") String pushToken);
}
