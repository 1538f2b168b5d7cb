/*
 * Loads projects and saves a clocking record for the POS screen. saveClocking builds an
 * ActionRecord of type 4 in an asynchronous Realm transaction, links a project found by id and
 * copies the fix coordinates and accuracy when present. After the write succeeds it asks the
 * attached view to schedule a sync and return to the main screen.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.pos;

import android.location.Location;

import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.Project;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

class PosPresenter extends com.hannesdorfmann.mosby3.mvp.MvpBasePresenter<PosView> {

    RealmResults<Project> loadProjects(Realm realm) {
        // Returns live results sorted by projectName ascending; they belong to the Realm passed
        // in.
        return realm.where(Project.class).sort("projectName", Sort.ASCENDING).findAll();
    }

    void saveClocking(final Realm realm,
                      final Location location,
                      final Integer projectId,
                      final String comment,
                      final String extra) {
        // The write runs off the calling thread on its own Realm, so the project is queried inside
        // execute rather than passed in as an object.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ActionRecord actionRecord = new ActionRecord();
                actionRecord.setType(4);
                actionRecord.setComment(comment);
                actionRecord.setExtra(extra);
                // A null id, or an id with no match, leaves the record without a project.
                if (projectId != null) {
                    Project project = realm
                            .where(Project.class)
                            .equalTo("id", projectId)
                            .findFirst();
                    if (project != null) {
                        actionRecord.setLocation(project);
                    }
                }

                if (location != null) {
                    actionRecord.setLatitude(location.getLatitude());
                    actionRecord.setLongitude(location.getLongitude());
                    actionRecord.setAccuracy(location.getAccuracy());
                }
                // copyToRealmOrUpdate updates an existing record with the same primary key instead
                // of adding a second one.
                realm.copyToRealmOrUpdate(actionRecord);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // If the view was detached when the write finished, the record stays saved but no
                // sync is scheduled and the screen stays open.
                if (PosPresenter.this.isViewAttached() && PosPresenter.this.getView() != null) {
                    if (PosPresenter.this.getView().getActivity() != null) {
                        PosPresenter.this.getView().scheduleSync();
                    }
                    PosPresenter.this.getView().returnToMain();
                }
            }
        });
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
    }
}
