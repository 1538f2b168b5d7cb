/* Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.CameraPosition), not the real library:
 * where the map camera points and its zoom. */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
