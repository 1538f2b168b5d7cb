/*
 * Shows a full-screen map that follows the device's position and lets the user confirm a fix
 * before clocking. Once the view exists it adds or reuses a child map fragment and waits for
 * onMapReady, which turns on the my-location layer and starts continuous updates if either
 * location permission is granted. Each update is filtered by isBetterLocation; an accepted fix is
 * kept in lastLocation, the camera moves to it and the accept button is enabled. Accepting passes
 * lastLocation to the listener set through setListener and dismisses; updates stop in onPause and
 * restart in onResume once they have been started.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.confirmlocation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import es.fenvedor.intratimeroute.R;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

public class LocationConfirmDialog extends DialogFragment implements OnMapReadyCallback {

    /**
     * A plain field, so it holds only what setListener stored on this instance; while it is null,
     * accepting just dismisses the dialog.
     */
    private LocationListener listener = null;
    private ProgressBar progressBar;
    private GoogleMap map;
    private Button acceptButton;

    /**
     * Set only in onMapReady, so onResume does not start updates before the map exists and the
     * permission has been checked.
     */
    private Boolean locationUpdatesStarted = false;

    /**
     * Last fix that passed isBetterLocation; it is the value handed to the listener and the
     * reference for the age and distance checks.
     */
    private Location lastLocation = null;

    public static LocationConfirmDialog newInstance() {
        LocationConfirmDialog dialogFragment = new LocationConfirmDialog();
        return dialogFragment;
    }

    private boolean hasLocationPermission() {
        boolean permissionFineLocation = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        boolean permissionCoarseLocation = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        return permissionFineLocation || permissionCoarseLocation;
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Returns quietly without either permission; nothing asks for one here.
        if (!hasLocationPermission()) return;

        // NAVIGATION parameters with continuous() deliver repeated fixes until stopLocationUpdates
        // is called.
        SmartLocation.with(getContext()).location().config(io.nlopez.smartlocation.location.config.LocationParams.NAVIGATION)
                .continuous()
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        if (isBetterLocation(location)) {
                            moveCameraToLocation();
                        }
                    }
                });
    }

    private void stopLocationUpdates() {
        SmartLocation.with(getContext()).location().stop();
    }

    private boolean isBetterLocation(Location location) {
        if (location == null) {
            // A missing location is never better
            return false;
        }

        // A location older than the current one is rejected (times are Unix time in milliseconds)
        if (lastLocation != null && lastLocation.getTime() > location.getTime())
        {
            return false;
        }

        // Check if the accuracy of the location is too low
        if (location.getAccuracy() > 50)
        {
            return false;
        }

        // Only accept the location if the device has moved at least 500 meters
        if (lastLocation != null && location.distanceTo(lastLocation) < 500) {
            return false;
        }

        // Stored before returning true, since moveCameraToLocation reads the field rather than the
        // argument.
        lastLocation = location;

        return true;
    }

    private void moveCameraToLocation() {
        // The accept button is enabled only here, together with the camera move, so confirming
        // cannot happen before a fix has been accepted and the map is ready.
        if (lastLocation != null && map != null) {
            double lat = lastLocation.getLatitude();
            double lon = lastLocation.getLongitude();
            // Zoom level 17 frames the accepted fix closely.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17f);
            map.moveCamera(cameraUpdate);
            acceptButton.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates whenever the dialog leaves the foreground; onResume restarts them.
        stopLocationUpdates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_confirm_location, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the views and the map once the layout is inflated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Stays visible until onMapReady hides it.
        progressBar.setVisibility(ProgressBar.VISIBLE);

        acceptButton = (Button) view.findViewById(R.id.button_accept);
        // Disabled until moveCameraToLocation accepts a first fix.
        acceptButton.setEnabled(false);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLocationConfirmed(lastLocation);
                }
                // dismissAllowingStateLoss lets the dialog close even if the state has already
                // been saved.
                dismissAllowingStateLoss();
            }
        });

        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        // On recreation the child fragment manager restores the earlier map fragment, so a new one
        // is added only when none is found, avoiding two maps in the container.
        if (supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            fm.beginTransaction().add(R.id.map_container, supportMapFragment).commit();
            // Runs the pending add immediately so the fragment is attached before getMapAsync is
            // called on it.
            fm.executePendingTransactions();
        }

        supportMapFragment.getMapAsync(this);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(final GoogleMap googleMap)
    {
        // The callback can arrive after the dialog was detached; then nothing is touched.
        if (isDetached()) return;
        this.map = googleMap;
        progressBar.setVisibility(ProgressBar.GONE);

        googleMap.getUiSettings().setAllGesturesEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(true);

        // Updates start only here, after map is set, so moveCameraToLocation has a map to move.
        if (hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);

            locationUpdatesStarted = true;
            startLocationUpdates();
        }
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    public interface LocationListener {
        void onLocationConfirmed(Location location);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar so the inflated layout fills the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Tapping outside or pressing back closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes so only width and height change.
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());

        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.width = width;
        layoutParams.height = height;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without this flag, a resume before the map is ready would start updates that onMapReady
        // then starts again.
        if (locationUpdatesStarted) {
            startLocationUpdates();
        }
    }
}
