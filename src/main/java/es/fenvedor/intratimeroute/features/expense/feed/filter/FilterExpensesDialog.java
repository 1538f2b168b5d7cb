/*
 * Lets the user pick expense concepts to filter by, in a cancellable dialog. onCreate builds the
 * fragment's own list of selected ids from its arguments. onCreateDialog opens a Realm and
 * inflates the view, and onStart then builds the concept list from an async query. The list of ids
 * is shared with the adapter, so each tap toggles an id here and the adapter shows it as checked
 * on the next bind. OK hands the list to the host activity, which must implement FilterListener,
 * and the Realm is closed in onDestroy.
 */
package es.fenvedor.intratimeroute.features.expense.feed.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ExpenseRecord;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class FilterExpensesDialog extends DialogFragment implements ConceptFilterAdapter.ConceptSelectListener {

    private View progressView;
    private View formView;
    private RecyclerView recyclerView;
    private Realm realm;
    private FilterListener listener;
    /**
     * onCreate replaces this value; that instance is then shared with the adapter.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    /**
     * A null or empty list sets no arguments, and onCreate then starts from an empty list in both
     * cases.
     */
    public static FilterExpensesDialog newInstance(final ArrayList<Integer> selectedIds) {
        final FilterExpensesDialog dialog = new FilterExpensesDialog();
        if (selectedIds != null && !selectedIds.isEmpty()) {
            final Bundle bundle = new Bundle();
            // The key must match the one read back in onCreate.
            bundle.putIntegerArrayList("SELECTED_EXPENSES_CONCEPTS_FILTER", selectedIds);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    private void setupConceptList() {
        // onStart runs this again after every stop; the list is live, so it is set up once.
        if (recyclerView.getAdapter() != null) {
            // This guard also means that if no context was available earlier, no adapter was set,
            // so the next onStart tries again.
            return;
        }
        // findAllAsync returns at once with results that are not yet loaded; the change listener
        // below fires when they arrive and on later changes.
        final RealmResults<ExpenseRecord> conceptRecords = realm
                .where(ExpenseRecord.class)
                .sort("reason", Sort.ASCENDING)
                .findAllAsync();
        conceptRecords.addChangeListener(new RealmChangeListener<RealmResults<ExpenseRecord>>() {
            @Override
            public void onChange(final RealmResults<ExpenseRecord> element) {
                // The callback can arrive after the fragment is detached, so views are only
                // touched while it is still added with a context.
                if (isViewReady()) {
                    setLoading(false);
                }
            }
        });
        if (getContext() != null) {
            final ConceptFilterAdapter adapter = new ConceptFilterAdapter(getContext(), this, conceptRecords, true, selectedIds);
            // 1 = vertical orientation
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }

    private void setLoading(final boolean loading) {
        // Exactly one of the progress view and the form is visible at a time.
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        formView.setVisibility(!loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Realm is only opened in onCreateDialog, so it is null if the dialog was never
        // created.
        if (realm != null)
            realm.close();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host activity is the only way results leave the dialog, so a host that does not
            // implement FilterListener fails here with a clearer message.
            listener = (FilterListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FilterExpensesDialogListener");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        selectedIds = args != null && args.containsKey("SELECTED_EXPENSES_CONCEPTS_FILTER")
                ? args.getIntegerArrayList("SELECTED_EXPENSES_CONCEPTS_FILTER")
                : new ArrayList<Integer>();
        // Toggles then act on a list owned by this fragment rather than on the one taken from the
        // arguments.
        selectedIds = new ArrayList<>(selectedIds);
    }

    @Override
    public void onConceptSelected(final Integer id) {
        // Because id is an Integer, remove(Object) runs and deletes the value, not an index: with
        // [3, 7], a tap on id 3 leaves [7].
        if (selectedIds.contains(id))
            selectedIds.remove(id);
        else
            selectedIds.add(id);
    }

    public boolean isViewReady() {
        // Checks both the context and isAdded so that late async callbacks do nothing once the
        // fragment has left its activity.
        return getContext() != null && isAdded();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        setCancelable(true);
        // Opened here because onCreateDialog runs before onStart, which queries this Realm in
        // setupConceptList.
        realm = Realm.getDefaultInstance();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Passes the fragment's own list, the same one the adapter reads.
                listener.onFiltersApplied(selectedIds);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                try {
                    dismiss();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The root is null because the AlertDialog supplies the parent when setView is used.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_expenses, null);
        progressView = view.findViewById(R.id.progressView);
        formView = view.findViewById(R.id.formView);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the dialog becomes visible; setupConceptList returns early once the
        // adapter exists.
        setupConceptList();
    }

    public interface FilterListener {
        void onFiltersApplied(final ArrayList<Integer> selectedIds);
    }
}
