/*
 * Binds ExpenseRecord rows from a Realm result set into list items that show a name and an icon,
 * and reports the id of a tapped record to OnConceptSelectedListener. Filtering goes through
 * ConceptFilter, which calls search(). search runs a new query on the Realm passed in and swaps
 * the adapter's data with updateData. That Realm must stay open while the adapter is in use,
 * because search reads from it and the adapter never closes it.
 */
package es.fenvedor.intratimeroute.features.expenses;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ExpenseRecord;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.Sort;

public class ConceptAdapter extends RealmRecyclerViewAdapter implements Filterable {

    private final Context context;
    private final OnConceptSelectedListener listener;
    private final Realm realm;

    public interface OnConceptSelectedListener {

        void onConceptSelected(Integer conceptId);
    }

    /**
     * With autoDataUpdate true, RealmRecyclerViewAdapter watches the results and refreshes the
     * list itself when they change.
     */
    ConceptAdapter(Context context, OnConceptSelectedListener listener, RealmResults<ExpenseRecord> dataSet, boolean autoDataUpdate, Realm mRealm) {

        super(dataSet, autoDataUpdate);

        this.context = context;
        this.realm = mRealm;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createConceptViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        bindConcept((ConceptViewHolder) holder, position);
    }

    public void bindConcept(ConceptViewHolder conceptViewHolder, int position) {

        // getData is null when the adapter holds no results; the row is then left unbound.
        if (this.getData() != null) {

            ExpenseRecord expense = (ExpenseRecord) this.getData().get(position);

            // For the icon, an empty or null icon URL loads the default drawable directly. Any
            // other URL loads through Picasso, with the same drawable as placeholder and as error
            // image.
            conceptViewHolder.conceptText.setText(expense.getName());

            (TextUtils.isEmpty(expense.getIcon()) ?
                    Picasso.with(context).load(R.drawable.ic_attach_money)
                    :
                    Picasso.with(context).load(expense.getIcon())
                            .placeholder(R.drawable.ic_attach_money)
                            .error(R.drawable.ic_attach_money)).into(conceptViewHolder.conceptIcon);
        }
    }

    public void search(String query) {

        // A query such as "  Taxi " becomes "taxi". A null query or one that trims to "" skips the
        // contains condition, so all records come back sorted by reason.
        String newText = (query == null) ? null : query.toLowerCase().trim();

        RealmQuery realmQuery = realm.where(ExpenseRecord.class);

        if (newText != null && !"".equals(newText))
            realmQuery.contains("reason", newText, Case.INSENSITIVE);

        // findAll runs synchronously on the calling thread. updateData swaps in the new results
        // and refreshes the list.
        updateData(realmQuery.sort("reason", Sort.ASCENDING).findAll());
    }

    public ConceptViewHolder createConceptViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_expense_concept, parent, false);
        return new ConceptViewHolder(view);
    }

    @Override
    public Filter getFilter() {

        return new ConceptFilter(this);
    }

    class ConceptViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View root;
        CheckedTextView conceptText;
        ImageView conceptIcon;

        ConceptViewHolder(View v) {

            super(v);

            root = v;

            conceptText = (CheckedTextView) v.findViewById(R.id.conceptTV);

            conceptIcon = (ImageView) v.findViewById(R.id.conceptIV);

            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // NO_POSITION occurs when the item was just removed or layout is pending; returning
            // here avoids reading get(-1).
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            if (ConceptAdapter.this.getData() != null) {

                ExpenseRecord expense = (ExpenseRecord) ConceptAdapter.this.getData().get(position);
                listener.onConceptSelected(expense.getId());
            }
        }
    }
}
