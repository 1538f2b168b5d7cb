/*
 * Checks that the filter dialog toggles a concept on each tap, that confirming narrows the summary
 * tab to the checked concepts, and that it reopens with the last confirmed choice. It also checks
 * that confirming with nothing checked shows every concept again. The test seeds a session user
 * and two concepts, each with one expense of today, and then reads the summary tab's rows.
 */
package es.fenvedor.intratimeroute.features.expense.feed.filter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.expense.feed.ExpensesFeedActivity;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall-screen qualifier keeps all rows of both lists laid out, so every view holder and child
 * can be read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FilterExpensesDialogTest {

    @Test
    public void aSecondTapUnchecksAndAnEmptySelectionShowsEveryConcept() {
        // Concept ids are the name lengths, 6 and 11, and each concept gets one expense of 10
        // dated now.
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                User user = new User();
                user.id = "2";
                user.token = "9b7d3e10-bruno-session";
                realm.copyToRealm(user);
                for (String name : Arrays.asList("Dietas", "Combustible")) {
                    ExpenseRecord concept = new ExpenseRecord();
                    concept.id = name.length();
                    concept.realmSet$name(name);
                    realm.copyToRealm(new ExpenseRecord2(new Date(), "10", realm.copyToRealm(concept), null, null, null, null));
                }
            }
        });
        ExpensesFeedActivity activity = Robolectric.buildActivity(ExpensesFeedActivity.class).setup().get();
        idle();
        // The summary page is found by the tag FragmentPagerAdapter gives position 0.
        View summary = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0").getView();

        // Rows: Combustible, Dietas. Dietas checked and unchecked again leaves Combustible.
        AlertDialog dialog = openFilter(activity);
        clickRow(dialog, 0);
        clickRow(dialog, 1);
        assertTrue(row(dialog, 1).isChecked());
        // A second tap on the same row clears its check.
        clickRow(dialog, 1);
        assertFalse(row(dialog, 1).isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only Combustible was left checked, so the summary keeps just that concept.
        assertEquals(Arrays.asList("Combustible"), concepts(summary));

        // The dialog opens with that choice; unchecking it leaves none, which means no filter.
        dialog = openFilter(activity);
        // The reopened dialog restores the confirmed choice, Combustible at row 0.
        assertTrue(row(dialog, 0).isChecked());
        clickRow(dialog, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With nothing checked no filter applies, and both concepts come back.
        assertEquals(Arrays.asList("Combustible", "Dietas"), concepts(summary));
    }

    /**
     * Casts the tagged fragment to FilterExpensesDialog and returns its AlertDialog once the
     * looper has drained.
     */
    private static AlertDialog openFilter(ExpensesFeedActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        FilterExpensesDialog filter = (FilterExpensesDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("FilterExpensesDialogFragment");
        idle();
        return (AlertDialog) filter.getDialog();
    }

    /**
     * Returns the CheckedTextView in the row at that adapter position; the view holder must
     * already be laid out.
     */
    private static CheckedTextView row(AlertDialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.conceptTV);
    }

    /**
     * The tap goes to the CheckedTextView's parent, not to the text view itself.
     */
    private static void clickRow(AlertDialog dialog, int position) {
        ((View) row(dialog, position).getParent()).performClick();
        idle();
    }

    /**
     * Collects the concept texts of the summary rows as laid out, top to bottom.
     */
    private static List<String> concepts(View summary) {
        RecyclerView list = summary.findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.conceptTV);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Runs all tasks queued on the main looper.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
