package es.fenvedor.intratimeroute.features.mainControl.clocking;

import android.location.Location;
import android.text.TextUtils;

import com.b.a.a.b_2;

import io.realm.ab;

import es.fenvedor.intratimeroute.model.ActionRecord;

class ClockingPresenter extends b_2<ClockingView> {

  /**
   * Type 0 is a start and type 1 is an end. An empty or null data string is not stored as the
   * extra. The writes run asynchronously in a Realm transaction.
   */
  void saveClocking(final ab realm, final Location location, final int type, final String data) {

    realm.a(new ab.a_2() {
      @Override
      public void a(ab realm) {
        ActionRecord record = new ActionRecord();
        record.setType(type);
        if (!TextUtils.isEmpty(data)) {
          record.setExtra(data);
        }
        if (location != null) {
          record.setLatitude(location.getLatitude());
          record.setLongitude(location.getLongitude());
          record.setAccuracy(location.getAccuracy());
        }

        realm.a(record);
      }
    }, new ab.a_2.b_2() {
      @Override
      public void a() {
        // Only notifies when the view is still attached. The upload is skipped when there is no
        // host activity.
        if (b() && ClockingPresenter.this.a() != null) {
          if (ClockingPresenter.this.a().getHostActivity() != null) {
            ClockingPresenter.this.a().uploadPendingClocks();
          }
          ClockingPresenter.this.a().onClockingSaved();
        }
      }
    });
  }

  @Override
  public void a(boolean active) {
    super.a(active);
  }
}
