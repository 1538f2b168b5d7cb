/*
 * Seeds Realm with three ActionRecords on two days and checks the history page of MainActivity.
 * The rows must appear newest first, each with date and time, a type icon and a done-status icon.
 * A search with no dates must show an error snackbar, and a one-day search must narrow the list.
 * Tapping a row must open MapsActivity on that record. drawableOf waits for images that load off
 * the main thread.
 */
package es.fenvedor.intratimeroute.features.mainControl.history;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.api.ApiClient;
import es.fenvedor.intratimeroute.features.mainControl.MainActivity;
import es.fenvedor.intratimeroute.features.mainControl.history.map.MapsActivity;
import es.fenvedor.intratimeroute.host.ApiServer;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private MainActivity main;

    @Test
    public void listsSearchesAndOpensTheMap() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty(ApiClient.API_URL_PROPERTY, server.url());
        final User user = new ApiClient().getApiService().login("bruno", "bruno-2018").execute().body();
        server.stop();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.copyToRealmOrUpdate(user);
            // The records are a done start, a not-done visit of type 4 later that day, and a done
            // end two days after.
            record(r, 0, 4, 8, 0, true);
            record(r, 4, 4, 12, 30, false);
            record(r, 1, 6, 17, 0, true);
        });
        realm.close();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.datalist);

        // The newest record, the end, comes first.
        assertRow(list, 0, "06/03/24 17:00:00", R.drawable.icon_out_list, R.drawable.ok);
        assertRow(list, 1, "04/03/24 12:30:00", R.drawable.shop_orange, R.drawable.ko);
        assertRow(list, 2, "04/03/24 08:00:00", R.drawable.icon_in_list, R.drawable.ok);

        main.findViewById(R.id.btnSearch).performClick();
        idle();
        // Searching before any date is picked shows the filter error in a snackbar.
        assertEquals(main.getString(R.string.filter_actions_error),
                ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());

        pickDay(R.id.etStart);
        pickDay(R.id.etEnd);
        main.findViewById(R.id.btnSearch).performClick();
        idle();
        // Both bounds fall on the same day, yet the 08:00 and 12:30 records both remain. The end
        // bound therefore covers that whole day.
        assertEquals(2, list.getAdapter().getItemCount());
        assertRow(list, 0, "04/03/24 12:30:00", R.drawable.shop_orange, R.drawable.ko);
        assertRow(list, 1, "04/03/24 08:00:00", R.drawable.icon_in_list, R.drawable.ok);

        // Row 0 is now the 12:30 visit, and its tap starts an activity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // MapsActivity is built from the exact intent the tap started.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        View map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        String shown = ((TextView) ((ViewGroup) map).getChildAt(0)).getText().toString();
        // The map view's first child text should contain a filled circle followed by the visit's
        // date and time.
        assertTrue(shown, shown.contains("\u25CF 04/03/24 12:30:00"));
    }

    private static void record(Realm realm, int type, int day, int hour, int minute, boolean done) {
        ActionRecord record = new ActionRecord();
        record.setType(type);
        // The calendar uses zero-based month constants and the default time zone.
        record.setDate(new GregorianCalendar(2024, Calendar.MARCH, day, hour, minute).getTime());
        record.setDone(done);
        realm.copyToRealm(record);
    }

    /** Picks 4 March 2024 in the date picker the field opens. */
    private void pickDay(int field) {
        main.findViewById(field).performClick();
        idle();
        // The picker lives in the framework fragment manager, not the support one.
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(2024, Calendar.MARCH, 4);
        // The day is selected first and then confirmed with the picker's OK button.
        picker.getView().findViewById(R.id.mdtp_ok).performClick();
        idle();
    }

    private void assertRow(RecyclerView list, int position, String dateTime, int icon, int status) throws Exception {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(dateTime, ((TextView) row.findViewById(R.id.rowDate)).getText() + " "
                + ((TextView) row.findViewById(R.id.rowTime)).getText());
        assertEquals(icon, drawableOf(row.findViewById(R.id.rowIcon)));
        assertEquals(status, drawableOf(row.findViewById(R.id.rowStatus)));
    }

    /** Picasso decodes on its own threads and delivers after a short batching delay. */
    private static int drawableOf(ImageView view) throws Exception {
        // The loop makes up to 200 tries, each sleeping 10 ms and advancing the looper by 50 ms.
        // If no bitmap arrives, the cast below fails.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The shadow records the drawable resource the bitmap was decoded from, and that id is
        // what gets compared.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
