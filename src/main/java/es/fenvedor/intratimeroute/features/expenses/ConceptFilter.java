/*
 * Bridges Filterable to ConceptAdapter.search: performFiltering does nothing on Filter's worker
 * thread, and publishResults, which Filter runs on the UI thread, runs the Realm query there.
 */
package es.fenvedor.intratimeroute.features.expenses;

import android.widget.Filter;

public class ConceptFilter extends Filter {

    private final ConceptAdapter adapter;

    ConceptFilter(ConceptAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        return new FilterResults();
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {

        adapter.search(constraint.toString());
    }
}
