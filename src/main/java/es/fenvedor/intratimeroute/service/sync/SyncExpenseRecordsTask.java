/*
 * Uploads locally stored expense records that are not yet synced, each with its optional picture,
 * through blocking API calls on an AsyncTask background thread. doInBackground opens a default
 * Realm, syncExpenseRecords takes the token from the first stored User and posts each pending
 * record, and the Realm is closed in finally. A successful reply marks the record synced and
 * stores the server id. A 401 reply wipes every local Realm object through handleUnauthorized, and
 * other failures clear the shared success flag. The final flag reaches the listener on the main
 * thread if the listener still exists.
 */
package es.fenvedor.intratimeroute.service.sync;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.User;

import retrofit2.Call;
import retrofit2.Response;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class SyncExpenseRecordsTask extends AsyncTask<Void, Void, Boolean> {

    private Realm realm;
    private WeakReference<SyncExpenseRecordsListener> listenerRef;

    private boolean success = true;

    public SyncExpenseRecordsTask(SyncExpenseRecordsListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private void syncExpenseRecords() {
        final User user = realm.where(User.class).findFirst();
        RealmResults<ExpenseRecord2> records = realm.where(ExpenseRecord2.class)
                .equalTo("isSync", false)
                .findAll();
        // Skips the whole run, reporting success, when nothing is pending or there is no user
        // token.
        if (records.size() > 0 && user != null && user.getToken() != null && !TextUtils.isEmpty(user.getToken())) {
            String token = user.getToken();
            ApiClient apiClient = new ApiClient();
            // Walking downwards keeps the unvisited indices valid if a record marked as synced
            // drops out of the live isSync=false results.
            for (int i = records.size() - 1; i >= 0; i--) {
                final ExpenseRecord2 record = records.get(i);
                if (record == null) {
                    continue;
                }

                // Stays null when there is no picture path, so the request is sent without a file
                // part.
                RequestBody requestFile = null;
                if (!TextUtils.isEmpty(record.getPicPath())) {
                    Uri uri = Uri.parse(record.getPicPath());
                    // Only the path of the parsed URI is used to locate the file on disk.
                    File file = new File(uri.getPath());
                    requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                }

                Integer projectId = record.getProject() != null ? record.getProject().getId() : null;
                Integer conceptId = record.getConcept() != null ? record.getConcept().getId() : null;

                Call<ExpenseRecord2> call = apiClient.getApiService().clockWithDevice(
                        token,
                        record.getLocalId(),
                        record.getType(),
                        record.getDateTimeString(),
                        record.getLatLngString(),
                        projectId,
                        conceptId,
                        record.getComments(),
                        record.getAmount(),
                        requestFile
                );

                try {
                    Response<ExpenseRecord2> response = call.execute();
                    // The body is read before the check because a success status with an empty
                    // body still counts as a failure here.
                    final ExpenseRecord2 recordResponse = response.body();
                    if (response.isSuccessful() && recordResponse != null) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Changes must happen in a write transaction; the record is
                                // flagged as synced and takes the id the server returned.
                                record.setSync(true);
                                record.setId(recordResponse.getId());
                            }
                        });
                    } else {
                        // A 401 clears all local data but does not itself mark the run as failed,
                        // and the loop goes on with the indices still left.
                        if (response.code() == 401) {
                            // unauthorized
                            handleUnauthorized(realm);
                        } else {
                            success = false;
                        }
                    }
                } catch (IOException e) {
                    // Only I/O errors mark failure here; other exceptions raised while handling a
                    // record are swallowed, and the loop moves on to the next record.
                    success = false;
                } catch (Exception e) {
                }
            }
        }
    }

    // Clears all local data once the session is no longer accepted
    private void handleUnauthorized(Realm realm) {
        // deleteAll removes every object of every model class in this Realm, the User included, so
        // later runs find no token and send nothing.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm transactionRealm) {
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
            // The Realm is confined to this background thread and is closed in finally before the
            // result is returned.
            realm = Realm.getDefaultInstance();
            syncExpenseRecords();
        } catch (Exception e) {
            success = false;
        } finally {
            closeRealm();
        }
        return success;
    }

    protected void notifyListener(Boolean result) {
        SyncExpenseRecordsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onExpenseRecordsSynced(result);
        }
    }

    @Override
    protected void onCancelled() {
        // Releases the Realm if it is still open when the task is cancelled.
        closeRealm();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean s) {
        // Runs on the main thread with the return value of doInBackground.
        notifyListener(s);
    }

    public interface SyncExpenseRecordsListener {
        public void onExpenseRecordsSynced(boolean result);
    }
}
