/*
 * Shows one stored expense read-only. onCreate reads a local id from the launching intent's
 * extras, looks up the matching ExpenseRecord2 in Realm and fills the bound fields through
 * bindExpenseData. When the extras, the id or the record is missing, it opens the expenses feed
 * instead. The Realm instance opened for the lookup stays open while the record is shown and is
 * closed in onDestroy.
 */
package es.fenvedor.intratimeroute.features.expense.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.google.firebase.analytics.FirebaseAnalytics;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.features.expense.feed.ExpensesFeedActivity;
import es.fenvedor.intratimeroute.util.FormatUtils;

import io.realm.Realm;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the details of a stored expense record in Realm DB
 */
public class ExpenseDetailActivity extends AppCompatActivity {
    private Realm realm;
    private FirebaseAnalytics analytics;
    private Locale locale;

    @BindView(R.id.dateET)
    TextInputEditText dateET;

    @BindView(R.id.amountET)
    TextInputEditText amountET;

    @BindView(R.id.conceptET)
    TextInputEditText conceptET;

    @BindView(R.id.projectET)
    TextInputEditText projectET;

    @BindView(R.id.commentET)
    TextInputEditText commentET;

    @BindView(R.id.picBtn)
    ImageView picBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_detail);
        // Must follow setContentView so the annotated fields find their views; bindExpenseData
        // relies on them.
        ButterKnife.bind(this);

        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            String expenseRecordLocalId = b.getString("EXPENSE_RECORD_TAG_LOCAL_ID");
            if (!TextUtils.isEmpty(expenseRecordLocalId)) {
                // realm is only assigned on this path, which is why onDestroy checks it for null.
                realm = Realm.getDefaultInstance();
                ExpenseRecord2 mExpenseRecord =
                        realm.where(ExpenseRecord2.class)
                                .equalTo("localId", expenseRecordLocalId)
                                .findFirst();
                if (mExpenseRecord != null) {
                    // API 24 and later expose a locale list, so its first entry is used; older
                    // versions read the single configuration locale.
                    locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
                    bindExpenseData(mExpenseRecord);
                    // Returning here skips the fallback below; every other path ends in the feed.
                    return;
                }
            }
        }
        openExpensesFeed();
    }

    private void bindExpenseData(final ExpenseRecord2 mExpenseRecord) {
        final Date date = mExpenseRecord.getDate();
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // When the record has no date, the date field is left untouched.
            final String formatedDate = FormatUtils.formatLongDate(calendar, locale);

            dateET.setText(formatedDate);
        }

        // An empty amount string shows a dash; otherwise the numeric value is formatted through
        // FormatUtils.
        if (TextUtils.isEmpty(mExpenseRecord.getAmount())) {
            amountET.setText("-");
        } else {
            amountET.setText(FormatUtils.formatAmount(mExpenseRecord.getAmountValue()));
        }

        conceptET.setText(mExpenseRecord.getExpenseName());
        projectET.setText(mExpenseRecord.getProjectName());
        commentET.setText(mExpenseRecord.getComments());

        // The photo is loaded from the local file path only when one was stored; otherwise picBtn
        // is left unchanged.
        if (!TextUtils.isEmpty(mExpenseRecord.getPicPath())) {
            Picasso.with(this)
                    .load(new File(mExpenseRecord.getPicPath()))
                    .into(picBtn);
        }
    }

    private void openExpensesFeed() {
        Intent intent = new Intent(this, ExpensesFeedActivity.class);
        // With CLEAR_TOP, an existing feed instance in the task is brought forward and the
        // activities above it are finished, instead of a new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
