/*
 * Fetches the most recent clocking from the server and, when it is newer than the latest local
 * action, stores a copy of it locally as a completed action. doInBackground opens a default Realm
 * and creates the ApiClient, both used by syncLastAction, and closes the Realm in finally.
 * syncLastAction compares dates, builds a new ActionRecord from the server copy, parses its
 * coordinates, makes sure a matching Project row exists and then saves the record. It returns
 * early in every case that needs no failure report; reaching the end of the response branch, or an
 * I/O error, clears the shared success flag.
 */
package es.fenvedor.intratimeroute.service.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Response;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SyncLastActionTask extends AsyncTask<Void, Void, Boolean> {

    private Realm realm;
    private final WeakReference<SyncLastActionListener> listenerRef;

    private boolean success = true;

    /**
     * Created in doInBackground before syncLastAction runs, which uses it without a null check.
     */
    private ApiClient apiClient;

    public SyncLastActionTask(SyncLastActionListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private void syncLastAction() {
        final User user = realm.where(User.class).findFirst();
        if (user != null) {
            String token = user.getToken();
            if (token != null && !token.isEmpty()) {
                // Only the first element of the reply is used.
                Call<List<ActionRecord>> call = apiClient.getApiService().getClockings(
                        token,
                        true,
                        1,
                        null,
                        null,
                        "0,1,4"
                );
                if (call != null) {
                    try {
                        Response<List<ActionRecord>> response = call.execute();
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            // An empty list means there is nothing to copy; this returns early
                            // with success still true.
                            if (response.body().size() <= 0) {
                                return;
                            }

                            final ActionRecord serverAction = response.body().get(0);
                            // Sorting on createDate in descending order makes the first result the
                            // newest local action, which is the one compared against the server's.
                            RealmResults<ActionRecord> results = realm.where(ActionRecord.class)
                                    .sort("createDate", Sort.DESCENDING)
                                    .findAll();
                            ActionRecord localAction = null;
                            if (results.size() > 0) {
                                localAction = results.first();
                            }

                            // Only store the server action if it is newer than the latest local one
                            if (serverAction == null || serverAction.getDate() == null) {
                                return;
                            }
                            // The server action is stored only when its date is strictly later
                            // than the local one. For example, a local action at 09:00 and a
                            // server one at 09:00 are equal, so nothing is saved. A local action
                            // without a date does not block the save.
                            if (localAction != null && localAction.getDate() != null && !localAction.getDate().before(serverAction.getDate())) {
                                return;
                            }

                            // A fresh unmanaged object is built instead of storing the response
                            // object directly; it is marked done because it already exists on the
                            // server.
                            final ActionRecord newRecord = new ActionRecord();
                            newRecord.setId(serverAction.getId());
                            newRecord.setType(serverAction.getType());
                            newRecord.setDone(true);
                            newRecord.setDate(serverAction.getDate());
                            newRecord.setCoordinates(serverAction.getCoordinates());

                            // A value like "40.4,-3.7" splits into latitude 40.4 and longitude
                            // -3.7; any parsing error leaves both unset while the raw text is
                            // still kept.
                            if (!TextUtils.isEmpty(serverAction.getCoordinates()) && serverAction.getCoordinates().contains(",")) {
                                try {
                                    String [] parts = serverAction.getCoordinates().split(",");
                                    double lat = Double.parseDouble(parts[0]);
                                    double lng = Double.parseDouble(parts[1]);
                                    newRecord.setLatitude(lat);
                                    newRecord.setLongitude(lng);
                                } catch (Exception ign) {
                                }
                            }

                            // Project fields are copied only when the server gives a non-empty
                            // name and a positive id.
                            if (!TextUtils.isEmpty(serverAction.getProjectName()) && serverAction.getProjectId() > 0) {
                                newRecord.setProjectId(serverAction.getProjectId());
                                newRecord.setProjectName(serverAction.getProjectName());

                                // check if exists in local database, otherwise save
                                Project project = realm.where(Project.class).equalTo("id", serverAction.getProjectId()).findFirst();
                                // A missing project is inserted so the later lookup can find it;
                                // if that insert fails, the record is not saved and the run
                                // reports failure.
                                if (project == null) {
                                    final Project newProject = new Project();
                                    newProject.setId(serverAction.getProjectId());
                                    newProject.setName(serverAction.getProjectName());
                                    try {
                                        realm.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                realm.copyToRealm(newProject);
                                            }
                                        });
                                    } catch (Exception e) {
                                        success = false;
                                        return;
                                    }
                                }
                            }

                            // This lookup runs whether or not the project branch was taken, so it
                            // finds null when the id has no local row, and that null is what
                            // setLocation receives.
                            final Project finalProject = realm.where(Project.class).equalTo("id", serverAction.getProjectId()).findFirst();
                            try {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        newRecord.setLocation(finalProject);
                                        // copyToRealm inserts the record as a new row; a
                                        // successful save returns before the failure flag below is
                                        // set.
                                        realm.copyToRealm(newRecord);
                                    }
                                });
                                return;
                            } catch (Exception e) {
                            }
                        }
                        // Reached when the response was missing, unsuccessful or had a null body,
                        // or when the final save threw.
                        success = false;
                    } catch (IOException e) {
                        success = false;
                    }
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
            realm = Realm.getDefaultInstance();
            apiClient = new ApiClient();
            syncLastAction();
        } catch (Exception e) {
            success = false;
        } finally {
            closeRealm();
        }
        return success;
    }

    protected void notifyListener(Boolean result) {
        SyncLastActionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onLastActionSynced(result);
        }
    }

    @Override
    protected void onCancelled() {
        closeRealm();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread; the listener is called only if it has not been collected.
        notifyListener(result);
    }

    public interface SyncLastActionListener {
        public void onLastActionSynced(boolean result);
    }
}
