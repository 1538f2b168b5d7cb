/*
 * Runs the three download jobs (expense concepts, projects and the latest clockings) through
 * ScheduledJobs against a local ApiServer, logged in as ana with the user stored in the default
 * Realm. Each test checks that the store mirrors the server afterwards. A pending job must already
 * exist under each id, because ScheduledJobs asserts that the pending job names the given service.
 * The tests rest on the server's seeded data for this account: concepts 1 to 4 and projects 101 to
 * 103.
 */
package es.fenvedor.intratimeroute.service.sync;

import es.fenvedor.intratimeroute.service.ScheduledJobs;
import es.fenvedor.intratimeroute.service.SyncExpensesJob;
import es.fenvedor.intratimeroute.service.SyncLastActionJob;
import es.fenvedor.intratimeroute.service.SyncProjectsJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.app.job.JobService;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The download syncs, run through their Sync*Job as the JobScheduler runs them. */
@RunWith(RobolectricTestRunner.class)
public class SyncDownloadTasksTest {

    // The job ids IntraApp schedules: SyncExpensesJob 3, SyncProjectsJob 4, SyncLastActionJob 5
    private static final int EXPENSES = 3, PROJECTS = 4, LAST_ACTION = 5;

    private ApiServer server;
    private Realm realm;
    private String token;
    /**
     * Truncated to whole seconds, for example 1712345678901 becomes 1712345678000, so dates that
     * make a round trip through the server still compare equal with the local ones.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
        // Logged in as ana, stored as LoginActivity stores the user
        final User user = new ApiClient().getApiService().login("ana", "ana-2018").execute().body();
        token = user.getToken();
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(user));
    }

    @After
    public void tearDown() {
        realm.close();
        server.stop();
        // Cleared so later tests do not inherit this server's address.
        System.clearProperty(ApiClient.API_URL_PROPERTY);
    }

    /** Runs the scheduled job as the JobScheduler would and checks the sync succeeded. */
    private void runJob(int jobId, Class<? extends JobService> service) throws Exception {
        assertFalse("sync succeeded", ScheduledJobs.run(jobId, service).getIsRescheduleNeeded());
    }

    @Test
    public void expensesJobMirrorsServerConcepts() throws Exception {
        // Concept 99 is not on the server; the sync must remove it.
        final ExpenseRecord gone = new ExpenseRecord();
        gone.id = 99;
        realm.executeTransaction(r -> r.copyToRealm(gone));
        // Running twice and still getting exactly 1 to 4 shows that the second run neither
        // duplicates concepts nor brings back 99.
        runJob(EXPENSES, SyncExpensesJob.class);
        runJob(EXPENSES, SyncExpensesJob.class);
        List<Integer> ids = new ArrayList<>();
        for (ExpenseRecord concept : realm.where(ExpenseRecord.class).sort("id").findAll()) {
            ids.add(concept.getId());
        }
        assertEquals(Arrays.asList(1, 2, 3, 4), ids);
        assertEquals("Dietas", realm.where(ExpenseRecord.class).equalTo("id", 1).findFirst().getName());
    }

    @Test
    public void projectsJobMirrorsServerProjects() throws Exception {
        runJob(PROJECTS, SyncProjectsJob.class);
        assertEquals(Arrays.asList(101, 102, 103), projectIds());
        // True means project 102 existed on the server and is now removed; the next run must drop
        // it locally.
        assertTrue(server.removeProject(102));
        runJob(PROJECTS, SyncProjectsJob.class);
        assertEquals(Arrays.asList(101, 103), projectIds());
    }

    private List<Integer> projectIds() {
        List<Integer> ids = new ArrayList<>();
        for (Project project : realm.where(Project.class).sort("id").findAll()) {
            ids.add(project.getId());
        }
        return ids;
    }

    @Test
    public void lastActionImportsOnlyNewerClockingsKeepingBadCoordinates() throws Exception {
        // The newest local clocking; only server clockings dated after it are imported.
        final ActionRecord local = new ActionRecord();
        local.setDate(new Date(now));
        realm.executeTransaction(r -> r.copyToRealm(local));
        // Older, then equal to the newest local clocking: neither is imported
        server.addClocking(token, 0, new Date(now - 60000), "1,2");
        runJob(LAST_ACTION, SyncLastActionJob.class);
        server.addClocking(token, 0, new Date(now), "1,2");
        runJob(LAST_ACTION, SyncLastActionJob.class);
        // Only the local record remains, so a server clocking dated exactly at the local one is
        // not imported.
        assertEquals(1, realm.where(ActionRecord.class).findAll().size());
        // Newer ones are imported, done, with the server id; unparsable or empty coordinates leave
        // latitude and longitude unset
        ApiServer.Clocking newer = server.addClocking(token, 1, new Date(now + 30000), "40.4,-3.7");
        runJob(LAST_ACTION, SyncLastActionJob.class);
        server.addClocking(token, 1, new Date(now + 60000), "40.4,west");
        runJob(LAST_ACTION, SyncLastActionJob.class);
        server.addClocking(token, 0, new Date(now + 120000), "");
        runJob(LAST_ACTION, SyncLastActionJob.class);
        // In date order: local (now), +30 s, +60 s and +120 s, at indexes 0 to 3.
        List<ActionRecord> all = realm.where(ActionRecord.class).sort("createDate").findAll();
        assertEquals(4, all.size());
        assertEquals(newer.id, all.get(1).getId());
        assertEquals(1, all.get(1).getType());
        assertTrue(all.get(1).isDone());
        assertEquals(40.4, all.get(1).getLatitude(), 0);
        assertEquals(-3.7, all.get(1).getLongitude(), 0);
        // The raw text is kept even though it could not be split into numbers, and both numbers
        // stay at 0.
        assertEquals("40.4,west", all.get(2).getCoordinates());
        assertEquals(0, all.get(2).getLatitude(), 0);
        assertEquals(0, all.get(2).getLongitude(), 0);
        // The empty-coordinates clocking keeps its exact date.
        assertEquals(new Date(now + 120000), all.get(3).getDate());
        assertEquals(0, all.get(3).getLatitude(), 0);
    }
}
