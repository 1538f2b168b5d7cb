/*
 * Registers a given token with the server for the stored user, tagged as an Android device,
 * without reporting any result. doInBackground reads the user's API token from a short-lived
 * Realm, queues the request asynchronously and closes the Realm in finally.
 */
package es.fenvedor.intratimeroute.service.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

public class TokenRegistrationTask extends AsyncTask<Void, Void, Void> {
    private String token;

    public TokenRegistrationTask(String token) {
        this.token = token;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An empty or null token does nothing, and no Realm is opened.
        if (!TextUtils.isEmpty(token)) {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                User user = realm.where(User.class).findFirst();
                if (user != null && !TextUtils.isEmpty(user.getToken())) {
                    ApiClient apiClient = new ApiClient();
                    // The user's token is read while the Realm is still open; enqueue below
                    // returns at once and runs the request on another thread, so the finally block
                    // can close the Realm before any reply arrives.
                    Call<Object> call = apiClient.getApiService().registerDevice(
                            user.getToken(),
                            "android",
                            token
                    );

                    // The result of the registration is not used
                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                        }
                    });
                }
            } finally {
                // Closes the instance even when the query or the building of the call throws.
                if (realm != null) {
                    realm.close();
                }
            }
        }

        return null;
    }
}
