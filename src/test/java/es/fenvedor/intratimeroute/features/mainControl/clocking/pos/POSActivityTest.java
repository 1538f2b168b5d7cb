/*
 * Runs one end-to-end visit in POSActivity. A user and projects are fetched from the local server
 * and stored, and location, camera and storage permissions are granted. The test then picks a
 * project, a gallery file, a comment and a fix. It checks the saved ActionRecord, the scheduled
 * sync job and the return to MainActivity. It also checks that rotating with the project list open
 * leaves no list dialog behind.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.pos;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.api.ApiService;
import es.fenvedor.intratimeroute.features.mainControl.MainActivity;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;
import es.fenvedor.intratimeroute.service.SyncActionsJob;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class POSActivityTest {

    @Test
    public void savesAVisitWithProjectPhotoCommentAndLocation() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
        ApiService api = new ApiClient().getApiService();
        final User user = api.login("bruno", "bruno-2018").execute().body();
        // Projects are requested with the token from the login answer.
        final List<Project> projects = api.getProjects(user.getToken()).execute().body();
        server.stop();
        Realm realm = Realm.getDefaultInstance();
        // The user and projects go in one transaction, before the activity is built.
        realm.executeTransaction(r -> {
            r.copyToRealmOrUpdate(user);
            r.copyToRealmOrUpdate(projects);
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // The controller is kept so that recreate can simulate a configuration change.
        ActivityController<POSActivity> controller = Robolectric.buildActivity(POSActivity.class).setup();
        idle();
        // A rotation with the project list open closes it: the recreated list would have nobody to tell.
        controller.get().findViewById(R.id.btnSelect).performClick();
        idle();
        controller.recreate();
        idle();
        POSActivity pos = controller.get();
        // After recreation, no fragment is registered under the project list's tag.
        assertNull(pos.getSupportFragmentManager().findFragmentByTag("ProjectsDialogFragment"));

        pos.findViewById(R.id.btnSelect).performClick();
        idle();
        AlertDialog choice = (AlertDialog) ((DialogFragment) pos.getSupportFragmentManager()
                .findFragmentByTag("ProjectsDialogFragment")).getDialog();
        choice.getListView().performItemClick(null, 1, 1);  // sorted by name: Quiosco, Tienda
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The select button shows the chosen project's name.
        assertEquals("Tienda Ruzafa", ((Button) pos.findViewById(R.id.btnSelect)).getText().toString());

        pos.findViewById(R.id.ivImage).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);  // gallery
        idle();
        // The gallery choice starts an activity for result with ACTION_GET_CONTENT.
        Intent pick = shadowOf(pos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(app.getCacheDir(), "shop.jpg");
        // This seven-byte file is returned as the picked content, and the saved file is later
        // compared to it byte for byte.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(picked.toPath(), photo);
        // receiveResult delivers RESULT_OK with the file Uri, as the picker would.
        shadowOf(pos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        ((EditText) pos.findViewById(R.id.etComment)).setText("Escaparate montado");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.4611);
        fix.setLongitude(-0.3731);
        fix.setTime(System.currentTimeMillis());
        // The fix carries no accuracy value, and the test still expects it to be saved.
        shadowOf(locationManager).simulateLocation(fix);
        idle();

        pos.findViewById(R.id.btnDone).performClick();
        idle();

        ActionRecord record = realm.where(ActionRecord.class).findFirst();
        // Type 4 is what a finished visit saves. It links the chosen project, whose id is 201.
        assertEquals(4, record.getType());
        assertEquals(Integer.valueOf(201), record.getLocation().getId());
        assertEquals("Escaparate montado", record.getExtra());
        // comment holds a file path, and that file must contain exactly the picked bytes.
        assertTrue(Arrays.equals(photo, Files.readAllBytes(new File(record.getComment()).toPath())));
        assertEquals(39.4611, record.getLatitude(), 1e-9);
        assertEquals(-0.3731, record.getLongitude(), 1e-9);
        realm.close();

        boolean scheduled = false;
        // Any pending job that is one-off and runs SyncActionsJob counts as a match, and the |=
        // operator keeps a match once found.
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            scheduled |= !job.isPeriodic() && job.getService().getClassName().equals(SyncActionsJob.class.getName());
        }
        assertTrue(scheduled);
        // Finishing the visit starts MainActivity and closes this screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(pos).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pos.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
