/* Stand-in for the Google Maps SDK (com.google.android.gms.maps.OnMapReadyCallback), not the real library:
 * called once the map of a SupportMapFragment can be used. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
