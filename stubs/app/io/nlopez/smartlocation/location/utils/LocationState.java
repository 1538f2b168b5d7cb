/* Stand-in for SmartLocation 3.3 (io.nlopez.smartlocation.location.utils.LocationState), not the real library:
 * reports whether the GPS and network location providers are switched on, read from LocationManager. */
package io.nlopez.smartlocation.location.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationState {

    private final LocationManager locationManager;

    private LocationState(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationState with(Context context) {
        return new LocationState(context);
    }

    public boolean isGpsAvailable() {
        return isEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkAvailable() {
        return isEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean isEnabled(String provider) {
        if (locationManager == null) return false;
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            // The device has no such provider.
            return false;
        }
    }
}
