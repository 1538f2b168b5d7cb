/*
 * Connects the project download task to the shared job base class; projects are fetched only by
 * the periodic job.
 */
package es.fenvedor.intratimeroute.service;

import android.content.Context;
import android.os.AsyncTask;

import es.fenvedor.intratimeroute.service.sync.SyncProjectsTask;

/**
 * Downloads the projects. Runs SyncProjectsTask periodically.
 */
public class SyncProjectsJob extends SyncJobService implements SyncProjectsTask.SyncProjectsListener {

    private static final int JOB_ID = 4;

    public static void scheduleSync(Context context) {
        schedulePeriodic(context, JOB_ID, SyncProjectsJob.class);
    }

    @Override
    AsyncTask<Void, Void, Boolean> newTask() {
        return new SyncProjectsTask(this);
    }

    @Override
    public void onProjectsSynced(boolean result) {
        // Ends the oldest job this service started, with a retry when the download failed.
        onTaskFinished(result);
    }
}
