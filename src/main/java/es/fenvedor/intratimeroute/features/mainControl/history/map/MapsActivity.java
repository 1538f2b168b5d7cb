/*
 * Shows one ActionRecord on a Google map. onCreate reads the ACTION_ID extra, opens a Realm and
 * looks up the record whose localId matches. When a record is found it loads the map layout and
 * requests the map; otherwise it returns to MainActivity. onMapReady then sets up the map controls
 * and places a marker titled with the record's date and time, moving the camera to it. The Realm
 * is closed in onDestroy, which onMapReady checks before it reads the record.
 */
package es.fenvedor.intratimeroute.features.mainControl.history.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.mainControl.MainActivity;
import es.fenvedor.intratimeroute.model.ActionRecord;

import io.realm.Realm;

import java.util.Locale;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;
    private ActionRecord record;
    private String actionId;
    private Realm realm;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to a MainActivity already in the task by closing the
     * activities above it.
     */
    private void goToMain() {
        // Return to the main screen
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // GPS
        if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //Location Permission already granted
            map.setMyLocationEnabled(true);
        }

        // Enable map UI settings
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(true);

        // The map can become ready after the activity has been destroyed and the Realm closed, and
        // a record from a closed Realm can no longer be read.
        if (record == null || realm.isClosed()) {
            goToMain();
        } else {
            LatLng location = new LatLng(record.getLatitude(), record.getLongitude());

            Locale locale = (Build.VERSION.SDK_INT >= 24) ?
                    MapsActivity.this.getResources().getConfiguration().getLocales().get(0) :
                    MapsActivity.this.getResources().getConfiguration().locale;

            // The marker title joins the record's date and time with one space, both formatted for
            // the current locale.
            map.addMarker(new MarkerOptions().position(location).title(
                    String.format("%s %s",
                            record.formatDate(locale),
                            record.formatTime(locale)))
            );
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 14));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            actionId = bundle.getString("ACTION_ID");
        }

        realm = Realm.getDefaultInstance();

        // Retrieve Record
        if (actionId != null) {
            // findFirst returns null when no record matches, and the check below turns that into a
            // return to the main screen.
            record = realm.where(ActionRecord.class).equalTo("localId", actionId).findFirst();
        }

        // Without a record return to the main screen
        if (record != null) {
            setContentView(R.layout.activity_maps);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } else {
            goToMain();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) realm.close();
    }

}
