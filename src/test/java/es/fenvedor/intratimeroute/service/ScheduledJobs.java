package es.fenvedor.intratimeroute.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs a pending job the way the JobScheduler would: its service started, onStartJob with its parameters. */
public class ScheduledJobs {

    /** The JobParameters the JobScheduler passes for the pending job of this id, which must name this service. */
    public static JobParameters params(int jobId, Class<? extends JobService> service) {
        // The job must already be scheduled under this id, or getPendingJob gives null and the
        // next line throws.
        JobInfo info = ((JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        assertEquals(service.getName(), info.getService().getClassName());
        // Only the job id and both extras bundles are filled. Every other argument is null, zero
        // or false.
        return new JobParameters(null, null, jobId, info.getExtras(), info.getTransientExtras(),
                null, 0, false, false, false, null, null, null);
    }

    /** Starts the job's service and waits until the job finishes. */
    public static ShadowJobService run(int jobId, Class<? extends JobService> service) throws InterruptedException {
        JobService started = Robolectric.buildService(service).create().get();
        // true means the job goes on working after onStartJob returns, and ends through
        // jobFinished.
        assertTrue(started.onStartJob(params(jobId, service)));
        ShadowJobService job = shadowOf(started);
        // Polls up to 500 × 20 ms = 10 s, draining the main looper each time so callbacks posted
        // there run.
        for (int i = 0; i < 500 && !job.getIsJobFinished(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(job.getIsJobFinished());
        return job;
    }
}
