/*
 * Uploads locally recorded clock actions that are not yet marked as synced, one blocking API call
 * per record, on an AsyncTask background thread. doInBackground opens a default Realm, syncActions
 * reads the first stored User for its token and walks the pending records, and the Realm is closed
 * in a finally block whatever happens. Each failed call or I/O error clears the shared success
 * flag, but the loop keeps going with the remaining records. onPostExecute then hands the final
 * flag to the listener on the main thread, if the listener is still reachable.
 */
package es.fenvedor.intratimeroute.service.sync;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

public class SyncActionsTask extends AsyncTask<Void, Void, Boolean> {

    private Realm realm;
    /**
     * Held weakly so a pending task does not keep the listener alive; once the listener is
     * collected, the result is simply dropped.
     */
    private WeakReference<SyncActionsListener> listenerRef;

    /**
     * Starts true and is only ever set to false, so one failed record makes the whole run report
     * failure even if later records succeed.
     */
    private boolean success = true;

    public SyncActionsTask(SyncActionsListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private void syncActions() {
        final User user = realm.where(User.class).findFirst();
        RealmResults<ActionRecord> actions = realm.where(ActionRecord.class)
                .equalTo("isSync", false)
                .findAll();
        // Nothing is sent unless at least one pending record exists and the user has a non-empty
        // token; otherwise success stays true.
        if (actions.size() > 0 && user != null && user.getToken() != null && !TextUtils.isEmpty(user.getToken())) {
            ApiClient apiClient = new ApiClient();
            String token = user.getToken();
            // Walking from the last index down means that if an updated record leaves the live
            // result set, the indices still to visit do not shift.
            for (int i = actions.size() - 1; i >= 0; i--) {
                final ActionRecord record = actions.get(i);
                if (record == null) {
                    continue;
                }
                int type = record.getType();
                String dateTime = record.getDateTimeString();
                String coordinates = record.getCoordinatesText();
                String ipAddress = record.getExtra();
                Integer projectId = record.getProject() != null ? record.getProject().getId() : null;
                Integer locationId = record.getLocation() != null ? record.getLocation().getId() : null;
                Call<ActionRecord> call;
                // A null comment selects the plain clock call; otherwise the comment is read as a
                // URI and the image it points to is sent as an attachment.
                if (record.getComment() == null) {
                    call = apiClient.getApiService().clock(
                            token,
                            type,
                            dateTime,
                            coordinates,
                            locationId,
                            projectId,
                            ipAddress
                    );
                } else {
                    // The value holds the URI of the image to upload
                    Uri uri = Uri.parse(record.getComment());
                    File file = new File(uri.getPath());
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                    call = apiClient.getApiService().clockWithAttachment(
                            token,
                            type,
                            dateTime,
                            coordinates,
                            locationId,
                            projectId,
                            ipAddress,
                            requestFile
                    );
                }

                try {
                    // execute blocks this background thread until the server answers or an
                    // IOException is thrown.
                    final Response<ActionRecord> response = call.execute();
                    if (response.isSuccessful()) {
                        // Realm objects may only be changed inside a write transaction; the server
                        // id replaces the local one, and the record is marked done with the
                        // current time as its sync date.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                record.setId(response.body().getId());
                                record.setDone(true);
                                record.setSyncDate(new Date());
                            }
                        });
                    } else {
                        if (response.code() != 400) {
                            response.code();
                        }
                        // Any non-successful status, 400 included, marks the run as failed and
                        // leaves the record as it was.
                        success = false;
                    }
                } catch (IOException e) {
                    success = false;
                }
            }
        }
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
            // Opened on the background thread and closed in finally on the same thread, so it does
            // not outlive this call.
            realm = Realm.getDefaultInstance();
            syncActions();
        } catch (Exception e) {
            // Any unexpected exception, including one from a Realm query, ends the sync and
            // reports failure.
            success = false;
        } finally {
            closeRealm();
        }
        return success;
    }

    protected void notifyListener(Boolean result) {
        SyncActionsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onActionsSynced(result);
        }
    }

    @Override
    protected void onCancelled() {
        // Releases the Realm if it is still set when the task is cancelled.
        closeRealm();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean s) {
        // Runs on the main thread with the value returned by doInBackground.
        notifyListener(s);
    }

    public interface SyncActionsListener {
        public void onActionsSynced(boolean result);
    }
}
