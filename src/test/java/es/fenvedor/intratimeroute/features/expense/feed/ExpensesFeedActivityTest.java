/*
 * Tests the expenses feed: a pager with a summary tab (one row per concept) and a feed tab (a
 * total row followed by each expense). Each test seeds expenses relative to the current time and
 * works the tabs, the start-date picker, the filter dialog and the download menu. The assertions
 * read the rows both tabs lay out. The filter and date choices are shared, so a change made in one
 * tab or in the dialog must show in both. Download writes an .xls report to external storage and
 * opens it with a view intent, or falls back to a mail chooser, or shows an error.
 */
package es.fenvedor.intratimeroute.features.expense.feed;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.expense.detail.ExpenseDetailActivity;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall-screen qualifier keeps every seeded row laid out as a RecyclerView child, which texts()
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ExpensesFeedActivityTest {

    /**
     * One day in milliseconds, 86,400,000, computed as a long because of the L suffix.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** FileProvider keeps its roots in a static cache; a new process (test) has new folders. */
    @Before
    public void newProcess() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void tabsDatesFilterAndRowsOfTheFeed() {
        // Four expenses: Dietas, Combustible and Aparcamiento today, and a second Dietas one day
        // earlier.
        seed(0, 1, "Dietas", "12.50", 0, 2, "Combustible", "20.00", 0, 3, "Aparcamiento", "3.00", -DAY, 1, "Dietas", "7.00");
        ExpensesFeedActivity activity = Robolectric.buildActivity(ExpensesFeedActivity.class).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.container);
        // Selecting a tab moves the pager and moving the pager selects the tab, so the two stay in
        // step both ways.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());

        // Page 0 is the summary tab and page 1 is the feed tab.
        View summary = fragment(activity, 0).getView();
        View feed = fragment(activity, 1).getView();
        // By default the day-old expense is left out, so the summary has three concepts and the
        // feed total is 12.50 + 20.00 + 3.00 = 35.50.
        assertEquals(Arrays.asList("Aparcamiento", "Combustible", "Dietas"), texts(summary, R.id.conceptTV));
        assertEquals("35.50", texts(feed, R.id.amountTV).get(0));

        // A start date picked in the summary tab shows in both tabs and widens both lists.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The picker is opened from the summary tab but, as the next assertions show, its result
        // applies to both tabs.
        summary.findViewById(R.id.editTextStartDate).performClick();
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        idle();
        // Expected text: two-digit day, month (Calendar months start at 0, hence +1) and year
        // modulo 100, separated by slashes.
        String shown = String.format(Locale.US, "%02d/%02d/%02d", yesterday.get(Calendar.DAY_OF_MONTH),
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.YEAR) % 100);
        assertEquals(shown, ((TextView) summary.findViewById(R.id.editTextStartDate)).getText().toString());
        assertEquals(shown, ((TextView) feed.findViewById(R.id.editTextStartDate)).getText().toString());
        // Starting yesterday adds the 7.00 expense, giving a total of 35.50 + 7.00 = 42.50,
        // followed by the rows in seed order, newest first.
        assertEquals(Arrays.asList("42.50", "12.50", "20.00", "3.00", "7.00"), texts(feed, R.id.amountTV));

        // OK with Dietas and Combustible checked narrows both tabs to them.
        AlertDialog filter = openFilter(activity);
        // Filter rows follow the summary's name order, so positions 1 and 2 are Combustible and
        // Dietas.
        clickRow(filter.findViewById(R.id.list), 1);
        clickRow(filter.findViewById(R.id.list), 2);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Combustible", "Dietas"), texts(summary, R.id.conceptTV));
        // The feed's total row has no concept text, so only the three expense rows appear here.
        assertEquals(Arrays.asList("Dietas", "Combustible", "Dietas"), texts(feed, R.id.conceptTV));
        // Without Aparcamiento the total is 12.50 + 20.00 + 7.00 = 39.50.
        assertEquals("39.50", texts(feed, R.id.amountTV).get(0));

        // Row 0 is the total, so position 2 is the second expense, the Combustible one; its local
        // id goes to the detail screen as an extra.
        clickRow(feed.findViewById(R.id.list), 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpenseDetailActivity.class.getName(), detail.getComponent().getClassName());
        ExpenseRecord2 opened = Realm.getDefaultInstance().where(ExpenseRecord2.class)
                .equalTo("localId", detail.getStringExtra("EXPENSE_RECORD_TAG_LOCAL_ID")).findFirst();
        assertEquals("Combustible", opened.getExpenseName());
    }

    @Test
    public void aCancelledFilterLeavesTheLastChoice() {
        ExpensesFeedActivity activity = filteredToDietas();
        // Combustible ticked, then Cancel: the dialog reopens with Dietas only.
        AlertDialog filter = openFilter(activity);
        // Only two concepts exist, so row 0 is Combustible and row 1 is Dietas.
        clickRow(filter.findViewById(R.id.list), 0);
        filter.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        RecyclerView rows = openFilter(activity).findViewById(R.id.list);
        assertFalse(((CheckedTextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.conceptTV)).isChecked());
        assertTrue(((CheckedTextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.conceptTV)).isChecked());
    }

    @Test
    public void aNewExpenseOfAnotherConceptKeepsBothTabsFiltered() {
        ExpensesFeedActivity activity = filteredToDietas();
        // A Combustible expense saved meanwhile, as the + button's screen does.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(new ExpenseRecord2(new Date(), "5.00",
                realm.where(ExpenseRecord.class).equalTo("id", 2).findFirst(), null, null, null, null)));
        // Draining the looper lets the screen react to the Realm change before its rows are read.
        idle();
        assertEquals(Arrays.asList("Dietas"), texts(fragment(activity, 0).getView(), R.id.conceptTV));
        assertEquals(Arrays.asList("Dietas"), texts(fragment(activity, 1).getView(), R.id.conceptTV));
        // The new expense is filtered out of the total too, leaving just the 12.50 Dietas expense.
        assertEquals("12.50", texts(fragment(activity, 1).getView(), R.id.amountTV).get(0));
    }

    @Test
    public void bothTabsFillTheirListsAgainWhenTheirViewsAreRebuilt() {
        seed(0, 1, "Dietas", "12.50");
        ExpensesFeedActivity activity = Robolectric.buildActivity(ExpensesFeedActivity.class).setup().get();
        idle();
        // Detached and attached again, as the pager does with a page it drops and brings back.
        for (int position = 0; position < 2; position++) {
            Fragment page = fragment(activity, position);
            // commitNow runs each transaction at once, so the page's view is destroyed and built
            // again before the loop moves on.
            activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        }
        idle();
        assertEquals(Arrays.asList("Dietas"), texts(fragment(activity, 0).getView(), R.id.conceptTV));
        // The feed shows its total row and its single expense, both 12.50.
        assertEquals(Arrays.asList("12.50", "12.50"), texts(fragment(activity, 1).getView(), R.id.amountTV));
    }

    @Test
    public void downloadWritesTheReportAndOpensItThroughTheFileProvider() throws Exception {
        seed(0, 2, "Combustible", "20.00");
        ExpensesFeedActivity activity = Robolectric.buildActivity(ExpensesFeedActivity.class).setup().get();
        // Here a viewer resolves the VIEW intent, so it is the last activity started.
        Intent view = download(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("es.fenvedor.intratimeroute.provider", view.getData().getAuthority());
        assertEquals("application/vnd.ms-excel", view.getType());
        // The read-grant flag is what lets the viewing app open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(view.getData().getPath().endsWith("/intratime_expenses_report.xls"));
        File file = new File(activity.getExternalFilesDir(null), "intratime_expenses_report.xls");
        // Row 0 is the header row; row 1 holds the only expense, with the amount stored as text in
        // column 1 and the concept in column 2.
        Sheet sheet = new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0);
        assertEquals("Concept", sheet.getRow(0).getCell(2).getStringCellValue());
        assertEquals("20.00", sheet.getRow(1).getCell(1).getStringCellValue());
        assertEquals("Combustible", sheet.getRow(1).getCell(2).getStringCellValue());
    }

    @Test
    public void downloadFallsBackToMailOrShowsTheError() throws Exception {
        seed(0, 2, "Combustible", "20.00");
        // Nothing views .xls files: the report goes to a mail chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A chooser activity is registered with a DEFAULT-category filter for ACTION_CHOOSER, so
        // the mail fallback resolves.
        ComponentName chooser = new ComponentName("android", "Chooser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, filter);
        ExpensesFeedActivity activity = Robolectric.buildActivity(ExpensesFeedActivity.class).setup().get();
        Intent mail = download(activity);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertEquals("es.fenvedor.intratimeroute.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // The fallback still tells the user to install an .xls viewer.
        assertSnackbar(activity, R.string.error_install_xls_viewer);

        // The report file cannot be written: an error and nothing opened.
        new File(activity.getExternalFilesDir(null), "intratime_expenses_report.xls").delete();
        new File(activity.getExternalFilesDir(null), "intratime_expenses_report.xls").mkdirs();
        // A fresh activity keeps the earlier snackbar and started intents out of the second check.
        activity = Robolectric.buildActivity(ExpensesFeedActivity.class).setup().get();
        assertNull(download(activity));
        assertSnackbar(activity, R.string.problem_generate_excel_report);
    }

    /** Taps download, waits for the report task and returns the last activity started. */
    private static Intent download(ExpensesFeedActivity activity) throws Exception {
        // The report is written only to mounted external storage, so the state is set before each
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_download);
        // AsyncTasks run one after another: once this one has run, the report task is done.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        // Waits at most ten seconds; a TimeoutException from get fails the test.
        after.get(10, TimeUnit.SECONDS);
        idle();
        Intent intent = null;
        // Drains every started activity and keeps the last, which is null when none was started.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intent = next;
        }
        return intent;
    }

    /** Opens the feed over a Dietas and a Combustible expense of today, filtered to Dietas. */
    private static ExpensesFeedActivity filteredToDietas() {
        seed(0, 1, "Dietas", "12.50", 0, 2, "Combustible", "20.00");
        ExpensesFeedActivity activity = Robolectric.buildActivity(ExpensesFeedActivity.class).setup().get();
        idle();
        AlertDialog filter = openFilter(activity);
        clickRow(filter.findViewById(R.id.list), 1);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    /**
     * Reads the snackbar text view through the activity and compares it with the string resource.
     */
    private static void assertSnackbar(ExpensesFeedActivity activity, int text) {
        TextView shown = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(text), shown.getText().toString());
    }

    /** Stores a user with a session and, per four values (offset from now in ms, concept id, name, amount), an expense. */
    private static void seed(final Object... expenses) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                long now = System.currentTimeMillis();
                User user = new User();
                user.id = "2";
                user.token = "9b7d3e10-bruno-session";
                realm.copyToRealm(user);
                for (int i = 0; i < expenses.length; i += 4) {
                    // An id already stored reuses that concept, so a repeated id such as 1 gives
                    // one shared concept and the later name is ignored.
                    ExpenseRecord concept = realm.where(ExpenseRecord.class).equalTo("id", (Integer) expenses[i + 1]).findFirst();
                    if (concept == null) {
                        concept = new ExpenseRecord();
                        concept.id = (Integer) expenses[i + 1];
                        concept.realmSet$name((String) expenses[i + 2]);
                        concept = realm.copyToRealm(concept);
                    }
                    // Subtracting the index (0, 4, 8, …) in milliseconds makes the dates distinct
                    // and decreasing in seed order, so rows sorted newest first keep that order.
                    Date date = new Date(now + ((Number) expenses[i]).longValue() - i);
                    realm.copyToRealm(new ExpenseRecord2(date, (String) expenses[i + 3], concept, null, null, null, null));
                }
            }
        });
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Fragment fragment(ExpensesFeedActivity activity, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager's view id and the
        // position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    /**
     * Opens the filter from the menu; the two drains let the dialog fragment be added and then
     * show its list.
     */
    private static AlertDialog openFilter(ExpensesFeedActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FilterExpensesDialogFragment");
        idle();
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Drains the looper after the tap so the row's checked state and any list update are applied.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The texts of the views with this id in the rows shown, top to bottom. */
    private static List<String> texts(View root, int id) {
        RecyclerView list = root.findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
