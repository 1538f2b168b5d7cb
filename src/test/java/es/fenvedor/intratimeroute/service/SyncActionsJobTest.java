/*
 * Runs SyncActionsJob against a local ApiServer. The app's API address points at that server
 * through a system property. A user logged in through the real ApiClient is saved in the default
 * Realm. Each test seeds clockings (ActionRecords), runs the job through ScheduledJobs under job
 * id 1, and then checks what the server received, whether the local records were marked done with
 * the server id, and whether the job asked to be rescheduled.
 */
package es.fenvedor.intratimeroute.service;

import android.os.Looper;

import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncActionsJobTest {

    private ApiServer server;
    private Realm realm;
    private String token;

    @Before
    public void logIn() throws Exception {
        server = ApiServer.start(0);
        // Set before the first ApiClient is built, so login and the job both talk to this server.
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
        final User user = new ApiClient().getApiService().login("bruno", "bruno-2018").execute().body();
        token = user.getToken();
        realm = Realm.getDefaultInstance();
        // The job finds the session in the store, as after a real login; the server files uploads
        // under this token.
        save(user);
    }

    @After
    public void stop() {
        realm.close();
        server.stop();
    }

    @Test
    public void uploadsPendingClockingsWithTheirPhoto() throws Exception {
        // A small file in the app's files dir; its exact bytes must arrive at the server as the
        // clocking's image.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shelf.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0};
        Files.write(photo.toPath(), bytes);
        ActionRecord visit = clocking(4);
        // The comment field holds the photo path; the job reads the photo from there.
        visit.setComment(photo.getPath());
        visit.setExtra("Shelf restocked");
        save(visit);
        ActionRecord start = save(clocking(0));

        // Job id 1 must match the pending job scheduled for SyncActionsJob.
        ShadowJobService job = ScheduledJobs.run(1, SyncActionsJob.class);

        // No reschedule request means every pending clocking was accepted.
        assertFalse(job.getIsRescheduleNeeded());
        List<ApiServer.Clocking> sent = server.clockings(token);
        assertEquals(2, sent.size());
        for (ApiServer.Clocking clocking : sent) {
            // The server's list order is not relied on: type 4 is the visit and 0 is the start.
            ActionRecord local = clocking.type == 4 ? visit : start;
            assertTrue(local.isDone());
            // Each local record takes the id the server assigned.
            assertEquals(clocking.id, local.getId());
        }
        ApiServer.Clocking sentVisit = sent.get(0).type == 4 ? sent.get(0) : sent.get(1);
        assertEquals("Shelf restocked", sentVisit.extra);
        // The server keeps the photo under the clocking's server id.
        assertArrayEquals(bytes, server.image(sentVisit.id));
    }

    @Test
    public void oneRefusedClockingFailsTheRunWhileTheOthersAreSent() throws Exception {
        // Fetched with the session token; the visit is linked to the first project.
        List<Project> projects = new ApiClient().getApiService().getProjects(token).execute().body();
        ActionRecord start = save(clocking(0));
        ActionRecord visit = clocking(4);
        visit.setLocation(projects.get(0));
        save(visit);
        // The point of sale was removed on the server since the projects were downloaded
        server.removeProject(projects.get(0).getId());

        ShadowJobService job = ScheduledJobs.run(1, SyncActionsJob.class);

        // One refused clocking makes the run ask for a reschedule, yet the server still received
        // the start clocking.
        assertTrue(job.getIsRescheduleNeeded());
        assertEquals(1, server.clockings(token).size());
        assertTrue(start.isDone());
        assertFalse(visit.isDone());
    }

    @Test
    public void turnedOffSyncEndsTheJobWithoutUploading() {
        es.fenvedor.intratimeroute.app.SyncPreferences.setSyncEnabled(RuntimeEnvironment.getApplication(), false);
        ActionRecord start = save(clocking(0));

        SyncActionsJob job = Robolectric.buildService(SyncActionsJob.class).create().get();
        // Returning false from onStartJob means no work is left running, so the system treats the
        // job as already finished.
        assertFalse(job.onStartJob(ScheduledJobs.params(1, SyncActionsJob.class)));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(start.isDone());
        assertTrue(server.clockings(token).isEmpty());
    }

    /**
     * An unsaved record with only its type set; the other fields keep their defaults.
     */
    private static ActionRecord clocking(int type) {
        ActionRecord record = new ActionRecord();
        record.setType(type);
        return record;
    }

    /**
     * copyToRealmOrUpdate inserts the object or replaces the stored one with the same primary key;
     * the object passed in is returned, so calls can be chained.
     */
    private <T extends io.realm.RealmModel> T save(final T object) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(object);
            }
        });
        return object;
    }
}
