/*
 * Connects the expense concept download task to the shared job base class; it has only the
 * periodic entry point and no one-off one.
 */
package es.fenvedor.intratimeroute.service;

import android.content.Context;
import android.os.AsyncTask;

import es.fenvedor.intratimeroute.service.sync.SyncExpensesTask;

/**
 * Downloads the expense concepts. Runs SyncExpensesTask periodically.
 */
public class SyncExpensesJob extends SyncJobService implements SyncExpensesTask.SyncExpensesListener {

    /**
     * Each service has its own id, since reusing another's would replace that job.
     */
    private static final int JOB_ID = 3;

    public static void scheduleSync(Context context) {
        schedulePeriodic(context, JOB_ID, SyncExpensesJob.class);
    }

    @Override
    AsyncTask<Void, Void, Boolean> newTask() {
        return new SyncExpensesTask(this);
    }

    @Override
    public void onExpensesSynced(boolean result) {
        onTaskFinished(result);
    }
}
