/*
 * Shows the clocking screen with start, point-of-sale, expense and end buttons, and enables them
 * according to the type of the newest stored ActionRecord. Start and end clicks go through a
 * confirm dialog. When FormatUtils.isWorking holds for the stored user, they also pass a
 * location-services check and a location confirm dialog before ClockingPresenter writes a record
 * of type 0 for start or 1 for end. The Realm instance is opened in onCreateView and closed in
 * onDestroyView, while onStart attaches the query and workday listeners and asks
 * LocationPermissionHelper for a location, and onStop detaches them. The comment and lastLocation
 * fields carry state between dialog callbacks and location fixes.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.expense.feed.ExpensesFeedActivity;
import es.fenvedor.intratimeroute.features.mainControl.clocking.checkout.CheckoutCommentDialog;
import es.fenvedor.intratimeroute.features.mainControl.clocking.confirmlocation.LocationConfirmDialog;
import es.fenvedor.intratimeroute.features.mainControl.clocking.confirmstart.ConfirmStartDialog;
import es.fenvedor.intratimeroute.features.mainControl.clocking.pos.POSActivity;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.CompanyRecord;
import es.fenvedor.intratimeroute.model.User;
import es.fenvedor.intratimeroute.service.sync.SyncActionsTask;
import es.fenvedor.intratimeroute.util.FormatUtils;

import io.nlopez.smartlocation.SmartLocation;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.ObjectChangeSet;

public class ClockingFragment extends MvpFragment
    implements CheckoutCommentDialog.CommentListener, ClockingView, ConfirmStartDialog.ConfirmStartListener {



  @BindView(R.id.rootLayout)
  LinearLayout mRootLayout;

  @BindView(R.id.btnStart)
  Button mBtnStart;

  @BindView(R.id.btnPoS)
  Button mBtnPoS;

  @BindView(R.id.btnExpense)
  Button mBtnExpense;

  @BindView(R.id.btnEnd)
  Button mBtnEnd;

  private Unbinder unbinder;


  private Realm realm;
  /**
   * Guards updateButtons so that button changes coming from different listener callbacks are
   * applied one at a time.
   */
  private final Object lock = new Object();
  /**
   * Checkout comment kept between onCommentSubmitted and the location confirm callback that saves
   * the end record.
   */
  private String comment;
  /**
   * Most recent accepted location fix; it may be null, and then the saved record carries no
   * coordinates.
   */
  private Location lastLocation;
  private User settings;
  private RealmResults<ActionRecord> clockingRecords;
  /**
   * Type of the newest ActionRecord, or -1 until the query returns one; -1 is treated like 1, so
   * with no records only Start and Expense are active.
   */
  private int clockState = -1;
  private CompanyRecord workday;


  /**
   * With enable false, every button is dimmed to half alpha and disabled. With enable true, state
   * -1 or 1 leaves only Start and Expense active, and any other state, such as 0 after a start,
   * activates PoS, End and Expense instead of Start. Nothing changes while the views are unbound,
   * because the fields are null then.
   */
  private void updateButtons(boolean enable) {

    synchronized(lock) {
      if (mBtnStart != null && mBtnPoS != null && mBtnExpense != null && mBtnEnd != null) {
        if (enable) {
          if (clockState == -1 || clockState == 1) {
            mBtnStart.setEnabled(true);
            mBtnStart.setAlpha(1f);

            mBtnPoS.setEnabled(false);
            mBtnPoS.setAlpha(.5f);
            mBtnEnd.setEnabled(false);
            mBtnEnd.setAlpha(.5f);
          } else {
            mBtnStart.setEnabled(false);
            mBtnStart.setAlpha(.5f);

            mBtnPoS.setEnabled(true);
            mBtnPoS.setAlpha(1f);
            mBtnEnd.setEnabled(true);
            mBtnEnd.setAlpha(1f);
          }

          mBtnExpense.setEnabled(true);
          mBtnExpense.setAlpha(1f);
        } else {
          mBtnStart.setEnabled(false);
          mBtnStart.setAlpha(.5f);

          mBtnPoS.setEnabled(false);
          mBtnPoS.setAlpha(.5f);

          mBtnEnd.setEnabled(false);
          mBtnEnd.setAlpha(.5f);

          mBtnExpense.setEnabled(false);
          mBtnExpense.setAlpha(.5f);
        }
      }
    }
  }

  private void confirmStart() {
    if (needsLocationSetup()) {
      showLocationServicesDialog();
    } else {
      ConfirmStartDialog dialog = new ConfirmStartDialog();
      dialog.setTargetFragment(this, 0);
      dialog.show(getActivity().getSupportFragmentManager(), "StartDialogConfirm");

    }
  }

  private void confirmEnd() {
    if (needsLocationSetup()) {
      showLocationServicesDialog();
    } else {
      // Cleared so that a comment from an earlier checkout is not saved again; the presenter skips
      // empty extras.
      comment = "";
      CheckoutCommentDialog dialog = new CheckoutCommentDialog();
      dialog.setTargetFragment(this, 0);
      dialog.show(getActivity().getSupportFragmentManager(), "EndDialogConfirm");

    }
  }

  private void showLocationServicesDialog() {
    // The alert is built and shown inside a Runnable posted to the UI thread.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.need_location_services_dialog_title));
        builder.setMessage(getString(R.string.need_location_services));
        builder.setPositiveButton(getString(R.string.need_location_services_dialog_ok_button), null);
        builder.setCancelable(true);

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
      }
    });
  }


  /**
   * GPS and network providers must both be available; if either is missing, location counts as
   * disabled.
   */
  private boolean isLocationEnabled() {
    boolean gps = SmartLocation.with(getContext()).location().state().isGpsAvailable();
    boolean network = SmartLocation.with(getContext()).location().state().isNetworkAvailable();
    return gps && network;
  }

  private boolean hasLocationPermission() {
    final int permission = android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION");
    return permission == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Blocks clocking only when the user is working per FormatUtils.isWorking and either location
   * services are off or fine-location permission is missing; otherwise start and end go ahead
   * without this check.
   */
  private boolean needsLocationSetup() {
    boolean isWorking = FormatUtils.isWorking(settings);
    boolean hardLocation = !isLocationEnabled();
    boolean permission = !hasLocationPermission();

    return isWorking && (hardLocation || permission);
  }

  private boolean isClockingEnabled() {
    return true;
  }

  private void showLocationConfirm(int viewId) {
    LocationConfirmDialog locationConfirmDialog = LocationConfirmDialog.newInstance();
    locationConfirmDialog.setListener(new LocationConfirmDialog.LocationListener() {
      @Override
      public void onLocationConfirmed(Location location) {
        // A null result keeps the previous lastLocation, which may itself still be null.
        if (location != null) {
          lastLocation = location;
        }

        // The button id picks the record: type 0 with no extra for start, type 1 with the stored
        // comment for end.
        if (viewId == R.id.btnStart) {
          ((ClockingPresenter) presenter).saveClocking(realm, lastLocation, 0, null);
        } else if (viewId == R.id.btnEnd) {
          ((ClockingPresenter) presenter).saveClocking(realm, lastLocation, 1, comment);
        }
      }
    });

    locationConfirmDialog.show(getActivity().getSupportFragmentManager(), "LocationConfirmDialogFragment");
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    realm = Realm.getDefaultInstance();
    final View root = inflater.inflate(R.layout.fragment_clocking, container, false);

    // Bind views
    unbinder = ButterKnife.bind(this, root);

    // Only the first User row is read; with none, settings and workday stay null.
    settings = realm.where(User.class).findFirst();
    if (settings != null) {
      workday = settings.getCompany();
    }

    // Buttons stay disabled until onStart enables them.
    updateButtons(false);

    return root;
  }

  @Override
  public MvpPresenter createPresenter() {
    return newPresenter();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    LocationPermissionHelper.onLocationPermissionResult(this, requestCode, grantResults);
  }

  @Override
  public void onClockingSaved() {
  }

  @Override
  public void uploadPendingClocks() {
    // Skipped once the fragment is no longer attached to a context.
    if (getContext() != null) {
      final SyncActionsTask syncActionsTask = new SyncActionsTask(null);
      syncActionsTask.execute();
    }

  }

  public void refreshLocation() {
    // Without location services the buttons are enabled at once; otherwise a single fix is
    // requested and the buttons wait for it.
    if (!isLocationEnabled()) {
      updateButtons(isClockingEnabled());
    } else {
      SmartLocation.with(getContext()).location().oneFix().start(new io.nlopez.smartlocation.OnLocationUpdatedListener() {
        @Override
        public void onLocationUpdated(Location location) {
          if (location != null) {
            // For example, with a stored fix, a new one 300 m away is dropped and one 600 m away
            // replaces it; the buttons are enabled only when the very first fix is accepted.
            boolean firstLocation = (lastLocation == null);
            // Fixes closer than 500 m to the last stored one are ignored
            if (lastLocation == null || location.distanceTo(lastLocation) >= 500) {
              lastLocation = location;

              if (firstLocation) {
                updateButtons(isClockingEnabled());
              }
            }
          }
        }
      });
    }

  }

  @Override
  public void onCommentSubmitted(String comment) {
    this.comment = comment; // Save comment as a currently clocking comment

    // Working users confirm their location first; others save the end record straight away with
    // whatever lastLocation holds.
    if (FormatUtils.isWorking(settings)) {
      showLocationConfirm(mBtnEnd.getId());
    } else {
      ((ClockingPresenter) presenter).saveClocking(realm, lastLocation, 1, comment);
    }
  }

  @Override
  public Activity getHostActivity() {
    return getActivity();
  }

  public ClockingPresenter newPresenter() {

    return new ClockingPresenter();

  }


  @Override
  public void onStartConfirmed() {
    if (FormatUtils.isWorking(settings)) {
      showLocationConfirm(mBtnStart.getId());
    } else {
      ((ClockingPresenter) presenter).saveClocking(realm, lastLocation, 0, null);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // isClockingEnabled always returns true, so this applies the enabled layout for the cached
    // clockState.
    updateButtons(isClockingEnabled());

    LocationPermissionHelper.requestLocation(this);

    // The async query starts out empty; its listener fires when the results load and on each later
    // change, with the newest record first.
    clockingRecords = realm.where(ActionRecord.class).sort("createDate", Sort.DESCENDING).findAllAsync();
    clockingRecords.addChangeListener(new RealmChangeListener<RealmResults<ActionRecord>>() {
      @Override
      public void onChange(RealmResults<ActionRecord> results) {

        // Buttons are redrawn only when the newest record's type differs from the cached state.
        if (!results.isEmpty() && clockState != results.first().getType()) {
          clockState = results.first().getType();
          updateButtons(isClockingEnabled());
        }

      }
    });

    // Any change to the company record reapplies the button layout.
    if (workday != null && workday.isValid()) {
      workday.addChangeListener(new RealmObjectChangeListener<CompanyRecord>() {
        @Override
        public void onChange(CompanyRecord company, ObjectChangeSet changeSet) {
          updateButtons(isClockingEnabled());
        }
      });
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    // Listeners are removed here and added again in onStart, so they do not pile up across
    // restarts.
    if (workday != null) {
      workday.removeAllChangeListeners();
    }

    if (clockingRecords != null) {
      clockingRecords.removeAllChangeListeners();
    }

    // Stops any one-shot fix that refreshLocation started and that is still pending.
    SmartLocation.with(getContext()).location().stop();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Closes the Realm opened in onCreateView, which is the same instance handed to the presenter
    // for its transactions.
    if (realm != null) {
      realm.close();
    }

    // Nulls the bound view fields, which turns later updateButtons calls into no-ops.
    unbinder.unbind();
  }

  @OnClick({R.id.btnStart, R.id.btnPoS, R.id.btnExpense, R.id.btnEnd})
  public void onClick(View v) {
    Intent intent;

    switch (v.getId()) {
      case R.id.btnStart:
        confirmStart();
        break;

      case R.id.btnPoS:
        intent = new Intent(getContext(), POSActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing POSActivity in the task by clearing the
        // activities above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        break;

      case R.id.btnExpense:
        intent = new Intent(getContext(), ExpensesFeedActivity.class);
        startActivity(intent);
        break;

      case R.id.btnEnd:
        confirmEnd();
        break;
    }
  }


}
