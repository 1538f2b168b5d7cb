/*
 * Lists expense records from the default Realm whose createDate lies between a start and end date,
 * optionally limited to a set of concept ids, with their summed amount in a header row.
 * onCreateView opens Realm, sets today as the range and runs the first query. Date picks and
 * concept filters arrive as EventBus events, received only between onStart and onStop, and each
 * one reruns the query. Queries run asynchronously; a change listener sums the amounts, switches
 * between list and empty view and pushes results into the adapter. onDestroyView unbinds the
 * views, drops listeners and closes Realm.
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.features.expense.detail.ExpenseDetailActivity;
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
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ExpensesFeedFragment
        extends com.hannesdorfmann.mosby3.mvp.MvpFragment<ExpensesFeedView, ExpensesFeedPresenter>
        implements DatePickerDialog.OnDateSetListener, ExpensesFeedAdapter.ExpenseClickListener, ExpensesFeedView {

    @BindView(R.id.editTextStartDate)
    EditText editTextStartDate;

    @BindView(R.id.editTextEndDate)
    EditText editTextEndDate;

    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.emptyView)
    TextView emptyView;

    Unbinder unbinder;

    // 0 = start date picker open, 1 = end date picker open
    private int pickedField;
    /**
     * Start of the chosen first day and end of the chosen last day; they bound both the query and
     * the two date pickers.
     */
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Opened in onCreateView and closed in onDestroyView, so each view has its own instance.
     */
    private Realm realm;
    private RealmResults<ExpenseRecord2> expenses;
    /**
     * null means no concept filter.
     */
    private ArrayList<Integer> conceptIds;
    private FloatingActionButton fab;
    private ExpensesFeedAdapter adapter;
    /**
     * Formatted sum of the last non-empty result; handed to the adapter as its header text.
     */
    private String total;
    private Locale locale;

    public ExpensesFeedFragment() {
    }

    public static ExpensesFeedFragment newInstance() {
        ExpensesFeedFragment fragment = new ExpensesFeedFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        realm = Realm.getDefaultInstance();

        View v = inflater.inflate(R.layout.fragment_expenses_feed, container, false);

        if (getActivity() != null) {

            // The button belongs to the activity layout, so it is null when the fragment has no
            // activity yet.
            fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        }
        // Binding must come before loadDefaultDates, whose label update writes to the bound text
        // fields.
        unbinder = ButterKnife.bind(this, v);

        // The locale must be set before loadDefaultDates, because updateDateLabels does nothing
        // while it is null.
        locale = getResources().getConfiguration().locale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        }

        // Dates first: reloadExpenses reads startDate and endDate.
        loadDefaultDates();
        reloadExpenses();

        return v;
    }

    @Override
    public ExpensesFeedPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // pickedField, set when a date field was tapped, decides which bound changes; the other
        // bound is kept. Start snaps to start of day and end to end of day, so picking the same
        // date for both covers that whole day.
        if (pickedField == 0) {
            startDate = FormatUtils.getStartOfDay(year, monthOfYear, dayOfMonth);
        } else {
            endDate = FormatUtils.getEndOfDay(year, monthOfYear, dayOfMonth);
        }

        TimeRange timeRange = new TimeRange(startDate, endDate);
        // No reload happens here; the posted range comes back to this fragment through
        // onDateChangeEvent, which updates the labels and reruns the query.
        EventBus.getDefault().post(timeRange);
    }

    @Override
    public void onExpenseClicked(String localId) {
        Intent intent = new Intent(getContext(), ExpenseDetailActivity.class);
        intent.putExtra("EXPENSE_RECORD_TAG_LOCAL_ID", localId);
        startActivity(intent);
    }

    public void showList() {
        // Bound views are null after onDestroyView unbinds them, so late calls do nothing.
        if (emptyView == null || list == null) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }

    public ExpensesFeedPresenter newPresenter() {
        return new ExpensesFeedPresenter();
    }

    public void showEmptyView() {
        if (emptyView == null || list == null) {
            return;
        }

        list.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The scroll listener may have hidden the button, and an empty list cannot be scrolled to
        // bring it back.
        if (fab != null) {
            fab.show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && fab != null && !fab.isShown()) {
            fab.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the fragment is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The adapter belongs to this view's list; a new view gets a new one.
        adapter = null;
        // Listeners are removed before the Realm that owns the results is closed.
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

        updateDateLabels(startDate, endDate);
        reloadExpenses();
    }

    @Subscribe
    public void onFilterExpensesEvent(IdList conceptIdList) {
        conceptIds = conceptIdList.getIds();
        // An empty id list is stored as null, so both mean no filter.
        conceptIds = conceptIds == null || conceptIds.isEmpty() ? null : conceptIds;
        reloadExpenses();
    }

    @OnClick({R.id.editTextStartDate, R.id.editTextEndDate})
    public void onViewClicked(View view) {
        DatePickerDialog dpd = null;
        switch (view.getId()) {
            case R.id.editTextStartDate:
                pickedField = 0;
                // Each dialog opens on the current bound, and the other bound limits it: the start
                // cannot be after endDate and the end cannot be before startDate.
                dpd = DatePickerDialog.newInstance(
                        this,
                        startDate.get(Calendar.YEAR),
                        startDate.get(Calendar.MONTH),
                        startDate.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setMaxDate(endDate);
                break;
            case R.id.editTextEndDate:
                pickedField = 1;
                dpd = DatePickerDialog.newInstance(
                        this,
                        endDate.get(Calendar.YEAR),
                        endDate.get(Calendar.MONTH),
                        endDate.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setMinDate(startDate);
                break;
        }
        if (dpd != null) {
            dpd.dismissOnPause(true);
            dpd.setAccentColor(getResources().getColor(R.color.mdtp_accent_color_overwrite));
            if (getActivity() != null) {
                // Skipped when the fragment is detached, so the tap then opens nothing.
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        }
    }

    private void updateDateLabels(Calendar startDate, Calendar endDate) {
        if (editTextStartDate == null || editTextEndDate == null || locale == null) {
            return;
        }
        editTextStartDate.setText(FormatUtils.formatDate(startDate, locale));
        editTextEndDate.setText(FormatUtils.formatDate(endDate, locale));
    }

    /**
     * The default range is all of today.
     */
    private void loadDefaultDates() {
        startDate = FormatUtils.getStartOfToday();
        endDate = FormatUtils.getEndOfToday();

        updateDateLabels(startDate, endDate);
    }

    /**
     * Each call builds a new result set; the previous one loses its change listeners first.
     */
    private void reloadExpenses() {
        // Records whose createDate falls between the two bounds.
        RealmQuery<ExpenseRecord2> query =
                realm.where(ExpenseRecord2.class)
                        .between("createDate", startDate.getTime(), endDate.getTime());

        if (conceptIds != null && !conceptIds.isEmpty()) {
            // Keeps records whose linked concept's id is one of the chosen ids.
            query.in("concept.id", conceptIds.toArray(new Integer[conceptIds.size()]));
        }
        if (expenses != null) {
            expenses.removeAllChangeListeners();
        }
        // findAllAsync returns at once with results not yet loaded; the rows arrive through the
        // change listener attached below.
        expenses = query.sort("createDate", Sort.DESCENDING).findAllAsync();

        if (getContext() != null) {
            // Only the first reload on a view creates the adapter and adds the decoration and
            // scroll listener; later reloads only swap data, so decorations do not stack.
            // onDestroyView clears the adapter, so a new view gets its own setup.
            if (adapter == null) {
                adapter = new ExpensesFeedAdapter(getContext(), expenses, this, total);
                list.setAdapter(adapter);
                list.setHasFixedSize(true);
                list.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        try {
                            if (fab != null) {
                                // Scrolling down hides the button and scrolling up shows it; dy of
                                // 0 leaves it as is.
                                if (dy > 0) {
                                    fab.hide();
                                } else if (dy < 0) {
                                    fab.show();
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            } else {
                adapter.updateData(expenses, total);
            }
        }

        // Fires when the async query finishes and again whenever matching records change.
        expenses.addChangeListener(new RealmChangeListener<RealmResults<ExpenseRecord2>>() {
            @Override
            public void onChange(RealmResults<ExpenseRecord2> expenses) {
                // An empty result shows the empty view and leaves the adapter and total unchanged.
                if (expenses.size() > 0) {
                    showList();
                    // Amounts are summed as BigDecimal, e.g. 12.50 and 7.25 give 19.75, and only
                    // then formatted for the header.
                    BigDecimal amount = new BigDecimal(0);
                    for (ExpenseRecord2 e : expenses) {
                        amount = amount.add(e.getAmountValue());
                    }

                    total = FormatUtils.formatAmount(amount);
                    // adapter is null after onDestroyView, so a late result does not touch a
                    // discarded list.
                    if (adapter != null) {
                        adapter.updateData(expenses, total);
                    }
                } else {
                    showEmptyView();
                }
            }
        });
    }
}
