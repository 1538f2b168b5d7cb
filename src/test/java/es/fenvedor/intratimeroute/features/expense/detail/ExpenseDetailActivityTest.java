/*
 * Tests the expense detail screen, which reads the record whose local id comes in the
 * "EXPENSE_RECORD_TAG_LOCAL_ID" extra. One test stores a record and checks each field the screen
 * shows; the other checks that an unknown or absent id sends the user to the expenses feed.
 */
package es.fenvedor.intratimeroute.features.expense.detail;

import android.content.Intent;

import es.fenvedor.intratimeroute.features.expense.feed.ExpensesFeedActivity;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.Project;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpenseDetailActivityTest {

    @Test
    public void showsTheRecordOfTheLocalId() {
        // The concept and project are never copied on their own; copyToRealm of the record stores
        // them along with it, as its linked objects.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ExpenseRecord concept = new ExpenseRecord();
        concept.id = 2;
        concept.realmSet$name("Combustible");
        Project project = new Project();
        project.setId(201);
        project.setName("Tienda Ruzafa");
        ExpenseRecord2 record = realm.copyToRealm(new ExpenseRecord2(new GregorianCalendar(2018, Calendar.MARCH, 9).getTime(),
                "20.5", concept, project, "Ticket 42", null, null));
        realm.commitTransaction();

        // The local id is read from the managed copy that copyToRealm returned.
        ExpenseDetailActivity activity = open(record.getLocalId());
        // The date is shown as a short weekday, day, short month name and full year.
        assertEquals("Fri, 9 Mar 2018", activity.dateET.getText().toString());
        // The stored amount "20.5" is shown with two decimals as "20.50".
        assertEquals("20.50", activity.amountET.getText().toString());
        assertEquals("Combustible", activity.conceptET.getText().toString());
        assertEquals("Tienda Ruzafa", activity.projectET.getText().toString());
        assertEquals("Ticket 42", activity.commentET.getText().toString());
        // For a known id, no other screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownOrMissingIdGoesToTheFeed() {
        // Covers both an id that matches no record and a null extra, which getStringExtra returns
        // as null.
        for (String localId : new String[]{"no-such-record", null}) {
            Intent feed = shadowOf(open(localId)).getNextStartedActivity();
            assertEquals(ExpensesFeedActivity.class.getName(), feed.getComponent().getClassName());
        }
    }

    /**
     * Builds the screen with the local-id extra and runs it through setup().
     */
    private static ExpenseDetailActivity open(String localId) {
        Intent intent = new Intent().putExtra("EXPENSE_RECORD_TAG_LOCAL_ID", localId);
        return Robolectric.buildActivity(ExpenseDetailActivity.class, intent).setup().get();
    }
}
