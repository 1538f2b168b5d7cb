package es.fenvedor.intratimeroute.features.expense.create;

import android.Manifest;

/**
 * Handles all the functionality related with the permissions setting in {@link ExpenseActivity}.
 */
final class ExpensePermissions {

    /**
     * Request code 1 in handlePermissionResult routes a grant of this set back to updateLocation.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Request code 2 routes a grant of this set back to showImageSourceDialog; all three must be
     * granted before the dialog opens.
     */
    private static final String[] CAMERA_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Shows the image source dialog if camera and storage permissions are granted, otherwise requests them
     */
    static void requestCameraPermissions(ExpenseActivity context) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(context, CAMERA_STORAGE_PERMISSIONS)) {
            context.showImageSourceDialog();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(context, CAMERA_STORAGE_PERMISSIONS, 2);
        }
    }

    /**
     * Interprets the result of permission negotiation dialog and executes the desired functionality
     */
    static void handlePermissionResult(ExpenseActivity context, int requestCode, int[] permissionResult) {
        // The request codes must match those passed when requesting, 1 for location and 2 for
        // camera and storage; any other code is ignored.
        switch (requestCode) {
            case 1:
                // A denied or empty result does nothing, so the user can retry by triggering the
                // action again.
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(permissionResult)) {
                    context.updateLocation();
                }
                break;
            case 2:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(permissionResult)) {
                    context.showImageSourceDialog();
                }
                break;
        }
    }

    /**
     * Checks that the user has granted the needed permission for fetching the current location.
     * If so, the location will get updated, if not will request the needed permissions
     */
    static void requestLocationPermission(ExpenseActivity context) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(context, LOCATION_PERMISSIONS)) {
            context.updateLocation();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(context, LOCATION_PERMISSIONS, 1);
        }
    }
}
