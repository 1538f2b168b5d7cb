/*
 * Connects the last-clocking import task to the shared job base class, with a periodic and a
 * one-off entry point.
 */
package es.fenvedor.intratimeroute.service;

import android.content.Context;
import android.os.AsyncTask;

import es.fenvedor.intratimeroute.service.sync.SyncLastActionTask;

/**
 * Imports the last clocking from the server when it is newer. Runs SyncLastActionTask periodically and on request.
 */
public class SyncLastActionJob extends SyncJobService implements SyncLastActionTask.SyncLastActionListener {

    private static final int JOB_ID = 5;
    /**
     * The one-off id is the periodic id plus 100, so both jobs stay pending side by side; a push
     * message with isSync set schedules this one.
     */
    private static final int JOB_ID_NOW = 105;

    public static void scheduleSync(Context context) {
        schedulePeriodic(context, JOB_ID, SyncLastActionJob.class);
    }

    public static void scheduleSyncNow(Context context) {
        scheduleNow(context, JOB_ID_NOW, SyncLastActionJob.class);
    }

    @Override
    AsyncTask<Void, Void, Boolean> newTask() {
        return new SyncLastActionTask(this);
    }

    @Override
    public void onLastActionSynced(boolean result) {
        onTaskFinished(result);
    }
}
