/*
 * Shows a per-concept expense summary for a chosen date range and an optional set of concept ids.
 * It reads ExpenseRecord2 rows from Realm. Changes to the range or the filter arrive as EventBus
 * events while the fragment is started, and each one triggers loadExpenses. That method swaps in a
 * new async query whose change listener sums the results, groups them by concept name into
 * AmountEntry rows with percentages, and hands them to SummaryAdapter, or shows the empty view
 * instead. The Realm instance and view bindings live from onCreateView to onDestroyView. Picking a
 * date does not reload directly; it posts a TimeRange that this fragment itself receives.
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.model.detail.AmountEntry;
import es.fenvedor.intratimeroute.params.IdList;
import es.fenvedor.intratimeroute.params.TimeRange;
import es.fenvedor.intratimeroute.util.FormatUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

public class SummaryFragment extends com.hannesdorfmann.mosby3.mvp.MvpFragment
        implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener, SummaryView {

    // 0 while picking the start date, 1 while picking the end date
    private int dateTarget;

    @BindView(R.id.editTextStartDate)
    EditText editTextStartDate;

    @BindView(R.id.editTextEndDate)
    EditText editTextEndDate;

    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.emptyView)
    TextView emptyView;

    private Unbinder unbinder;
    private FloatingActionButton fab;

    /**
     * The range is inclusive at both ends, which is why the defaults and picks come from
     * start-of-day and end-of-day helpers.
     */
    private Calendar startDate;
    private Calendar endDate;
    /**
     * A null value means no concept filter. The event handler turns an empty list into null.
     */
    private ArrayList<Integer> conceptIds;

    private Realm realm;
    private Locale locale;
    private SummaryAdapter adapter;
    /**
     * The current live query. Its listener is removed before it is replaced or the view goes away,
     * so a stale query cannot overwrite the list.
     */
    private RealmResults<ExpenseRecord2> expenses;

    /**
     * Sums every record's amount. An empty result gives zero, which buildItems guards against
     * before dividing.
     */
    private BigDecimal totalAmount(RealmResults<ExpenseRecord2> results) {
        BigDecimal total = new BigDecimal(0);
        for (ExpenseRecord2 expense : results) {
            total = total.add(expense.getAmountValue());
        }
        return total;
    }

    /**
     * Walks the distinct concept names and builds one entry per case-insensitive name. Each entry
     * carries its amount and its share of total.
     */
    private ArrayList<AmountEntry> buildItems(RealmResults<ExpenseRecord2> results,
                                              RealmResults<ExpenseRecord2> concepts, BigDecimal total) {
        ArrayList<AmountEntry> list = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        for (ExpenseRecord2 expense : concepts) {
            String concept = expense.getExpenseName();
            // distinct() tells names apart by case; a name already summed under another case
            // is skipped.
            if (concept != null && !listed.add(concept.toLowerCase())) continue;
            // The sum uses a case-insensitive match, so "Food" and "food" are added together under
            // whichever spelling comes first in the sorted order.
            BigDecimal amount = totalAmount(results.where().equalTo("conceptName", concept, io.realm.Case.INSENSITIVE)
                    .findAll());
            String amountText = FormatUtils.formatAmount(amount);
            BigDecimal percent;
            // If every amount is zero, the total is zero and dividing would throw, so each share
            // falls back to 0.
            if (total.compareTo(BigDecimal.ZERO) != 0) {
                // Shares are rounded half-up to two decimals. For example, 1.00 of 3.00 gives
                // 100.00 / 3.00 = 33.33.
                percent = amount.multiply(new BigDecimal(100)).divide(total, 2, BigDecimal.ROUND_HALF_UP);
            } else {
                percent = new BigDecimal(0);
            }
            String percentText = FormatUtils.formatPercent(percent);
            list.add(new AmountEntry(concept, amountText, percentText, percent));
        }
        return list;
    }

    /**
     * Skips the update when the fragment is detached, because the adapter needs a Context.
     */
    private void showSummary(ArrayList<AmountEntry> list, String totalAmount) {
        if (getContext() == null) {
            return;
        }

        // The adapter, decoration and scroll listener are attached once per view. Doing it again
        // would stack duplicate dividers and listeners.
        if (adapter == null) {
            adapter = new SummaryAdapter(getContext(), list, totalAmount);
            this.list.setAdapter(adapter);
            this.list.setHasFixedSize(false);
            this.list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            // Scrolling down (dy > 0) hides the activity's floating button, and scrolling up shows
            // it again.
            this.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        if (fab != null) {
                            if (dy > 0) {
                                fab.hide();
                            } else if (dy < 0) {
                                fab.show();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            adapter.updateData(list, totalAmount);
        }
    }

    /**
     * The view can be gone when an event arrives, and locale is set only in onCreateView.
     */
    private void showDates(Calendar start, Calendar end) {
        if (editTextStartDate == null || editTextEndDate == null || locale == null) {
            return;
        }
        editTextStartDate.setText(FormatUtils.formatDate(start, locale));
        editTextEndDate.setText(FormatUtils.formatDate(end, locale));
    }

    /**
     * The default range is today, from its first moment to its last.
     */
    private void initDefaultDates() {
        startDate = FormatUtils.getStartOfToday();
        endDate = FormatUtils.getEndOfToday();
        showDates(startDate, endDate);
    }

    /**
     * Must run after startDate and endDate are set, because the query reads both.
     */
    private void loadExpenses() {
        RealmQuery query = realm
                .where(ExpenseRecord2.class)
                .between("createDate", startDate.getTime(), endDate.getTime());
        // An array is needed because the query's in() takes an array, not a list.
        if (conceptIds != null && !conceptIds.isEmpty()) {
            Integer[] filters = new Integer[conceptIds.size()];
            query.in("concept.id", conceptIds.toArray(filters));
        }
        if (expenses != null) {
            expenses.removeAllChangeListeners();
        }
        // The async query returns at once. The listener added next fires when the data loads and
        // again on every later change to matching records.
        expenses = query.sort("createDate", Sort.DESCENDING).findAllAsync();
        fetchSummary();
    }

    private void fetchSummary() {
        expenses.addChangeListener(new RealmChangeListener<RealmResults<ExpenseRecord2>>() {
            @Override
            public void onChange(RealmResults<ExpenseRecord2> results) {
                // An empty range or filter shows the empty view instead of a chart whose total is
                // zero.
                if (results.size() > 0) {
                    showList();
                    BigDecimal total = totalAmount(results);
                    // Names come back sorted and distinct by case, and buildItems then merges the
                    // case variants.
                    RealmResults<ExpenseRecord2> concepts = results.where().distinct("conceptName").sort("conceptName");
                    ArrayList<AmountEntry> items = buildItems(results, concepts, total);
                    showSummary(items, FormatUtils.formatAmount(total));
                } else {
                    showEmptyView();
                }
            }
        });
    }

    public static SummaryFragment newInstance() {
        return new SummaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Opened here and closed in onDestroyView, so queries are valid only while the view
        // exists.
        realm = Realm.getDefaultInstance();
        View view = inflater.inflate(R.layout.fragment_expenses_feed_summary, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getActivity() != null) {
            fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        }
        // From Android N on, the configuration holds a locale list, and the first entry is the
        // primary one. Older versions only have the single locale field.
        locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getResources().getConfiguration().getLocales().get(0)
                : getResources().getConfiguration().locale;
        initDefaultDates();
        loadExpenses();
        return view;
    }

    @Override
    public com.hannesdorfmann.mosby3.mvp.MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * dateTarget, set by onViewClicked, picks which end of the range changes. The other end keeps
     * its current value.
     */
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (dateTarget == 0) {
            startDate = FormatUtils.getStartOfDay(year, monthOfYear, dayOfMonth);
        } else {
            endDate = FormatUtils.getEndOfDay(year, monthOfYear, dayOfMonth);
        }
        TimeRange timeRange = new TimeRange(startDate, endDate);
        // The new range is posted rather than applied here. onDateChangeEvent receives it while
        // the fragment is registered and then updates the fields and reloads.
        org.greenrobot.eventbus.EventBus.getDefault().post(timeRange);
    }

    public void showList() {
        if (emptyView != null && list != null) {
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }

    public SummaryPresenter newPresenter() {
        return new SummaryPresenter();
    }

    public void showEmptyView() {
        if (emptyView != null && list != null) {
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (fab != null) {
                fab.show();
            }
        }
    }

    /**
     * Called when the page becomes visible. It shows the floating button again, since scrolling
     * may have hidden it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (fab != null && !fab.isShown()) {
                fab.show();
            }
        }
    }

    /**
     * The fragment receives TimeRange and IdList events only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Listeners come off the query before the Realm closes, so no callback touches the released
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The adapter belongs to this view's list; a new view gets a new one.
        adapter = null;
        if (expenses != null) {
            expenses.removeAllChangeListeners();
        }
        if (realm != null) {
            realm.close();
        }
    }

    @Subscribe
    public void onDateChangeEvent(TimeRange timeRange) {
        startDate = timeRange.getStart();
        endDate = timeRange.getEnd();
        showDates(startDate, endDate);
        loadExpenses();
    }

    /**
     * Any filter change reloads with the current date range.
     */
    @Subscribe
    public void onFilterExpensesEvent(IdList idList) {
        conceptIds = idList.getIds() != null && !idList.getIds().isEmpty()
                ? idList.getIds() : null;
        loadExpenses();
    }

    /**
     * The start picker cannot go past endDate, and the end picker cannot go before startDate, so
     * picks keep start at or before end.
     */
    @OnClick({R.id.editTextStartDate, R.id.editTextEndDate})
    public void onViewClicked(View view) {
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog;
        switch (view.getId()) {
            case R.id.editTextStartDate:
                dateTarget = 0;
                datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(this,
                        startDate.get(Calendar.YEAR),
                        startDate.get(Calendar.MONTH),
                        startDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setMaxDate(endDate);
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.mdtp_accent_color_overwrite));
                if (getActivity() != null) {
                    datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
                }
                break;
            case R.id.editTextEndDate:
                dateTarget = 1;
                datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(this,
                        endDate.get(Calendar.YEAR),
                        endDate.get(Calendar.MONTH),
                        endDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setMinDate(startDate);
                datePickerDialog.dismissOnPause(true);
                datePickerDialog.setAccentColor(getResources().getColor(R.color.mdtp_accent_color_overwrite));
                if (getActivity() != null) {
                    datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
                }
                break;
        }
    }

}
