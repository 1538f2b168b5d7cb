/* Stand-in for the Google Maps SDK (com.google.android.gms.maps.CameraUpdate), not the real library:
 * a camera move to a target and zoom, made by CameraUpdateFactory and applied by GoogleMap. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
