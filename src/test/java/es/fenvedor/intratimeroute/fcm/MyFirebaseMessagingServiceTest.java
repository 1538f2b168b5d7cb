/*
 * Feeds push message payloads to the messaging service and checks the jobs it schedules and the
 * notifications it posts. Flags choose one-off syncs, 105 for the last clocking and 102 for the
 * profile. A payload with a set flag, or without both a title and a message, posts nothing.
 */
package es.fenvedor.intratimeroute.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import es.fenvedor.intratimeroute.features.splash.SplashActivity;
import es.fenvedor.intratimeroute.service.SyncLastActionJob;
import es.fenvedor.intratimeroute.service.SyncUserProfileJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * JUnit builds a new instance for each test, and Robolectric gives each test a fresh
     * application, so both tests start with only the start-up jobs and no notifications.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aSyncRequestSchedulesTheLastActionSyncAndAMessageIsNotified() {
        receive("isSync", "true");
        // 105 is the one-off id of SyncLastActionJob, so the periodic job scheduled at start is
        // not the one found here.
        JobInfo job = scheduler.getPendingJob(105);
        assertEquals(SyncLastActionJob.class.getName(), job.getService().getClassName());
        assertFalse(job.isPeriodic());
        assertEquals(0, shadowOf(notifications).size());

        receive("title", "Nueva ruta", "message", "Visita Tienda Ruzafa hoy");
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Nueva ruta", shadowOf(notification).getContentTitle());
        assertEquals("Visita Tienda Ruzafa hoy", shadowOf(notification).getContentText());
        // Tapping the notification opens the launcher screen, which forwards to the main screen.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void flagsPickTheJobsAndSilenceTheMessage() {
        // Flags parse as booleans ignoring case; any other text is false. A set flag hides the message.
        receive("isSync", "yes", "isSyncProfile", "TRUE", "title", "T", "message", "M");
        assertEquals(SyncUserProfileJob.class.getName(), scheduler.getPendingJob(102).getService().getClassName());
        // "yes" is not "true", so the last-clocking job stays unscheduled.
        assertNull(scheduler.getPendingJob(105));

        receive("isSync", "true", "title", "T", "message", "M");
        assertNotNull(scheduler.getPendingJob(105));

        // A message needs both a title and a text
        receive("title", "T");
        receive("message", "M");
        assertEquals(0, shadowOf(notifications).size());
        // Six periodic jobs from start-up plus the one-off jobs 102 and 105 give eight.
        assertEquals(8, scheduler.getAllPendingJobs().size());
    }

    /**
     * Values go in as string extras in key, value pairs, so the arguments must come in an even
     * count.
     */
    private void receive(String... keysAndValues) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }
}
