/* Stand-in for SmartLocation 3.3 (io.nlopez.smartlocation.location.config.LocationParams), not the real library:
 * how often and after how much movement the location providers report. */
package io.nlopez.smartlocation.location.config;

public class LocationParams {

    /** Frequent updates for a map that follows the device. */
    public static final LocationParams NAVIGATION = new LocationParams(500, 0);

    /** The default when no configuration is given. */
    public static final LocationParams BEST_EFFORT = new LocationParams(2500, 150);

    private final long interval;
    private final float distance;

    private LocationParams(long interval, float distance) {
        this.interval = interval;
        this.distance = distance;
    }

    /** Minimum time between updates, in milliseconds. */
    public long getInterval() {
        return interval;
    }

    /** Minimum distance between updates, in meters. */
    public float getDistance() {
        return distance;
    }
}
