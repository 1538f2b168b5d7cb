/*
 * Builds store files in the shape of schema versions 2 and 0 with the dynamic Realm API, each
 * holding a stored User. It then launches SplashActivity and the MainActivity it starts, and
 * checks what the history list and the expenses feed show once the app has opened the store at its
 * current version. oldStore leaves a write transaction open so each test can add its classes and
 * rows. start commits and closes that instance before any activity opens the file, so it must come
 * after all seeding. idle drains the main looper so posted work and list layouts have run before
 * views are read.
 */
package es.fenvedor.intratimeroute.model.migration;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.expense.feed.ExpensesFeedActivity;
import es.fenvedor.intratimeroute.features.mainControl.MainActivity;
import es.fenvedor.intratimeroute.features.splash.SplashActivity;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A store left by an older app version is upgraded when the app starts, and the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class SchemaMigrationTest {

    @Test
    public void aSchema2StoreKeepsTheSessionClockingsAndExpenses() {
        // Schema 2 keeps clockings and expenses in one Action class, keyed by the string localId.
        DynamicRealm old = oldStore(2);
        RealmSchema schema = old.getSchema();
        RealmObjectSchema project = schema.create("Project").addField("id", int.class);
        RealmObjectSchema expense = schema.create("Expense").addField("id", int.class).addField("reason", String.class);
        RealmObjectSchema action = schema.create("Action").addRealmObjectField("project", project)
                .addRealmObjectField("expense", expense).addField("createDate", Date.class)
                .addField("latitude", double.class).addField("longitude", double.class).addField("action", int.class)
                .addField("projectId", int.class).addField("isSync", boolean.class);
        for (String field : new String[]{"localId", "id", "comment", "coordinates", "projectName", "picTaken"}) {
            action.addField(field, String.class);
        }
        action.addPrimaryKey("localId");
        // Expense concept 7, "Taxi"; the migrated expense must still show this name in the feed.
        DynamicRealmObject taxi = old.createObject("Expense");
        taxi.set("id", 7);
        taxi.set("reason", "Taxi");
        // Current day at 00:01; seconds and milliseconds stay as now, so the exact date equality
        // at the end also checks that migration keeps milliseconds.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        // Action type 5 linked to the Taxi concept; the test expects it to leave the clocking
        // history and become an ExpenseRecord2 with the same localId.
        DynamicRealmObject spent = old.createObject("Action", "L5");
        spent.set("action", 5);
        spent.set("createDate", today.getTime());
        spent.set("expense", taxi);
        // Default action type 0 is a plain clocking; MARCH is month index 2, so this is 4 March
        // 2024 08:00, which the row shows as "04/03/24".
        old.createObject("Action", "L0").set("createDate", new GregorianCalendar(2024, Calendar.MARCH, 4, 8, 0).getTime());

        MainActivity main = start(old);
        RecyclerView history = main.findViewById(R.id.datalist);
        // Two Action rows were seeded, but only the type-0 one stays in the history.
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("04/03/24", ((TextView) history.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rowDate)).getText().toString());

        // The click only records an intent in Robolectric; that intent is replayed to build the
        // feed activity with the same extras.
        main.findViewById(R.id.btnExpense).performClick();
        Intent feed = shadowOf(main).getNextStartedActivity();
        ExpensesFeedActivity expenses = Robolectric.buildActivity(ExpensesFeedActivity.class, feed).setup().get();
        idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this is the fragment at position 1.
        RecyclerView list = expenses.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":1").getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second row shows the concept name reached through the migrated record's link.
        assertEquals("Taxi", ((TextView) list.getChildAt(1).findViewById(R.id.conceptTV)).getText().toString());
        ExpenseRecord2 record = Realm.getDefaultInstance().where(ExpenseRecord2.class).equalTo("localId", "L5").findFirst();
        assertEquals(today.getTime(), record.getDate());
    }

    /**
     * In schema 0, Action rows are keyed by "id" and there is no localId field.
     */
    @Test
    public void schema0ClockingsEachGetTheirOwnLocalId() {
        DynamicRealm old = oldStore(0);
        RealmSchema schema = old.getSchema();
        schema.create("Project").addField("id", int.class);
        schema.create("Expense").addField("id", int.class);
        RealmObjectSchema action = schema.create("Action").addField("id", String.class).addField("mCoordinates", String.class)
                .addField("action", int.class).addField("createDate", Date.class).addPrimaryKey("id");
        for (String field : new String[]{"comment", "coordinates", "picTaken"}) {
            action.addField(field, String.class);
        }
        action.addField("latitude", double.class).addField("longitude", double.class).addField("isSync", boolean.class)
                .addRealmObjectField("project", schema.get("Project")).addRealmObjectField("expense", schema.get("Expense"));
        // Both rows get the current date and the default type 0, so they differ only in their old
        // keys.
        old.createObject("Action", "a").set("createDate", new Date());
        old.createObject("Action", "b").set("createDate", new Date());

        RecyclerView history = start(old).findViewById(R.id.datalist);
        // Two rows means migration gave each row its own localId: neither was merged into the
        // other nor dropped.
        assertEquals(2, history.getAdapter().getItemCount());
    }

    /** The app's store file at an old schema version, with a signed-in user, in a write transaction. */
    private static DynamicRealm oldStore(long version) {
        // The builder's defaults, with the old version as the schema version.
        DynamicRealm realm = DynamicRealm.getInstance(new RealmConfiguration.Builder().schemaVersion(version).build());
        // Left open on purpose: the caller adds classes and rows and start commits them.
        realm.beginTransaction();
        // A stored User lets SplashActivity go on to MainActivity instead of asking for a login.
        realm.getSchema().create("User").addField("id", String.class).addField("token", String.class).addPrimaryKey("id");
        realm.createObject("User", "2").set("token", "9b7d3e10-bruno-session");
        return realm;
    }

    /** Ends the seeding and starts the app as the launcher does; the user stays on the main screen. */
    private static MainActivity start(DynamicRealm old) {
        // Realm refuses to open one file with differing configurations while an instance is open,
        // so the old-version instance must be closed before the app opens the store.
        old.commitTransaction();
        old.close();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent SplashActivity started is used to build MainActivity, as the launcher path
        // would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // A finishing main screen would mean the app rejected the migrated session.
        assertFalse(main.isFinishing());
        idle();
        return main;
    }

    private static void idle() {
        // Runs everything queued on the main looper, including adapter updates and posted layouts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
