/*
 * Checks that starting the application leaves periodic jobs for the six sync services pending and
 * no others. Each job must have the interval and network rule that the shared scheduling code
 * sets.
 */
package es.fenvedor.intratimeroute.app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import es.fenvedor.intratimeroute.service.SyncActionsJob;
import es.fenvedor.intratimeroute.service.SyncExpenseRecordsJob;
import es.fenvedor.intratimeroute.service.SyncExpensesJob;
import es.fenvedor.intratimeroute.service.SyncLastActionJob;
import es.fenvedor.intratimeroute.service.SyncProjectsJob;
import es.fenvedor.intratimeroute.service.SyncUserProfileJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IntraAppTest {

    @Test
    public void startSchedulesTheSixPeriodicSyncs() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class named in the manifest before the test runs, so
        // its start-up scheduling has already happened.
        assertTrue(app instanceof IntraApp);

        Set<String> services = new HashSet<>();
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            // Any one-off job pending at start would fail here, as well as a wrong service.
            assertTrue(job.isPeriodic());
            assertEquals(TimeUnit.MINUTES.toMillis(15), job.getIntervalMillis());
            assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
            services.add(job.getService().getClassName());
        }
        // Compared as sets, so order does not matter, and a job for another service or a missing
        // one fails the test.
        assertEquals(new HashSet<>(Arrays.asList(SyncActionsJob.class.getName(),
                SyncUserProfileJob.class.getName(), SyncExpensesJob.class.getName(),
                SyncProjectsJob.class.getName(), SyncLastActionJob.class.getName(),
                SyncExpenseRecordsJob.class.getName())), services);
    }
}
