/*
 * Callbacks the POS presenter uses after saving, plus access to the host activity.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking.pos;

import android.app.Activity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface PosView extends MvpView {
    void returnToMain();
    void scheduleSync();
    Activity getActivity();
}
