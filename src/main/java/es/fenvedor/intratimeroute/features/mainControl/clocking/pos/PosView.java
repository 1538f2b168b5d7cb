package es.fenvedor.intratimeroute.features.mainControl.clocking.pos;

import android.app.Activity;

import com.b.a.a.e_2;

/**
 * View contract the presenter uses after a save to schedule sync and leave the screen.
 */
public interface PosView extends e_2 {
    void returnToMain();
    void scheduleSync();
    Activity getActivity();
}
