package es.fenvedor.intratimeroute.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncUserProfileJobTest {

    private ApiServer server;
    private Realm realm;
    private User user;

    @Before
    public void logIn() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("intratime.api.url", server.url());
        user = new ApiClient().getApiService().login("bruno", "bruno-2018").execute().body();
        realm = Realm.getDefaultInstance();
    }

    @After
    public void stop() {
        realm.close();
        server.stop();
    }

    @Test
    public void refreshesTheStoredProfile() throws Exception {
        user.realmSet$name("Bruno (old name)");
        user.realmSet$email("old@example.com");
        save(user);

        assertFalse(runJob().getIsRescheduleNeeded());

        User stored = realm.where(User.class).findFirst();
        assertEquals("Bruno Ortega", stored.realmGet$name());
        assertEquals("bruno.ortega@levantevisitas.example", stored.realmGet$email());
        assertEquals(user.getToken(), stored.getToken());
    }

    @Test
    public void anUnknownSessionWipesTheLocalData() throws Exception {
        save(user);
        save(new ActionRecord());
        server.forgetToken(user.getToken());

        assertTrue(runJob().getIsRescheduleNeeded());

        assertNull(realm.where(User.class).findFirst());
        assertNull(realm.where(ActionRecord.class).findFirst());
    }

    private void save(final io.realm.RealmModel object) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(object);
            }
        });
    }

    /** Runs the pending periodic job as the JobScheduler would and waits until it finishes. */
    private static ShadowJobService runJob() throws InterruptedException {
        JobInfo info = ((JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2);
        assertEquals(SyncUserProfileJob.class.getName(), info.getService().getClassName());
        SyncUserProfileJob service = Robolectric.buildService(SyncUserProfileJob.class).create().get();
        assertTrue(service.onStartJob(new JobParameters(null, null, 2, info.getExtras(),
                info.getTransientExtras(), null, 0, false, false, false, null, null, null)));
        ShadowJobService job = shadowOf(service);
        for (int i = 0; i < 500 && !job.getIsJobFinished(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(job.getIsJobFinished());
        return job;
    }
}
