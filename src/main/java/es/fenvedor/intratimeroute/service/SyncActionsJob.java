/*
 * Binds the clocking upload task to the shared job base class: two scheduling entry points, the
 * task factory, and the listener callback that ends the job.
 */
package es.fenvedor.intratimeroute.service;

import android.content.Context;
import android.os.AsyncTask;

import es.fenvedor.intratimeroute.service.sync.SyncActionsTask;

/**
 * Uploads the pending clockings. Runs SyncActionsTask periodically and on request.
 */
public class SyncActionsJob extends SyncJobService implements SyncActionsTask.SyncActionsListener {

    private static final int JOB_ID = 1;
    /**
     * Differs from JOB_ID because scheduling a job with an id already in use replaces that job; a
     * one-off run would otherwise cancel the periodic one.
     */
    private static final int JOB_ID_NOW = 101;

    public static void scheduleSync(Context context) {
        schedulePeriodic(context, JOB_ID, SyncActionsJob.class);
    }

    public static void scheduleSyncNow(Context context) {
        scheduleNow(context, JOB_ID_NOW, SyncActionsJob.class);
    }

    @Override
    AsyncTask<Void, Void, Boolean> newTask() {
        return new SyncActionsTask(this);
    }

    @Override
    public void onActionsSynced(boolean result) {
        onTaskFinished(result);
    }
}
