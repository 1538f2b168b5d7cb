/*
 * Checks that MainActivity sends the user to LoginActivity when Realm holds no user. It then
 * stores a user fetched from the local ApiServer and checks that the clocking and history pages
 * appear. The login call runs on the test thread, so the server can be stopped as soon as the user
 * arrives.
 */
package es.fenvedor.intratimeroute.features.mainControl;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.features.login.LoginActivity;
import es.fenvedor.intratimeroute.features.mainControl.clocking.ClockingFragment;
import es.fenvedor.intratimeroute.features.mainControl.history.HistoryFragment;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsClockingAndHistoryOnlyWithASession() throws Exception {
        MainActivity noSession = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored session, the activity finishes during setup and starts LoginActivity.
        assertTrue(noSession.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(noSession).getNextStartedActivity().getComponent().getClassName());

        ApiServer server = ApiServer.start(0);
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
        // execute blocks until the server answers, and body is the parsed user from that answer.
        final User user = new ApiClient().getApiService().login("bruno", "bruno-2018").execute().body();
        server.stop();
        Realm realm = Realm.getDefaultInstance();
        // The user is written in a transaction before the second activity is built, so that
        // activity finds a session.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(user));
        realm.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        List<Class<?>> shown = new ArrayList<>();
        // Fragment classes are collected from the support fragment manager, so both pager pages
        // must have been created.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            shown.add(fragment.getClass());
        }
        assertTrue(shown.contains(ClockingFragment.class));
        assertTrue(shown.contains(HistoryFragment.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnStart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnEnd).getVisibility());
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tab at index 1 is titled with the history string.
        assertEquals(main.getString(R.string.tab_history), tabs.getTabAt(1).getText().toString());
    }
}
