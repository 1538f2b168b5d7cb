package es.fenvedor.intratimeroute.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import es.fenvedor.intratimeroute.app.SyncPreferences;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * What the Sync*Job services share: scheduling with the JobScheduler, and running one sync task
 * per job and ending the job when the task reports. AsyncTask.execute() runs tasks one after
 * another, so the tasks of a service report in the order their jobs started.
 */
abstract class SyncJobService extends JobService {

    /**
     * JobScheduler does not run periodic jobs more often than every 15 minutes on Android 7 and
     * later. IntraAppTest checks this value.
     */
    private static final long SYNC_INTERVAL = TimeUnit.MINUTES.toMillis(15);

    /**
     * Insertion order is start order. Because tasks report in that same order, the first key is
     * always the job a report belongs to.
     */
    private final LinkedHashMap<JobParameters, AsyncTask<Void, Void, Boolean>> runningJobs = new LinkedHashMap<>();

    /**
     * Every 15 minutes while a network is available; replaces an earlier job with the same id.
     */
    static void schedulePeriodic(Context context, int jobId, Class<? extends JobService> service) {
        // The network constraint applies only to periodic runs. A one-off run from scheduleNow
        // starts even offline.
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, service))
                .setPeriodic(SYNC_INTERVAL)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        schedule(context, job);
    }

    /**
     * One run as soon as possible.
     */
    static void scheduleNow(Context context, int jobId, Class<? extends JobService> service) {
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, service))
                .setOverrideDeadline(0)
                .build();
        schedule(context, job);
    }

    private static void schedule(Context context, JobInfo job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without a scheduler nothing is scheduled, and no error is raised.
        if (scheduler != null) {
            scheduler.schedule(job);
        }
    }

    /**
     * The task to run for one job, with this service as its listener.
     */
    abstract AsyncTask<Void, Void, Boolean> newTask();

    @Override
    public boolean onStartJob(JobParameters params) {
        // With sync turned off in the preferences the job ends at once without syncing.
        if (!SyncPreferences.isSyncEnabled(this)) {
            // Returning false ends the job with no retry. A periodic job still runs again in its
            // next period.
            return false;
        }
        AsyncTask<Void, Void, Boolean> task = newTask();
        runningJobs.put(params, task);
        // execute() queues the task behind any task still running in the process.
        task.execute();
        // The job goes on until the task reports.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A cancelled task does not report, so the job is dropped here and run again later.
        AsyncTask<Void, Void, Boolean> task = runningJobs.remove(params);
        if (task != null) {
            // false lets a request already in flight finish. Only the report is suppressed.
            task.cancel(false);
        }
        // true asks JobScheduler to run this job again later.
        return true;
    }

    /**
     * Called from the task listener: ends the oldest running job, asking for a retry when the sync
     * failed.
     */
    void onTaskFinished(boolean result) {
        // If nothing is running, for example because the job was already stopped, a report is
        // ignored.
        Iterator<JobParameters> jobs = runningJobs.keySet().iterator();
        if (jobs.hasNext()) {
            JobParameters params = jobs.next();
            jobs.remove();
            // The second argument asks for a reschedule, so a failed sync is retried and a
            // successful one is not.
            jobFinished(params, !result);
        }
    }
}
