/*
 * Drives the login screen against a local ApiServer that is started before each test and stopped
 * after it. The server's url is passed through the ApiClient system property. The test checks
 * three cases in turn: a missing username, a rejected password, and a successful login that opens
 * MainActivity and stores the user in Realm. waitFor covers the asynchronous server answer.
 */
package es.fenvedor.intratimeroute.features.login;

import android.os.Looper;
import android.widget.EditText;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.features.mainControl.MainActivity;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        // Set before the test builds any activity, so clients created during it point at this
        // server.
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = activity.findViewById(R.id.username);
        EditText password = activity.findViewById(R.id.password);

        // Only a password is entered, so the click should stop at field validation.
        password.setText("bruno-2018");
        activity.findViewById(R.id.login_button).performClick();
        // The required-field error is set during the click itself, so no waiting is needed.
        assertEquals(activity.getString(R.string.error_field_required), username.getError().toString());

        username.setText("bruno");
        password.setText("wrong");
        activity.findViewById(R.id.login_button).performClick();
        // The rejection reaches the UI only after the network answer is delivered, so the test
        // waits for a toast to exist.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // A failed login leaves the screen open and starts no other activity.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText("bruno-2018");
        activity.findViewById(R.id.login_button).performClick();
        // On success the activity finishes once the answer arrives, and that is the condition
        // waited for.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();
        // The stored user keeps the session token and the company returned by the server.
        assertEquals("9b7d3e10-bruno-session", user.getToken());
        assertEquals("20", user.getCompany().realmGet$id());
        realm.close();
    }

    /** The login answer comes back on OkHttp's thread and is posted to the main looper. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The wait has a 10000 ms deadline.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // Once the deadline passes, the assertion fails with the message "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Sleeping gives the network thread time, and idling runs whatever it posted to the
            // main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
