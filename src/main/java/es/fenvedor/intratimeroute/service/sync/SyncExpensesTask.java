/*
 * Downloads the user's full list of expense records and mirrors it into the local Realm on an
 * AsyncTask background thread. syncExpenses reads the token from the first stored User and makes
 * one blocking call. On success, saveExpenses inserts or updates every returned record and
 * deleteMissing then removes local records absent from the reply, in that order. A failed status
 * or I/O error clears the shared success flag, which doInBackground returns after closing the
 * Realm and onPostExecute passes to a weakly held listener.
 */
package es.fenvedor.intratimeroute.service.sync;

import android.os.AsyncTask;

import retrofit2.Call;
import retrofit2.Response;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SyncExpensesTask extends AsyncTask<Void, Void, Boolean> {

    private Realm realm;
    private WeakReference<SyncExpensesListener> listenerRef;

    /**
     * Starts true; only failures write to it.
     */
    private boolean success = true;

    public SyncExpensesTask(SyncExpensesListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private void syncExpenses() {
        final User user = realm.where(User.class).findFirst();
        if (user != null) {
            String token = user.getToken();
            // Without a non-empty token no request is made, and the task reports success.
            if (token != null && !token.isEmpty()) {
                ApiClient apiClient = new ApiClient();
                Call<List<ExpenseRecord>> call = apiClient.getApiService().getExpenses(token);
                if (call != null) {
                    try {
                        Response<List<ExpenseRecord>> response = call.execute();
                        if (response.isSuccessful()) {
                            final List<ExpenseRecord> records = response.body();
                            // Saving before deleting means every returned record is already stored
                            // when deleteMissing compares the local rows against the reply.
                            saveExpenses(records);
                            deleteMissing(records);
                        } else {
                            success = false;
                        }
                    } catch (IOException e) {
                        success = false;
                    }
                }
            }
        }
    }

    private void saveExpenses(final List<ExpenseRecord> expenses) {
        // A null or empty list writes nothing, but deleteMissing still runs afterwards. For an
        // empty list it removes every local expense; for a null list contains throws once a local
        // row exists, and doInBackground reports failure.
        if (expenses != null && !expenses.isEmpty()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // copyToRealmOrUpdate matches records by primary key, so existing rows are
                    // overwritten and new ones are inserted.
                    realm.copyToRealmOrUpdate(expenses);
                }
            });
        }
    }

    private void closeRealm() {
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    // Removes local expenses that the server no longer returns
    private void deleteMissing(List<ExpenseRecord> expenses) {
        // Loaded before any deletion; iterating from the end keeps the unvisited indices valid as
        // deleted rows leave the live results.
        final RealmResults<ExpenseRecord> list = realm.where(ExpenseRecord.class).findAll();

        for (int i = list.size() - 1; i >= 0; i--) {
            final ExpenseRecord item = list.get(i);
            // contains uses equals, so whether a stored row counts as returned depends on how
            // ExpenseRecord defines equality; each missing row is deleted in its own transaction.
            if (!expenses.contains(item)) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        try {
                            if (item != null) {
                                // Errors while deleting a single row are ignored, so one row
                                // cannot stop the rest.
                                item.deleteFromRealm();
                            }
                        } catch (Exception err) {
                        }
                    }
                });
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            realm = Realm.getDefaultInstance();
            syncExpenses();
        } catch (Exception e) {
            // Any other exception, such as one from a Realm call, reports failure.
            success = false;
        } finally {
            closeRealm();
        }
        return success;
    }

    protected void notifyListener(Boolean result) {
        SyncExpensesListener listener = listenerRef.get();
        if (listener != null) {
            listener.onExpensesSynced(result);
        }
    }

    @Override
    protected void onCancelled() {
        closeRealm();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean s) {
        notifyListener(s);
    }

    public interface SyncExpensesListener {
        public void onExpensesSynced(boolean result);
    }
}
