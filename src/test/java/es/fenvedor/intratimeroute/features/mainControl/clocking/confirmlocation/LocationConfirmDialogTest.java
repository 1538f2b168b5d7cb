/*
 * Exercises LocationConfirmDialog on its own inside a plain FragmentActivity. Simulated GPS fixes
 * are fed in through the shadow location manager. The test checks when accept becomes enabled,
 * where the map camera points, and which fix the listener receives. fix builds each fix on one
 * longitude, gives it a later elapsed-realtime stamp and drains the looper.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.confirmlocation;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import es.fenvedor.intratimeroute.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationConfirmDialogTest {

    /**
     * Only latitude varies between fixes, so distances follow from latitude offsets at about 111
     * km per degree.
     */
    private static final double LAT = 43.2627;
    private ShadowLocationManager shadowLocationManager;
    /**
     * Counts fixes so that each one gets an elapsed time one second after the previous one.
     */
    private int fixes;

    @Test
    public void acceptsOnlyNewerAccurateFixesAtLeast500mAway() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowLocationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocationConfirmDialog dialog = LocationConfirmDialog.newInstance();
        final Location[] confirmed = new Location[1];
        // The listener writes into an array because a lambda cannot assign a local variable.
        dialog.setListener(location -> confirmed[0] = location);
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        idle();
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) dialog.getChildFragmentManager().findFragmentById(R.id.map_container))
                .getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        Button accept = dialog.getDialog().findViewById(R.id.button_accept);
        long now = System.currentTimeMillis();

        // A 51 m accuracy is rejected.
        fix(LAT, 51, now);
        assertFalse(accept.isEnabled());
        fix(LAT, 10, now);
        // A 10 m fix is accepted, and the map centres on it.
        assertTrue(accept.isEnabled());
        assertEquals(LAT, map[0].getCameraPosition().target.latitude, 1e-9);
        fix(LAT + 0.018, 10, now - 60000);   // 2 km away but older
        fix(LAT + 0.0009, 10, now + 60000);  // 100 m away
        // Neither the older fix nor the nearby newer one moves the camera.
        assertEquals(LAT, map[0].getCameraPosition().target.latitude, 1e-9);
        fix(LAT + 0.009, 50, now + 120000);  // 1 km away
        // A fix with 50 m accuracy is still accepted, so the limit falls between 50 and 51.
        assertEquals(LAT + 0.009, map[0].getCameraPosition().target.latitude, 1e-9);

        accept.performClick();
        // Accept delivers the last accepted fix, not the last one received.
        assertEquals(LAT + 0.009, confirmed[0].getLatitude(), 1e-9);
    }

    private void fix(double latitude, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        // A shared longitude keeps every distance purely north–south.
        location.setLongitude(-2.9253);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // The location manager drops fixes less than the requested 500 ms apart.
        location.setElapsedRealtimeNanos(++fixes * 1000000000L);
        shadowLocationManager.simulateLocation(location);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
