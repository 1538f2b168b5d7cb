/*
 * Filter for the project list that does no work off the main thread: performFiltering returns
 * empty results, and publishResults hands the raw query text to the adapter, which runs a new
 * Realm query itself.
 */
package es.fenvedor.intratimeroute.features.projects;

import android.widget.Filter;

public class ProjectFilter extends Filter {

    final private ProjectsAdapter adapter;


    ProjectFilter(ProjectsAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.applyNameFilter(charSequence.toString());
    };

}
