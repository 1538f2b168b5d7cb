/* Stand-in for the Google Maps SDK (com.google.android.gms.maps.SupportMapFragment), not the real library:
 * a support Fragment, usable from a layout <fragment> and from code, that shows a plain grey placeholder
 * with the state of its GoogleMap instead of map tiles; getMapAsync hands the map over on the main thread. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private TextView placeholder;

    public SupportMapFragment() {
        map.setOnChange(new Runnable() {
            @Override
            public void run() {
                showMapState();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        placeholder = new TextView(inflater.getContext());
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        frame.addView(placeholder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showMapState();
        return frame;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        placeholder = null;
    }

    /** Calls back on the main thread, after the caller's current work, as the real map does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call this here; the real fragment throws unless called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private void showMapState() {
        if (placeholder != null) placeholder.setText(map.describe());
    }
}
