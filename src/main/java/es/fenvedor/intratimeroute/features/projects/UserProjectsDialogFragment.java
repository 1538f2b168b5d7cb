/*
 * Dialog for choosing one project from a searchable list. onCreateDialog opens its own Realm and
 * inflates the layout. onStart then builds the list from an asynchronous project query and hides
 * the progress view once results arrive. Typing in the search view refilters through the adapter.
 * A tap passes the project id to the host activity, which must implement
 * UserProjectsDialogListener, and then dismisses the dialog. The Realm is closed in onDestroy.
 */
package es.fenvedor.intratimeroute.features.projects;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.Project;
import es.fenvedor.intratimeroute.model.User;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

/**
 * Dialog to Choose a Project from the List
 */
public class UserProjectsDialogFragment extends DialogFragment implements ProjectsAdapter.ProjectSelectedListener {

    public static UserProjectsDialogFragment newInstance() {
        return new UserProjectsDialogFragment();
    }

    /**
     * Opened in onCreateDialog and closed in onDestroy; the adapter queries it while filtering.
     */
    private Realm realm;
    private User user;
    private UserProjectsDialogListener listener;
    private RecyclerView recyclerView;
    private ProjectsAdapter adapter;

    private View progressView;
    private View formView;
    private SearchView searchView;


    private void setupList() {
        // onStart runs this again after every stop; the list is live, so it is set up once.
        if (this.adapter != null) {
            return;
        }
        // Without a stored user no query runs and no adapter is set.
        if (this.user != null) {
            RealmQuery query = realm.where(Project.class);
            // The async result starts empty and loads in the background; the change listener below
            // fires once it is ready.
            RealmResults<Project> result = query.sort("projectName").findAllAsync();

            result.addChangeListener(new RealmChangeListener<RealmResults<Project>>() {
                @Override
                public void onChange(RealmResults<Project> element) {
                    // The fragment may be detached by the time results arrive, and its views must
                    // not be touched then.
                    if (isReady()) {
                        showProgress(false);
                    }
                }
            });

            // Automatic updates keep the rows in step with later database changes.
            adapter = new ProjectsAdapter(this, result, true, realm);

            Context context = getContext();
            // Without a context the adapter is created but never attached, and a later onStart
            // returns early because the adapter already exists.
            if (context != null) {
                recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }

            if (this.searchView != null) {
                final UserProjectsDialogFragment self = this;
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit to the search view's default handling,
                        // since filtering already happens on every change.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        filterProjects(newText);
                        return true;
                    }
                });

                searchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on the collapsed search view expands it for typing.
                        self.searchView.setIconified(false);
                    }
                });
            }
        }
    }

    private void filterProjects(String filter) {
        // Goes through ProjectFilter, which asks the adapter to run a new query.
        adapter.getFilter().filter(filter);
    }

    private void showProgress(boolean showProgress) {
        // Only one of the two views is shown at a time. Both come from the layout inflated in
        // onCreateDialog.
        progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        formView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.realm != null) {
            this.realm.close();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is the only listener. Attaching to an activity that does not
            // implement it fails at once, with a clearer message.
            this.listener = (UserProjectsDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UserProjectsDialogListener");
        }
    }

    @Override
    public void onProjectSelected(Integer id) {
        // The host is notified before dismissal. If dismiss fails, for example after the state was
        // saved, the exception is printed instead of crashing.
        this.listener.onProjectChosen(id);
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        return (getContext() != null && isAdded());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setCancelable(true);
        // Opened here because onCreateDialog runs before onStart, and setupList in onStart needs
        // both this Realm and the views found below.
        this.realm = Realm.getDefaultInstance();

        this.user = this.realm.where(User.class).findFirst();

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_user_projects, null);
        this.progressView = view.findViewById(R.id.progressView);
        this.formView = view.findViewById(R.id.formView);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.list);
        this.searchView = (SearchView) view.findViewById(R.id.searchView);

        builder.setView(view);
        return builder.create();
    }


    public interface UserProjectsDialogListener {
        void onProjectChosen(Integer id);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setupList();
    }
}
