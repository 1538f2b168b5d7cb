/*
 * Chooses between login and the main screen from the stored user, then builds a two-page pager
 * whose tabs mirror it. The session check opens and closes its own Realm instance, so no instance
 * stays open while the activity lives. When the check fails, the activity finishes before any view
 * is created.
 */
package es.fenvedor.intratimeroute.features.mainControl;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.login.LoginActivity;
import es.fenvedor.intratimeroute.features.mainControl.clocking.ClockingFragment;
import es.fenvedor.intratimeroute.features.mainControl.history.HistoryFragment;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

/**
 * Main screen: the clocking buttons and the clocking history, one tab each.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a stored session token the user logs in first, and no layout is set.
        if (!hasSession()) {
            goToLogin();
            // Returning here matters: with no content view, the findViewById calls below would
            // return null.
            return;
        }

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(),
                getString(R.string.tab_clocking), getString(R.string.tab_history)));

        // The tabs take their titles from the adapter and follow the pager both ways.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private boolean hasSession() {
        Realm realm = Realm.getDefaultInstance();
        try {
            User user = realm.where(User.class).findFirst();
            // A stored user alone is not enough; it must also report being logged in. Only the
            // first stored user is looked at.
            return user != null && user.isLoggedIn();
        } finally {
            realm.close();
        }
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps this empty screen out of the back stack behind login.
        finish();
    }

    /**
     * Position 0 is the clocking screen, position 1 the history.
     */
    static class MainPagerAdapter extends FragmentPagerAdapter {

        private final String clockingTitle;
        private final String historyTitle;

        MainPagerAdapter(FragmentManager fm, String clockingTitle, String historyTitle) {
            super(fm);
            this.clockingTitle = clockingTitle;
            this.historyTitle = historyTitle;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the history, and getCount keeps the pager to
            // positions 0 and 1. The pager asks for a position only when the fragment manager does
            // not already hold its fragment.
            return position == 0 ? new ClockingFragment() : new HistoryFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Same split as getItem, so each tab's title matches its page.
            return position == 0 ? clockingTitle : historyTitle;
        }
    }
}
