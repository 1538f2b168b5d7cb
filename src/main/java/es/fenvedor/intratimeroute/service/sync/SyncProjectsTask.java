/*
 * Downloads the user's projects and mirrors them into the local Realm on an AsyncTask background
 * thread. syncProjects takes the token from the first stored User and makes one blocking request.
 * A successful reply is first upserted by saveProjects, and deleteMissingProjects then removes
 * local projects not in it. doInBackground returns the shared success flag after closing the
 * Realm, and onPostExecute hands it to a weakly held listener.
 */
package es.fenvedor.intratimeroute.service.sync;

import android.os.AsyncTask;

import retrofit2.Call;
import retrofit2.Response;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SyncProjectsTask extends AsyncTask<Void, Void, Boolean> {

    private Realm realm;
    private WeakReference<SyncProjectsListener> listenerRef;

    private boolean success = true;

    public SyncProjectsTask(SyncProjectsListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private void syncProjects() {
        final User user = realm.where(User.class).findFirst();
        if (user != null) {
            String token = user.getToken();
            if (token != null && !token.isEmpty()) {
                ApiClient apiClient = new ApiClient();
                Call<List<Project>> call = apiClient.getApiService().getProjects(token);
                if (call != null) {
                    try {
                        Response<List<Project>> response = call.execute();
                        // A non-successful status leaves the local projects untouched; only an
                        // IOException here clears the success flag.
                        if (response.isSuccessful()) {
                            final List<Project> projects = response.body();
                            // Upserting first ensures every returned project is stored before the
                            // local rows are compared with the reply.
                            saveProjects(projects);
                            deleteMissingProjects(projects);
                        }
                    } catch (IOException e) {
                        success = false;
                    }
                }
            }
        }
    }

    private void saveProjects(final List<Project> projects) {
        // A null or empty reply saves nothing. deleteMissingProjects then deletes every local
        // project for an empty list, while a null list throws as soon as a local row is checked.
        if (projects != null && !projects.isEmpty()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Rows are matched by primary key, so existing projects are overwritten and
                    // new ones are added.
                    realm.copyToRealmOrUpdate(projects);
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

    // Removes local projects that the server no longer returns
    private void deleteMissingProjects(List<Project> projects) {
        // Read after saving; walking from the last index keeps the unvisited indices valid as
        // deleted rows leave the live results.
        final RealmResults<Project> list = realm.where(Project.class).findAll();

        for (int i = list.size() - 1; i >= 0; i--) {
            final Project project = list.get(i);
            // Membership uses Project's equals; each project not found is removed in its own write
            // transaction.
            if (!projects.contains(project)) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        try {
                            if (project != null) {
                                // A failure while deleting one project is ignored, so the rest are
                                // still processed.
                                project.deleteFromRealm();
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
            syncProjects();
        } catch (Exception e) {
            // Any other exception, for example from a Realm call, makes the task report failure.
            success = false;
        } finally {
            closeRealm();
        }
        return success;
    }

    protected void notifyListener(Boolean result) {
        SyncProjectsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onProjectsSynced(result);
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

    public interface SyncProjectsListener {
        public void onProjectsSynced(boolean result);
    }
}
