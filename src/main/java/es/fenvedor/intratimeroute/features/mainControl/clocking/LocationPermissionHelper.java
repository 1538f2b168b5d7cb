package es.fenvedor.intratimeroute.features.mainControl.clocking;

/**
 * Requests the location permission for the clocking screen and handles the result.
 */
final class LocationPermissionHelper {

    /**
     * Only fine location is requested. hasLocationPermission checks the same permission.
     */
    private static final String[] LOCATION_PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION" };

    /**
     * Refreshes the location if the permission is already granted, otherwise requests the location permission.
     *
     * @param host The hosting fragment
     */

    static void requestLocation(final ClockingFragment host) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(host.getActivity(), LOCATION_PERMISSIONS)) {
            host.refreshLocation();
        } else {
            // Request the location permission
            host.requestPermissions(LOCATION_PERMISSIONS, 0);
        }
    }

    /**
     * Refreshes the location once the location permission has been granted.

     * @param host The hosting fragment
     * @param requestCode The request code prompting the result
     * @param grantResults The results of the permission request
     */
    static void onLocationPermissionResult(final ClockingFragment host, final int requestCode, final int[] grantResults) {
        // Results for any other request code, or a refusal, are ignored, so refreshLocation is not
        // called.
        if (requestCode == 0 && permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
            host.refreshLocation();
        }
    }
}
