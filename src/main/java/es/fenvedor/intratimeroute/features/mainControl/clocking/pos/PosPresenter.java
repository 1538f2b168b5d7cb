package es.fenvedor.intratimeroute.features.mainControl.clocking.pos;

import android.location.Location;

import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.Project;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Loads projects and saves a clocking as an ActionRecord of type 4 in an async Realm transaction.
 */
class PosPresenter extends com.b.a.a.b_2<PosView> {

    RealmResults<Project> loadProjects(Realm realm) {
        // Projects are sorted ascending by projectName, which is the order the selection dialog
        // shows.
        return realm.a(Project.class).c("projectName", Sort.ASCENDING).b();
    }

    void saveClocking(final Realm realm,
                      final Location location,
                      final Integer projectId,
                      final String comment,
                      final String extra) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ActionRecord actionRecord = new ActionRecord();
                actionRecord.setType(4);
                actionRecord.setComment(comment);
                actionRecord.setExtra(extra);
                // A project id with no matching row leaves the record without a project instead of
                // failing.
                if (projectId != null) {
                    Project project = realm
                            .a(Project.class)
                            .a("id", projectId)
                            .d();
                    if (project != null) {
                        actionRecord.setLocation(project);
                    }
                }

                // Without a location the coordinates and accuracy are left unset.
                if (location != null) {
                    actionRecord.setLatitude(location.getLatitude());
                    actionRecord.setLongitude(location.getLongitude());
                    actionRecord.setAccuracy(location.getAccuracy());
                }
                realm.b(actionRecord);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // The success callback may arrive after the view is detached; sync and navigation
                // then run only when a view is attached.
                if (PosPresenter.this.b() && PosPresenter.this.a() != null) {
                    if (PosPresenter.this.a().getActivity() != null) {
                        PosPresenter.this.a().scheduleSync();
                    }
                    PosPresenter.this.a().returnToMain();
                }
            }
        });
    }

    @Override
    public void a(boolean retainInstance) {
        super.a(retainInstance);
    }
}
