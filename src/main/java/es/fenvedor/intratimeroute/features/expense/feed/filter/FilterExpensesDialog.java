package es.fenvedor.intratimeroute.features.expense.feed.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v7.app.b_2;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ai;
import android.view.View;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ExpenseRecord;

import io.realm.ab;
import io.realm.ae;
import io.realm.ao;
import io.realm.ar;

import java.util.ArrayList;

/**
 * Lets the user toggle expense concepts to filter by and returns the chosen ids through
 * FilterListener when OK is pressed.
 */
public class FilterExpensesDialog extends h implements ConceptFilterAdapter.ConceptSelectListener {

    private View progressView;
    private View formView;
    private RecyclerView recyclerView;
    private ab realm;
    private FilterListener listener;
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    public static FilterExpensesDialog newInstance(final ArrayList<Integer> selectedIds) {
        final FilterExpensesDialog dialog = new FilterExpensesDialog();
        // Arguments are only set for a non-empty selection; otherwise an empty list is created on
        // startup.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            final Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("SELECTED_EXPENSES_CONCEPTS_FILTER", selectedIds);
            dialog.g(bundle);
        }
        return dialog;
    }

    private void setupConceptList() {
        final ao<ExpenseRecord> conceptRecords = realm
                .a(ExpenseRecord.class)
                .c("reason", ar.ASCENDING)
                .c();
        // The loading view stays until the asynchronous query first delivers results and the
        // fragment is still attached.
        conceptRecords.a(new ae<ao<ExpenseRecord>>() {
            @Override
            public void a(final ao<ExpenseRecord> element) {
                if (isViewReady()) {
                    setLoading(false);
                }
            }
        });
        if (n() != null) {
            final ConceptFilterAdapter adapter = new ConceptFilterAdapter(n(), this, conceptRecords, true, selectedIds);
            // 1 = vertical orientation
            recyclerView.a(new ai(n(), 1));
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(n(), 1, false));
        }
    }

    private void setLoading(final boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        formView.setVisibility(!loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void B() {
        // Releases the database instance opened when the dialog was created.
        super.B();
        if (realm != null)
            realm.close();
    }

    @Override
    public void a(final Context context) {
        super.a(context);
        try {
            // The host context must implement FilterListener; any other host fails fast on attach.
            listener = (FilterListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FilterExpensesDialogListener");
        }
    }

    @Override
    public void a(final Bundle savedInstanceState) {
        super.a(savedInstanceState);

        final Bundle args = k();
        // Replaces the field's initial list, so the adapter must be built after this, as it is in
        // setupConceptList.
        selectedIds = args != null && args.containsKey("SELECTED_EXPENSES_CONCEPTS_FILTER")
                ? args.getIntegerArrayList("SELECTED_EXPENSES_CONCEPTS_FILTER")
                : new ArrayList<Integer>();
    }

    @Override
    public void onConceptSelected(final Integer id) {
        // Toggles membership; remove(Object) is used because id is an Integer, not an index.
        if (selectedIds.contains(id))
            selectedIds.remove(id);
        else
            selectedIds.add(id);
    }

    public boolean isViewReady() {
        return n() != null && t();
    }

    @Override
    public Dialog c(final Bundle savedInstanceState) {
        b_(true);
        // Opened here and closed on destroy; the concept query in setupConceptList depends on it.
        realm = ab.n();
        final b_2.a_2 builder = new b_2.a_2(o());
        builder.a(R.string.ok_dialog, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Passes the live list, not a copy, to the listener.
                listener.onFiltersApplied(selectedIds);
            }
        }).b(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                try {
                    b();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final View view = o().getLayoutInflater().inflate(R.layout.dialog_filter_expenses, null);
        progressView = view.findViewById(R.id.progressView);
        formView = view.findViewById(R.id.formView);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        builder.b(view);
        return builder.b();
    }

    @Override
    public void g() {
        super.g();
        // Runs once the dialog is shown, after its views exist, so the list and loading views are
        // non-null.
        setupConceptList();
    }

    public interface FilterListener {
        void onFiltersApplied(final ArrayList<Integer> selectedIds);
    }
}
