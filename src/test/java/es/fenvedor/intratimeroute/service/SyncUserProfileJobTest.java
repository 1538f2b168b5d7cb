/*
 * Runs SyncUserProfileJob, job id 2, against a local ApiServer after logging in as bruno through
 * ApiClient. One test stores the user with a stale name and email and expects the server's profile
 * to replace them while the token stays. The other expects a forgotten token to clear both the
 * stored user and the clockings, and the job to ask for a reschedule.
 */
package es.fenvedor.intratimeroute.service;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SyncUserProfileJobTest {

    private ApiServer server;
    private Realm realm;
    private User user;

    @Before
    public void logIn() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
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
        // Stale values are stored first, so the refresh shows in the name and email read back.
        user.realmSet$name("Bruno (old name)");
        user.realmSet$email("old@example.com");
        save(user);

        assertFalse(ScheduledJobs.run(2, SyncUserProfileJob.class).getIsRescheduleNeeded());

        User stored = realm.where(User.class).findFirst();
        assertEquals("Bruno Ortega", stored.realmGet$name());
        assertEquals("bruno.ortega@levantevisitas.example", stored.realmGet$email());
        // The refresh must keep the session token stored at login.
        assertEquals(user.getToken(), stored.getToken());
    }

    @Test
    public void anUnknownSessionWipesTheLocalData() throws Exception {
        save(user);
        save(new ActionRecord());
        server.forgetToken(user.getToken());

        // After an unknown session the job asks for a reschedule even though it has wiped the
        // local data.
        assertTrue(ScheduledJobs.run(2, SyncUserProfileJob.class).getIsRescheduleNeeded());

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
}
