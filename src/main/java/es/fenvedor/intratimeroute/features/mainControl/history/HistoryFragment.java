/*
 * Lists every stored ActionRecord, newest first, and lets the user narrow the list to a range of
 * days picked with two date dialogs. onCreateView restores the saved picker state, opens a Realm
 * and builds the list. Taps on etStart and etEnd open a DatePickerDialog whose result comes back
 * through onDateSet, and pickerTarget decides whether that result fills the start field or the end
 * field. The search button filters the full results by createDate and swaps them into the adapter,
 * and tapping a row opens MapsActivity for that record.
 */
package es.fenvedor.intratimeroute.features.mainControl.history;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.features.widget.DividerItemDecoration;
import es.fenvedor.intratimeroute.features.mainControl.history.map.MapsActivity;
import es.fenvedor.intratimeroute.model.ActionRecord;
import es.fenvedor.intratimeroute.util.FormatUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Calendar;

public class HistoryFragment extends Fragment implements DatePickerDialog.OnDateSetListener, HistoryAdapter.OnRowClickListener {

    @BindView(R.id.datalist)
    RecyclerView mDatalist;
    @BindView(R.id.etStart)
    EditText mEtStart;
    @BindView(R.id.etEnd)
    EditText mEtEnd;

    private Realm realm;
    private HistoryAdapter adapter;
    private RealmResults<ActionRecord> results;

    private Unbinder unbinder;
    private Calendar startDate;
    private Calendar endDate;
    private View rootView;
    /**
     * A value of 0 means the open picker fills the start date, and any other value means the end
     * date; it is set just before a dialog is shown.
     */
    private int pickerTarget;

    private void setupList() {
        // Setup list
        results = realm.where(ActionRecord.class).findAllSorted("createDate", Sort.DESCENDING);

        adapter = new HistoryAdapter(getContext(), results, this);
        mDatalist.setAdapter(adapter);
        mDatalist.setHasFixedSize(true);
        mDatalist.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get a reference to layout
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        // After recreation the open picker still fills the field it was opened for, and the days
        // shown in the fields are the ones searched.
        if (savedInstanceState != null) {
            pickerTarget = savedInstanceState.getInt("pickerTarget");
            startDate = (Calendar) savedInstanceState.getSerializable("startDate");
            endDate = (Calendar) savedInstanceState.getSerializable("endDate");
        }

        ButterKnife.bind(this, rootView);
        realm = Realm.getDefaultInstance();

        // Set up ButterKnife
        unbinder = ButterKnife.bind(this, rootView);

        setupList();


        return rootView;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Calendar.getInstance starts at the current time, so only the date is set here for
        // formatting; the time of day is fixed below according to the target field.
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);

        String date = FormatUtils.formatDate(cal,
                (Build.VERSION.SDK_INT >= 24) ?
                        getResources().getConfiguration().getLocales().get(0) :
                        getResources().getConfiguration().locale);

        // The start is moved to the first second of its day and the end to the last, so a range
        // from 5 March to 5 March matches records created between 00:00:00 and 23:59:59 that day.
        if (pickerTarget == 0) {
            cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            this.startDate = cal;
            mEtStart.setText(date);
        } else {
            cal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
            this.endDate = cal;
            mEtEnd.setText(date);
        }
    }

    @Override
    public void onRowClick(String uuid) {
            // Navigate to Map activity
            Intent i = new Intent(getContext(), MapsActivity.class);
            i.putExtra("ACTION_ID", uuid);
            // With FLAG_ACTIVITY_CLEAR_TOP, if MapsActivity is already in the task, the activities
            // above it are closed rather than another copy being stacked on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (realm != null) realm.close();

        unbinder.unbind();
    }

    @OnClick({R.id.btnSearch, R.id.etEnd, R.id.etStart})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSearch:
                // Validate dates
                if (startDate != null && endDate != null) {
                    // Realm's between includes both bounds, and the query runs on this.results, so
                    // each search filters the full sorted list.
                    RealmResults<ActionRecord> results = this.results.where().between("createDate", startDate.getTime(), endDate.getTime()).findAllSorted("createDate", Sort.DESCENDING);
                    adapter.updateData(results);
                } else {
                    Snackbar.make(rootView, R.string.filter_actions_error, Snackbar.LENGTH_SHORT).show();
                }
                break;

            case R.id.etStart:
                pickerTarget = 0;
                Calendar calendar = Calendar.getInstance();
                // The dialog opens on the start day already chosen, or on today when none has been
                // chosen yet.
                DatePickerDialog dpd = (startDate == null) ? DatePickerDialog.newInstance(HistoryFragment.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)) :
                        DatePickerDialog.newInstance(HistoryFragment.this,
                                startDate.get(Calendar.YEAR),
                                startDate.get(Calendar.MONTH),
                                startDate.get(Calendar.DAY_OF_MONTH));

                // Limit the start date to the selected end date
                if (endDate != null) dpd.setMaxDate(endDate);
                // The fixed tag lets onResume find this dialog again after the fragment is
                // recreated.
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                break;
            case R.id.etEnd:
                // As with the start field, the dialog opens on the chosen end day or on today, and
                // pickerTarget 1 sends its result to the end field.
                pickerTarget = 1;
                calendar = Calendar.getInstance();
                dpd = (endDate == null) ? DatePickerDialog.newInstance(HistoryFragment.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)) :
                        DatePickerDialog.newInstance(HistoryFragment.this,
                                endDate.get(Calendar.YEAR),
                                endDate.get(Calendar.MONTH),
                                endDate.get(Calendar.DAY_OF_MONTH));

                // Limit the end date to the selected start date
                if (startDate != null) dpd.setMinDate(startDate);

                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog that survived recreation would otherwise not deliver its date to this fragment
        // instance, so its listener is set again here.
        DatePickerDialog picker = (DatePickerDialog) getActivity().getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (picker != null) {
            picker.setOnDateSetListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Calendar is Serializable, so both dates fit in the bundle; a date that was never picked
        // is stored as null and comes back as null in onCreateView.
        outState.putInt("pickerTarget", pickerTarget);
        outState.putSerializable("startDate", startDate);
        outState.putSerializable("endDate", endDate);
    }
}
