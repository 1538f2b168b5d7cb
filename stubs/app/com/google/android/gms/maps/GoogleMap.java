/* Stand-in for the Google Maps SDK (com.google.android.gms.maps.GoogleMap), not the real library:
 * draws no map; it keeps what the app sets (my-location flag, marker titles, camera target and zoom)
 * and lets its SupportMapFragment show that state in the placeholder view. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled = false;
    private Runnable onChange;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here; the real map throws SecurityException without location
        // permission.
        myLocationEnabled = enabled;
        changed();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    /** The placeholder has nothing to animate, so the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        changed();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    private void changed() {
        if (onChange != null) onChange.run();
    }

    /** The text the placeholder view shows: camera, my-location flag and marker titles. */
    String describe() {
        StringBuilder text = new StringBuilder("Map");
        text.append(String.format(Locale.US, "\n%.5f, %.5f  zoom %.0f",
                cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom));
        if (myLocationEnabled) text.append("\nmy location on");
        for (Marker marker : markers) {
            text.append("\n\u25CF ").append(marker.getTitle() != null ? marker.getTitle() : "");
        }
        return text.toString();
    }
}
