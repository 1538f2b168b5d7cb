package es.fenvedor.intratimeroute.features.expenses;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ExpenseRecord;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Lets the user search and pick an expense concept and passes its id to the host activity.
 */
public class UserExpensesDialogFragment extends DialogFragment implements ConceptAdapter.OnConceptSelectedListener {

    private User profile;

    private View progressView, formView;
    private RecyclerView list;
    private Realm realm;
    private SearchView searchView;
    private ConceptAdapter adapter;

    public interface UserExpensesDialogListener {

        void onConceptPicked(Integer userId);
    }
    private UserExpensesDialogListener listener;

    public static UserExpensesDialogFragment newInstance() {
        return new UserExpensesDialogFragment();
    }

    private void setupViews() {

        // Without a stored User the list has no adapter, so a search then would fail on a null
        // adapter.
        if (profile != null) {

            RealmResults<ExpenseRecord> data = realm.where(ExpenseRecord.class).c("reason", Sort.ASCENDING).c();
            data.a(new RealmChangeListener<RealmResults<ExpenseRecord>>() {

                @Override
                public void onChange(RealmResults<ExpenseRecord> expenses) {

                    // The change listener can fire after detach; the readiness check avoids
                    // touching views then.
                    if (isReady()) UserExpensesDialogFragment.this.showProgress(false);
                }
            });

            if(n() != null) {

                adapter = new ConceptAdapter(n(), UserExpensesDialogFragment.this, data, true, realm);
                list.a(new DividerItemDecoration(n(), LinearLayoutManager.VERTICAL));
                list.setAdapter(adapter);
                list.setLayoutManager(new LinearLayoutManager(n(), LinearLayoutManager.VERTICAL, false));
            }
        }

        if (searchView != null) {

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean b(String query) {

                    // Each submitted query runs a new query through the adapter filter.
                    filterConcepts(query);
                    return true;
                }

                @Override
                public boolean a(String query) {

                    return false;
                }
            });

            searchView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    searchView.setIconified(false);
                }
            });
        }
    }

    private void filterConcepts(String query) {

        adapter.getFilter().filter(query);
    }

    private void showProgress(final boolean show) {

        if (show) {

            progressView.setVisibility(View.VISIBLE);
            formView.setVisibility(View.GONE);

        } else {

            progressView.setVisibility(View.GONE);
            formView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void B() {

        super.B();
        // The Realm is opened in onCreateDialog and closed here, so the adapter and its results
        // are not used after this.
        if (realm != null) realm.close();    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {
            // The host activity must implement the listener, or attaching fails at once.
            listener = (UserExpensesDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UserExpensesDialogListener");
        }
    }

    @Override
    public void onConceptSelected(Integer conceptId) {

        listener.onConceptPicked(conceptId);
        try {
            // The dialog is closed after the host is told; an error on closing is logged and
            // ignored.
            b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {

        return (n() != null) && t();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog can be cancelled.
        b_(true);

        realm = Realm.getDefaultInstance();
        // Takes the first User stored, or null if there is none.
        profile = realm.where(User.class).d();

        AlertDialog.Builder builder = new AlertDialog.Builder(o());
        View view = o().getLayoutInflater().inflate(R.layout.dialog_user_expenses, null);

        progressView = view.findViewById(R.id.progressView);
        formView = view.findViewById(R.id.formView);

        list = (RecyclerView) view.findViewById(R.id.list);
        searchView = (SearchView) view.findViewById(R.id.searchView);

        builder.b(view);
        return builder.b();
    }

    @Override
    public void g() {

        super.g();
        // Views are wired only after the dialog's views exist.
        setupViews();
    }
}
