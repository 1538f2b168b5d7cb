/* Stand-in for SmartLocation 3.3 (io.nlopez.smartlocation.OnLocationUpdatedListener), not the real library:
 * the callback that receives each location fix. */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
