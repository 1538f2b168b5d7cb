/*
 * Connects the profile refresh task to the shared job base class, with a periodic and a one-off
 * entry point.
 */
package es.fenvedor.intratimeroute.service;

import android.content.Context;
import android.os.AsyncTask;

import es.fenvedor.intratimeroute.service.sync.SyncUserProfileTask;

/**
 * Refreshes the stored user profile. Runs SyncUserProfileTask periodically and on request.
 */
public class SyncUserProfileJob extends SyncJobService implements SyncUserProfileTask.SyncUserProfileListener {

    private static final int JOB_ID = 2;
    /**
     * Scheduled when a push message sets isSyncProfile; kept apart from JOB_ID so the periodic job
     * survives.
     */
    private static final int JOB_ID_NOW = 102;

    public static void scheduleSync(Context context) {
        schedulePeriodic(context, JOB_ID, SyncUserProfileJob.class);
    }

    public static void scheduleSyncNow(Context context) {
        scheduleNow(context, JOB_ID_NOW, SyncUserProfileJob.class);
    }

    @Override
    AsyncTask<Void, Void, Boolean> newTask() {
        return new SyncUserProfileTask(this);
    }

    @Override
    public void onUserProfileSynced(boolean result) {
        onTaskFinished(result);
    }
}
