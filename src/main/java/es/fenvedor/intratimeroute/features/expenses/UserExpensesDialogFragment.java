/*
 * Dialog that lists expense concepts from Realm with a search box and passes the chosen concept's
 * id to the host activity. The host must implement UserExpensesDialogListener, which is checked in
 * onAttach. onCreateDialog opens its own Realm, reads the first stored User and inflates the
 * views. onStart then wires the adapter and search listeners, and onDestroy closes the Realm.
 * Typing filters the list through ConceptAdapter's Filter, and tapping a row calls the host and
 * dismisses the dialog.
 */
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

public class UserExpensesDialogFragment extends DialogFragment implements ConceptAdapter.OnConceptSelectedListener {

    /**
     * Used only as a presence check: with no User stored, no list is built.
     */
    private User profile;

    private View progressView, formView;
    private RecyclerView list;
    private Realm realm;
    private SearchView searchView;
    private ConceptAdapter adapter;

    public interface UserExpensesDialogListener {

        void onConceptPicked(Integer userId);
    }
    /**
     * Set in onAttach from the host context.
     */
    private UserExpensesDialogListener listener;

    public static UserExpensesDialogFragment newInstance() {
        return new UserExpensesDialogFragment();
    }

    private void setupViews() {

        // onStart runs this again after every stop; the list is live, so it is set up once.
        if (adapter != null) return;

        // Without a stored User the list has no adapter, so searches skip filtering a null
        // adapter.
        if (profile != null) {

            // findAllAsync returns at once with empty results that fill in later; the change
            // listener fires once they load and again on every later change.
            RealmResults<ExpenseRecord> data = realm.where(ExpenseRecord.class).sort("reason", Sort.ASCENDING).findAllAsync();
            data.addChangeListener(new RealmChangeListener<RealmResults<ExpenseRecord>>() {

                @Override
                public void onChange(RealmResults<ExpenseRecord> expenses) {

                    // isReady stops a late callback from touching views after the fragment has
                    // been detached.
                    if (isReady()) UserExpensesDialogFragment.this.showProgress(false);
                }
            });

            // If the context is missing, adapter stays null and the early return above does not
            // fire, so the next onStart tries again.
            if(getContext() != null) {

                adapter = new ConceptAdapter(getContext(), UserExpensesDialogFragment.this, data, true, realm);
                // This is the support library's DividerItemDecoration, as imported, not the app's
                // own class of the same name.
                list.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
                list.setAdapter(adapter);
                list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        }

        if (searchView != null) {

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String query) {

                    filterConcepts(query);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering already follows each keystroke.
                    return false;
                }
            });

            searchView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Expands the search box on a tap anywhere on the view, not only on its icon.
                    searchView.setIconified(false);
                }
            });
        }
    }

    private void filterConcepts(String query) {

        // adapter is null when no User is stored or no context was available during setup.
        if (adapter == null) return;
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
    public void onDestroy() {

        super.onDestroy();
        // Pairs with getDefaultInstance in onCreateDialog; the adapter's results and queries use
        // this Realm and cannot be read after it closes.
        if (realm != null) realm.close();    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {
            listener = (UserExpensesDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UserExpensesDialogListener");
        }
    }

    @Override
    public void onConceptSelected(Integer conceptId) {

        // The host is called before dismiss. dismiss can throw IllegalStateException once state is
        // saved, and that is caught so the pick still reaches the host.
        listener.onConceptPicked(conceptId);
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {

        return (getContext() != null) && isAdded();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setCancelable(true);

        // The Realm must be open before onStart calls setupViews, and onCreateDialog runs before
        // onStart.
        realm = Realm.getDefaultInstance();
        profile = realm.where(User.class).findFirst();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_user_expenses, null);

        progressView = view.findViewById(R.id.progressView);
        formView = view.findViewById(R.id.formView);

        list = (RecyclerView) view.findViewById(R.id.list);
        searchView = (SearchView) view.findViewById(R.id.searchView);

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {

        super.onStart();
        setupViews();
    }
}
