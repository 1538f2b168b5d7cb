/*
 * Callbacks that ClockingPresenter uses to report a saved clocking and start an upload.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking;

import android.app.Activity;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface ClockingView extends MvpView {

  void onClockingSaved();

  void uploadPendingClocks();

  Activity getHostActivity();
}
