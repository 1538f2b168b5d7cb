/*
 * Refreshes the stored user's profile from the server on an AsyncTask background thread.
 * syncUserProfile runs only when the first stored User is logged in and has a non-empty token; a
 * successful body replaces the local User through copyToRealmOrUpdate. A failed status clears the
 * success flag and, for a 401, also wipes every local Realm object. doInBackground closes the
 * Realm in finally and returns the flag, which onPostExecute passes to a weakly held listener.
 */
package es.fenvedor.intratimeroute.service.sync;

import android.os.AsyncTask;

import retrofit2.Call;
import retrofit2.Response;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import java.lang.ref.WeakReference;

public class SyncUserProfileTask extends AsyncTask<Void, Void, Boolean> {

    private Realm realm;
    private final WeakReference<SyncUserProfileListener> listenerRef;

    private boolean success = true;

    public SyncUserProfileTask(SyncUserProfileListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private void syncUserProfile() {
        final User user = realm.where(User.class).findFirst();

        // A user who is not logged in leads to no request and a successful result.
        if (user != null && user.isLoggedIn()) {
            String token = user.getToken();

            if (token != null && !token.isEmpty()) {
                ApiClient apiClient = new ApiClient();
                Call<User> call = apiClient.getApiService().getProfile(token);
                if (call != null) {
                    try {
                        Response<User> response = call.execute();
                        if (response.isSuccessful()) {
                            final User fetchedUser = response.body();
                            // A success status with an empty body changes nothing and still counts
                            // as success.
                            if (fetchedUser != null) {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // Matched by primary key, so the fetched profile
                                        // overwrites the stored User instead of adding a second
                                        // one.
                                        realm.copyToRealmOrUpdate(fetchedUser);
                                    }
                                });
                            }
                        } else {
                            success = false;
                            // The flag is cleared before the wipe, so the run reports failure even
                            // when the wipe itself succeeds.
                            if (response.code() == 401) {
                                // unauthorized
                                handleUnauthorized(realm);
                            }
                        }
                    } catch (Exception e) {
                        // Catches every exception, including ones thrown by the transactions,
                        // prints the stack trace and reports failure.
                        e.printStackTrace();
                        success = false;
                    }
                }
            }
        }
    }

    // Clears all local data once the session is no longer accepted
    private void handleUnauthorized(Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
                // Removes every object of every model class, the User included, so later sync
                // tasks find no user and send nothing.
                transactionRealm.deleteAll();
            }
        });
    }

    private void closeRealm() {
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            realm = Realm.getDefaultInstance();
            syncUserProfile();
        } catch (Exception e) {
            success = false;
        } finally {
            closeRealm();
        }
        return success;
    }

    protected void notifyListener(Boolean result) {
        super.onPostExecute(result);
        SyncUserProfileListener listener = listenerRef.get();
        if (listener != null) {
            // Reached on the main thread through onPostExecute, and skipped if the listener has
            // been collected.
            listener.onUserProfileSynced(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean s) {
        notifyListener(s);
    }

    public interface SyncUserProfileListener {
        public void onUserProfileSynced(boolean result);
    }
}
