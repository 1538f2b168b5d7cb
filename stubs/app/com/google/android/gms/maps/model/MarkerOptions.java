/* Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.MarkerOptions), not the real library:
 * the title of a marker to add (the placeholder map shows no marker positions). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String title;

    public MarkerOptions position(LatLng position) {
        // Ignores the position, which the library keeps.
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
