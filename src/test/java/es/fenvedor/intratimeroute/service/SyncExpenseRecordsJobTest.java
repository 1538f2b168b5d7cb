/*
 * Runs SyncExpenseRecordsJob, job id 6, against a local ApiServer as user ana. The second expense
 * concept from the server is stored beside the user. One test checks that a pending ExpenseRecord2
 * is uploaded with its amount text, concept id and picture, and is then marked synced with the
 * server id. The other checks that a token the server no longer knows clears the user, the expense
 * records and the concepts from the store.
 */
package es.fenvedor.intratimeroute.service;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;
import io.realm.RealmModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SyncExpenseRecordsJobTest {

    private ApiServer server;
    private Realm realm;
    private String token;
    private ExpenseRecord concept;

    @Before
    public void logIn() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
        User user = new ApiClient().getApiService().login("ana", "ana-2018").execute().body();
        token = user.getToken();
        // The second concept from the server's list; records created below link to it, so it must
        // be stored too.
        concept = new ApiClient().getApiService().getExpenses(token).execute().body().get(1);
        realm = Realm.getDefaultInstance();
        save(user);
        save(concept);
    }

    @After
    public void stop() {
        realm.close();
        server.stop();
    }

    @Test
    public void uploadsAPendingExpenseWithItsPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ticket.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 7, 8, 9};
        Files.write(picture.toPath(), bytes);
        // The sixth argument is the picture path; the file's bytes must reach the server
        // unchanged.
        ExpenseRecord2 record = save(new ExpenseRecord2(new Date(), "42.80", concept, null, "Full tank",
                picture.getPath(), null));

        assertFalse(ScheduledJobs.run(6, SyncExpenseRecordsJob.class).getIsRescheduleNeeded());

        List<ApiServer.ExpenseEntry> sent = server.expenseRecords(token);
        assertEquals(1, sent.size());
        assertEquals(record.getLocalId(), sent.get(0).localId);
        // The amount goes up as the same text, not reformatted.
        assertEquals("42.80", sent.get(0).amount);
        assertEquals(concept.getId(), sent.get(0).expenseId);
        assertArrayEquals(bytes, server.image(sent.get(0).id));
        // The record read back from the store shows the job's updates: synced, with the server's
        // id.
        ExpenseRecord2 stored = realm.where(ExpenseRecord2.class).findFirst();
        assertTrue(stored.isSync());
        assertEquals(sent.get(0).id, stored.getId());
    }

    @Test
    public void anUnknownSessionWipesTheLocalData() throws Exception {
        save(new ExpenseRecord2(new Date(), "3.20", concept, null, null, null, null));
        // The server drops this session, so the job's calls come back as an unknown session.
        server.forgetToken(token);

        // Only finishing is required here; whether it asks for a reschedule is not checked.
        ScheduledJobs.run(6, SyncExpenseRecordsJob.class);

        assertTrue(server.expenseRecords(token).isEmpty());
        assertNull(realm.where(User.class).findFirst());
        assertEquals(0, realm.where(ExpenseRecord2.class).findAll().size());
        assertEquals(0, realm.where(ExpenseRecord.class).findAll().size());
    }

    private <T extends RealmModel> T save(final T object) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(object);
            }
        });
        return object;
    }
}
