/*
 * Robolectric tests of the expense summary page. Each test writes concepts and expenses to the
 * default Realm and builds the feed activity. It then reads the pie chart and list rows from the
 * first pager page. add writes the data, summary returns that page's view, and texts collects one
 * text view's contents from each row the list has laid out.
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SummaryFragmentTest {

    @Test
    public void summaryShowsOneSliceAndRowPerConceptAndFollowsNewConcepts() {
        // Two concepts totalling 40.00, which is the base for every share checked below.
        add(1, "Dietas", "30.00", 2, "Combustible", "10.00");
        View summary = summary();
        PieChart chart = summary.findViewById(R.id.chart);
        // The chart holds a single data set, with one entry per concept.
        PieDataSet slices = chart.getData().getDataSet();
        assertEquals(2, slices.getEntryCount());
        assertEquals("Combustible", slices.getEntryForIndex(0).getLabel());
        // The entry at index 1 is the Dietas share: 30 of 40 is 75.
        assertEquals(75f, slices.getEntryForIndex(1).getValue(), 0.001f);
        // The chart's value formatter renders a share with two decimals and a space before the
        // percent sign.
        assertEquals("75.00 %", chart.getData().getValueFormatter().getFormattedValue(75f, slices.getEntryForIndex(1), 0, null));
        // The first row carries the 40.00 total and has no percent view. It is followed by one row
        // per concept.
        assertEquals(Arrays.asList("40.00", "10.00", "30.00"), texts(summary, R.id.amountTV));
        // The total row adds nothing here because texts skips rows without the requested view.
        assertEquals(Arrays.asList("25.00 %", "75.00 %"), texts(summary, R.id.percentTV));

        // A later expense of a third concept adds a slice and a row.
        add(3, "Aparcamiento", "40.00");
        // Runs the main-looper work queued by the new Realm write before the same view is read
        // again.
        idle();
        // The data set is looked up again from the chart rather than reusing the earlier
        // reference.
        slices = ((PieChart) summary.findViewById(R.id.chart)).getData().getDataSet();
        assertEquals(3, slices.getEntryCount());
        // The total is now 80.00: 40 is 50 %, 10 is 12.5 % and 30 is 37.5 %.
        assertEquals(Arrays.asList("50.00 %", "12.50 %", "37.50 %"), texts(summary, R.id.percentTV));
    }

    @Test
    public void percentagesOfTheTotalGroupConceptNamesIgnoringCase() {
        // Concepts 1 and 5 have names that differ only in case. Together they should form one 1.00
        // row despite their different ids.
        add(1, "Dietas", "0.50", 5, "DIETAS", "0.50", 2, "Taxi", "31.00");
        View summary = summary();
        // The total is 0.50 + 0.50 + 31.00 = 32.00, and only two concept rows follow it.
        assertEquals(Arrays.asList("32.00", "1.00", "31.00"), texts(summary, R.id.amountTV));
        // 1 of 32 is 3.125 %, 31 of 32 is 96.875 %: rounded half up to two places.
        assertEquals(Arrays.asList("3.13 %", "96.88 %"), texts(summary, R.id.percentTV));
    }

    /** Stores, per three values (concept id, concept name, amount), an expense of now. */
    private static void add(final Object... expenses) {
        // The user and every expense are stored in one transaction, so the activity sees them
        // together.
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                User user = new User();
                user.id = "2";
                user.token = "9b7d3e10-bruno-session";
                // copyToRealmOrUpdate lets repeated add calls in one test replace this user
                // instead of inserting a second one.
                realm.copyToRealmOrUpdate(user);
                // Arguments are read in groups of three. A count that is not a multiple of three
                // overruns the array, and wrong types fail the casts.
                for (int i = 0; i < expenses.length; i += 3) {
                    ExpenseRecord concept = new ExpenseRecord();
                    concept.id = (Integer) expenses[i];
                    concept.realmSet$name((String) expenses[i + 1]);
                    // The concept is copied first, and the managed copy it returns is what the
                    // expense links to.
                    realm.copyToRealm(new ExpenseRecord2(new Date(), (String) expenses[i + 2], realm.copyToRealm(concept),
                            null, null, null, null));
                }
            }
        });
    }

    private static View summary() {
        // setup takes the activity through create, start and resume, and idle then drains work
        // posted during that.
        ExpensesFeedActivity activity = Robolectric.buildActivity(ExpensesFeedActivity.class).setup().get();
        idle();
        // This is the tag FragmentPagerAdapter gives the page at position 0 of the container's
        // pager.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0").getView();
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without advancing the clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View root, int id) {
        RecyclerView list = root.findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are searched one child at a time, so only rows the RecyclerView has laid out
            // are seen.
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows lacking the view, such as the total row for percentTV, are skipped instead of
            // failing.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
