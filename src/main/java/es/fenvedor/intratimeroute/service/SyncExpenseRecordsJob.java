/*
 * Connects the expense record upload task to the shared job base class. scheduleJob plays the
 * on-request role that scheduleSyncNow plays in the other jobs.
 */
package es.fenvedor.intratimeroute.service;

import android.content.Context;
import android.os.AsyncTask;

import es.fenvedor.intratimeroute.service.sync.SyncExpenseRecordsTask;

/**
 * Uploads the pending expense records. Runs SyncExpenseRecordsTask periodically and on request.
 */
public class SyncExpenseRecordsJob extends SyncJobService implements SyncExpenseRecordsTask.SyncExpenseRecordsListener {

    private static final int JOB_ID = 6;
    private static final int JOB_ID_NOW = 106;

    public static void scheduleSync(Context context) {
        schedulePeriodic(context, JOB_ID, SyncExpenseRecordsJob.class);
    }

    public static void scheduleJob(Context context) {
        scheduleNow(context, JOB_ID_NOW, SyncExpenseRecordsJob.class);
    }

    @Override
    AsyncTask<Void, Void, Boolean> newTask() {
        return new SyncExpenseRecordsTask(this);
    }

    @Override
    public void onExpenseRecordsSynced(boolean result) {
        // A false result makes the base class ask the scheduler to retry the oldest running job.
        onTaskFinished(result);
    }
}
