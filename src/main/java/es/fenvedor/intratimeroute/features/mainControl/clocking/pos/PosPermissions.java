/*
 * Checks and requests the permissions the POS screen needs, and routes the results back to it.
 * Request code 3 covers fine location and leads to refreshLocation; code 4 covers camera and
 * storage and leads to the photo source dialog. Each request method acts directly when everything
 * is already granted.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.pos;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

final class PosPermissions {

    private static final String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static final String[] photoPermissions = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    // Request code 4: photo permissions
    static void requestPhotoPermissions(POSActivity activity) {
        // All three must be held; otherwise the system is asked for the whole set.
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, photoPermissions)) {
            activity.showPhotoSourceDialog();
        } else {
            ActivityCompat.requestPermissions(activity, photoPermissions, 4);
        }
    }

    static void onPermissionsResult(POSActivity activity, int requestCode, int[] grantResults) {
        // Codes other than 3 and 4 are ignored, so these values must match the ones used in the
        // request methods.
        switch (requestCode) {
            case 3:
                // verifyPermissions needs every entry granted; a denial leaves the screen without
                // a location fix.
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.refreshLocation();
                }
                break;
            case 4:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.showPhotoSourceDialog();
                }
                break;
        }
    }

    // Request code 3: location permission
    static void requestLocationPermission(POSActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, locationPermissions)) {
            activity.refreshLocation();
        } else {
            ActivityCompat.requestPermissions(activity, locationPermissions, 3);
        }
    }
}
