/* Stand-in for SmartLocation 3.3 (io.nlopez.smartlocation.SmartLocation), not the real library:
 * location updates over android.location.LocationManager. start() requests updates from the GPS and
 * network providers that are switched on and hands every fix to the listener; a one-fix request ends
 * after the first fix; stop() removes the updates. As in the library, each Context has one running
 * request: a new start() replaces it and stop() from any SmartLocation.with(sameContext) ends it. */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.utils.LocationState;

import java.util.Map;
import java.util.WeakHashMap;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {

        /** The running request of each Context. */
        private static final Map<Context, Request> RUNNING = new WeakHashMap<>();

        private final Context context;
        private LocationParams params = LocationParams.BEST_EFFORT;
        private boolean oneFix = false;

        LocationControl(Context context) {
            this.context = context;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public LocationControl oneFix() {
            this.oneFix = true;
            return this;
        }

        public LocationControl continuous() {
            this.oneFix = false;
            return this;
        }

        public LocationState state() {
            return LocationState.with(context);
        }

        /**
         * Unlike the library, whose default provider uses Google Play Services' fused location and
         * falls back to LocationManager, this stub always asks LocationManager directly, on the
         * main Looper, and only for the GPS and network providers that are switched on when
         * start() runs.
         */
        public void start(OnLocationUpdatedListener listener) {
            stop();
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) return;

            Request request = new Request(locationManager, listener, oneFix);
            synchronized (RUNNING) {
                RUNNING.put(context, request);
            }
            LocationState state = state();
            if (state.isGpsAvailable()) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        params.getInterval(), params.getDistance(), request, Looper.getMainLooper());
            }
            if (state.isNetworkAvailable()) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        params.getInterval(), params.getDistance(), request, Looper.getMainLooper());
            }
        }

        public void stop() {
            Request request;
            synchronized (RUNNING) {
                request = RUNNING.remove(context);
            }
            if (request != null) request.cancel();
        }
    }

    /** One started request: forwards fixes to the app's listener until cancelled. */
    private static class Request implements LocationListener {

        private final LocationManager locationManager;
        private final OnLocationUpdatedListener listener;
        private final boolean oneFix;
        private boolean cancelled = false;

        Request(LocationManager locationManager, OnLocationUpdatedListener listener, boolean oneFix) {
            this.locationManager = locationManager;
            this.listener = listener;
            this.oneFix = oneFix;
        }

        void cancel() {
            cancelled = true;
            locationManager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (cancelled) return;
            if (oneFix) {
                synchronized (LocationControl.RUNNING) {
                    LocationControl.RUNNING.values().remove(this);
                }
                cancel();
            }
            if (listener != null) listener.onLocationUpdated(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
