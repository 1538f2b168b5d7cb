package es.fenvedor.intratimeroute.features.mainControl.clocking;

import android.app.Activity;

import com.b.a.a.e_2;

/**
 * Implemented by ClockingFragment and notified by ClockingPresenter after a save.
 */
public interface ClockingView extends e_2 {

  void onClockingSaved();

  void uploadPendingClocks();

  Activity getHostActivity();
}
