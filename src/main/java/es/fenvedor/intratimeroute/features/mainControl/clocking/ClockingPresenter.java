/*
 * Writes a clocking ActionRecord in a background Realm transaction and, when the write succeeds,
 * tells the attached view to upload pending records and report the save. The caller supplies the
 * type, optional extra text and optional coordinates.
 */
package es.fenvedor.intratimeroute.features.mainControl.clocking;

import android.location.Location;
import android.text.TextUtils;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.realm.Realm;

import es.fenvedor.intratimeroute.model.ActionRecord;

class ClockingPresenter extends MvpBasePresenter<ClockingView> {

  void saveClocking(final Realm realm, final Location location, final int type, final String data) {

    realm.executeTransactionAsync(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        ActionRecord record = new ActionRecord();
        record.setType(type);
        // Null or empty text leaves extra unset.
        if (!TextUtils.isEmpty(data)) {
          record.setExtra(data);
        }
        if (location != null) {
          record.setLatitude(location.getLatitude());
          record.setLongitude(location.getLongitude());
          record.setAccuracy(location.getAccuracy());
        }

        realm.copyToRealm(record);
      }
    }, new Realm.Transaction.OnSuccess() {
      @Override
      public void onSuccess() {
        // The view may have detached while the transaction ran, and then the callback does
        // nothing.
        if (isViewAttached() && ClockingPresenter.this.getView() != null) {
          // Upload needs a host activity; onClockingSaved runs either way.
          if (ClockingPresenter.this.getView().getHostActivity() != null) {
            ClockingPresenter.this.getView().uploadPendingClocks();
          }
          ClockingPresenter.this.getView().onClockingSaved();
        }
      }
    });
  }

  @Override
  public void detachView(boolean active) {
    super.detachView(active);
  }
}
