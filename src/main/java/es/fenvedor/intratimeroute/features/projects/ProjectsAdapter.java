/*
 * RecyclerView adapter over a Realm result of projects that shows each project's name and reports
 * the tapped project's id to a listener. Filtering does not trim the current list. Instead,
 * applyNameFilter runs a fresh query on the given Realm and swaps in its result. getFilter returns
 * a ProjectFilter that calls back into applyNameFilter.
 */
package es.fenvedor.intratimeroute.features.projects;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.Project;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Case;

public class ProjectsAdapter extends RealmRecyclerViewAdapter implements Filterable {

    private final ProjectSelectedListener listener;

    /**
     * Realm that applyNameFilter uses to build new queries; it is supplied and closed by the
     * caller.
     */
    private final Realm realm;


    ProjectsAdapter(ProjectSelectedListener listener, RealmResults<Project> realmResults, boolean automaticUpdate, Realm realm) {
        super(realmResults, automaticUpdate);
        this.listener = listener;
        this.realm = realm;
    }

    public interface ProjectSelectedListener {
        void onProjectSelected(Integer id);
    }

    class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemView;
        TextView nameText;

        ProjectViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameText = (TextView) itemView.findViewById(R.id.checkboxText);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            // A tap during a layout change can have no position, so it is ignored rather than
            // reading an invalid index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (ProjectsAdapter.this.getData() != null) {
                Project currentItem = (Project) ProjectsAdapter.this.getData().get(position);
                listener.onProjectSelected(currentItem.getId());
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProjectViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ProjectViewHolder) holder, position);
    }

    /**
     * Data items are cast to Project, so the results handed in must hold projects.
     */
    public void bind(ProjectViewHolder holder, int position) {
        if (getData() != null) {
            Project item = (Project) getData().get(position);
            holder.nameText.setText(item.getName());
        }
    }


    /**
     * Example: "  Office " becomes "office" and matches project names that contain it in any case.
     * Null or whitespace-only input returns all projects. In both cases the results are sorted by
     * name, ascending.
     */
    public void applyNameFilter(String filter) {
        if (filter != null) {
            filter = filter.toLowerCase().trim();
        }

        final RealmQuery query = realm.where(Project.class);

        if (filter != null && !"".equals(filter)) {
            query.contains("projectName", filter, Case.INSENSITIVE);
        }

        RealmResults<Project> result = query.sort("projectName", Sort.ASCENDING).findAll();
        updateData(result);
    }


    public ProjectViewHolder createProjectViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_project, parent, false);
        return new ProjectViewHolder(itemView);
    }

    @Override
    public Filter getFilter() {
        return new ProjectFilter(this);
    }

}
