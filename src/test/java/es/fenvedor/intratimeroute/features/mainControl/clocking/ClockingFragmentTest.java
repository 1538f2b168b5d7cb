/*
 * Tests the clocking controls on MainActivity. They cover the start flow with a location
 * confirmation, the end flow with a comment, and button states that follow the newest
 * ActionRecord. open logs in against the local server, stores the user, grants fine location and
 * enables both providers before building the activity. It also sets the server and main fields
 * that the other helpers use. Every test must call open first, because stopServer uses server
 * after each test.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.features.mainControl.MainActivity;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;
import io.realm.Sort;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockingFragmentTest {

    private ApiServer server;
    private MainActivity main;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startSavesTheConfirmedFixWhenTheCompanyForcesLocation() throws Exception {
        open("ana", "ana-2018");
        click(R.id.btnStart);
        // Confirming start should lead to the location dialog rather than saving at once.
        confirm("StartDialogConfirm");
        DialogFragment locationDialog = dialog("LocationConfirmDialogFragment");
        Button accept = locationDialog.getDialog().findViewById(R.id.button_accept);
        // Accept stays disabled until an acceptable fix arrives.
        assertFalse(accept.isEnabled());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.2627);
        fix.setLongitude(-2.9253);
        // An 8 m accuracy is tighter than the 10 m fix the dialog test accepts.
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to listeners registered on this location manager.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertTrue(accept.isEnabled());
        accept.performClick();
        idle();

        ActionRecord record = newest();
        // Type 0 is the value the start flow saves, and the record carries the confirmed fix's
        // coordinates.
        assertEquals(0, record.getType());
        assertEquals(43.2627, record.getLatitude(), 1e-9);
        assertEquals(-2.9253, record.getLongitude(), 1e-9);
    }

    @Test
    public void endSavesTheComment() throws Exception {
        open("bruno", "bruno-2018");
        // A stored type-0 record makes the end action available.
        save(0);
        click(R.id.btnEnd);
        DialogFragment comment = dialog("EndDialogConfirm");
        ((EditText) comment.getDialog().findViewById(R.id.commentEditText)).setText("Ruta terminada");
        confirm("EndDialogConfirm");

        ActionRecord record = newest();
        // Type 1 is what the end flow saves, with the typed comment kept in extra.
        assertEquals(1, record.getType());
        assertEquals("Ruta terminada", record.getExtra());
    }

    @Test
    public void buttonsFollowTheLastClocking() throws Exception {
        open("bruno", "bruno-2018");
        // With no records, only start, and never end or PoS, is enabled.
        assertButtons(true, false);
        save(0);
        assertButtons(false, true);
        save(1);
        assertButtons(true, false);
    }

    /** Stores the server's login answer, grants location with both providers on, opens the main screen. */
    private void open(String username, String password) throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
        final User user = new ApiClient().getApiService().login(username, password).execute().body();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(user));
        realm.close();
        Application app = RuntimeEnvironment.getApplication();
        // Permission and providers must be in place before the activity is built, since the
        // dialogs rely on location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void save(int type) {
        Realm realm = Realm.getDefaultInstance();
        ActionRecord record = new ActionRecord();
        record.setType(type);
        // The date is offset by the type in milliseconds. A start at t and an end at t+1 therefore
        // still order correctly when saved in the same millisecond.
        record.setDate(new java.util.Date(System.currentTimeMillis() + type));
        realm.executeTransaction(r -> r.copyToRealm(record));
        realm.close();
        // Idling lets the UI react to the new record before the buttons are checked.
        idle();
    }

    private void assertButtons(boolean start, boolean endAndPoS) {
        assertEquals(start, main.findViewById(R.id.btnStart).isEnabled());
        assertEquals(endAndPoS, main.findViewById(R.id.btnEnd).isEnabled());
        assertEquals(endAndPoS, main.findViewById(R.id.btnPoS).isEnabled());
        // The expense button is enabled whatever the last clocking is.
        assertTrue(main.findViewById(R.id.btnExpense).isEnabled());
    }

    private ActionRecord newest() {
        // Sorting by createDate in descending order puts the newest record first. first fails if
        // no record exists.
        return Realm.getDefaultInstance().where(ActionRecord.class)
                .sort("createDate", Sort.DESCENDING).findAll().first();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void confirm(String tag) {
        ((AlertDialog) dialog(tag).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
