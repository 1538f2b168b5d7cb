/*
 * Hosts the expenses screen: a two-page pager with tabs, an add button that opens the
 * create-expense screen, and menu actions to filter by expense type and to export a spreadsheet
 * report. onCreate requires a stored user with a non-empty token and otherwise redirects to the
 * main activity. The activity keeps the current date range and the selected type ids as state. The
 * range starts as today and is replaced by TimeRange events from the event bus; the ids come from
 * the filter dialog and are rebroadcast as an IdList event. Both feed the report task started by
 * the download action, and its result comes back through onReportReady.
 */
package es.fenvedor.intratimeroute.features.expense.feed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.User;
import es.fenvedor.intratimeroute.features.expense.create.ExpenseActivity;
import es.fenvedor.intratimeroute.features.expense.feed.report.ExpenseReportTask;
import es.fenvedor.intratimeroute.features.expense.feed.filter.FilterExpensesDialog;
import es.fenvedor.intratimeroute.features.mainControl.MainActivity;
import es.fenvedor.intratimeroute.params.IdList;
import es.fenvedor.intratimeroute.params.TimeRange;
import es.fenvedor.intratimeroute.util.FormatUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Controls the {@link ExpensesPagerAdapter}.
 */
public class ExpensesFeedActivity extends AppCompatActivity implements ExpenseReportTask.ReportListener, FilterExpensesDialog.FilterListener {

    /**
     * Opened in onCreate and closed in onDestroy; used here only to read the first stored User.
     */
    private Realm realm;
    private User user;

    private FirebaseAnalytics analytics;
    @BindView(R.id.rootView)
    CoordinatorLayout rootView;

    private ViewPager viewPager;
    private ExpensesPagerAdapter pagerAdapter;

    /**
     * Report bounds, initialised to the start and end of today and overwritten by each TimeRange
     * event received while the activity is registered on the bus.
     */
    private Calendar startDate;
    private Calendar endDate;
    private Locale locale;
    /**
     * Null until the filter dialog returns; null or empty means no type filter is passed to the
     * report.
     */
    private ArrayList<Integer> selectedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        user = realm.where(User.class).findFirst();

        analytics = FirebaseAnalytics.getInstance(this);
        // Runs before the user check, so the range and locale are set even on the redirect path.
        initDateRange();
        locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;

        // A user without a token counts as not logged in.
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            goToMainActivity();
        } else {
            bindUser(user);

            // The layout is inflated only for a logged-in user, so rootView and the pager stay
            // unset on the redirect path.
            setContentView(R.layout.activity_expenses_feed);
            ButterKnife.bind(this);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.title_activity_expenses_feed);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            pagerAdapter = new ExpensesPagerAdapter(getSupportFragmentManager());
            viewPager = (ViewPager) findViewById(R.id.container);
            viewPager.setAdapter(pagerAdapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            // The two listeners keep tabs and pages in step in both directions: swiping moves the
            // tab indicator, and tapping a tab moves the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

            FloatingActionButton addBtn = (FloatingActionButton) findViewById(R.id.fab);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ExpensesFeedActivity.this, ExpenseActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void bindUser(User user) {
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /* Checks if external storage is mounted read-only */
    public static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    private void exportToExcel() {
        // Export goes ahead only when external storage is mounted writable; otherwise the action
        // does nothing.
        if (ExpensesFeedActivity.isExternalStorageMounted() && !ExpensesFeedActivity.isExternalStorageReadOnly()) {

            Integer[] ids = null;
            if (selectedIds != null && !selectedIds.isEmpty()) {
                // Converts the list to an array, e.g. selected ids [3, 7] become Integer[]{3, 7};
                // with no selection, ids stays null.
                ids = new Integer[selectedIds.size()];
                ids = selectedIds.toArray(ids);
            }

            // App-specific external files directory, passed to the report task as the export
            // directory.
            final File exportDir = getExternalFilesDir(null);
            final ExpenseReportTask task = new ExpenseReportTask(this, this.locale, exportDir, startDate, endDate, ids);
            task.execute();
        }
    }

    private void initDateRange() {
        final Calendar startOfToday = FormatUtils.getStartOfToday();
        startDate = startOfToday;
        final Calendar endOfToday = FormatUtils.getEndOfToday();
        endDate = endOfToday;
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Gets called when the expenses report file has been generated
     */
    @Override
    public void onReportReady(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // The file is exposed through a FileProvider content URI with this authority, and the
            // read grant below lets the receiving app open it.
            final Uri photoURI = FileProvider.getUriForFile(this, "es.fenvedor.intratimeroute.provider", new File(filePath));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final String mimeType = "application/vnd.ms-excel";
            intent.setDataAndType(photoURI, mimeType);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException noActivityFound) {
                Snackbar.make(rootView, R.string.error_install_xls_viewer, Snackbar.LENGTH_LONG).show();

                Intent intentSendMail = new Intent(Intent.ACTION_SEND);
                final String sendEmailSubject = getString(R.string.intratime_report_expenses_subject);
                intentSendMail.putExtra(Intent.EXTRA_SUBJECT, sendEmailSubject);
                final String emailBody = getString(R.string.intratime_report_expenses_text);
                intentSendMail.putExtra(Intent.EXTRA_TEXT, emailBody);
                intentSendMail.putExtra(Intent.EXTRA_STREAM, photoURI);
                intentSendMail.setType("message/rfc822");

                final String sendEmailTitle = getString(R.string.intratime_report_expenses_send_mail_action);
                startActivity(Intent.createChooser(intentSendMail, sendEmailTitle));
            }
        } else {
            // An empty or null path is reported to the user as a generation problem.
            Snackbar.make(rootView, R.string.problem_generate_excel_report, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Receive the filtered expenses type ids in the filter {@link FilterExpensesDialog}
     */
    @Override
    public void onFiltersApplied(ArrayList<Integer> ids) {
        // Remembers the ids for the next export and filter dialog, then posts them so bus
        // subscribers receive the new selection.
        selectedIds = ids;

        final IdList signal = new IdList(ids);
        org.greenrobot.eventbus.EventBus.getDefault().post(signal);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expenses_feed, menu);
        return true;
    }

    @Subscribe
    public void onDateChangeEvent(TimeRange signal) {
        this.startDate = signal.getStart();
        this.endDate = signal.getEnd();
    }

    @Override
    protected void onDestroy() {
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_download) {
            exportToExcel();

            return true;
        }
        else if (id == R.id.action_filter) {
            // Passes the current selection, which may be null, to the dialog.
            FilterExpensesDialog.newInstance(selectedIds).show(getSupportFragmentManager(), "FilterExpensesDialogFragment");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop limits event delivery, including
        // onDateChangeEvent, to the started period.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
