/* Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Marker), not the real library:
 * a marker placed on a GoogleMap. */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;

    public Marker(MarkerOptions options) {
        this.title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }
}
