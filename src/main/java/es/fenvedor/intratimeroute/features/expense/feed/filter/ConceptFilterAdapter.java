/*
 * Shows expense concepts from a live Realm result as checkable rows, each with a name and an icon
 * loaded through Picasso. A row is checked when its id is in the selectedIds list that the caller
 * passes in. Tapping a row flips its check mark on screen and reports the concept id to the
 * listener. The adapter itself never adds to or removes from selectedIds, so the listener's owner
 * must update that same list to keep the check marks right after rows are rebound.
 */
package es.fenvedor.intratimeroute.features.expense.feed.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ExpenseRecord;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ConceptFilterAdapter extends RealmRecyclerViewAdapter {

    private final Context context;
    private final ConceptSelectListener listener;
    /**
     * Held by reference, not copied, so ids the listener adds or removes take effect the next time
     * a row is bound.
     */
    private final ArrayList<Integer> selectedIds;

    ConceptFilterAdapter(final Context context, final ConceptSelectListener listener, final RealmResults<ExpenseRecord> concepts,
                         final boolean autoUpdate, final ArrayList<Integer> selectedIds) {
        super(concepts, autoUpdate);
        this.context = context;
        this.listener = listener;
        this.selectedIds = selectedIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                            final int viewType) {
        return createConceptViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                  final int position) {
        bindConcept((ConceptViewHolder) holder, position);
    }

    public void bindConcept(final ConceptViewHolder holder, final int position) {
        // With no data there is nothing to read, so the holder is left as it was.
        if (getData() != null) {
            final ExpenseRecord expenseConcept = (ExpenseRecord) getData().get(position);
            // The check state is read from selectedIds on every bind because holders are recycled;
            // otherwise a reused holder would show the previous row's check mark.
            holder.conceptText.setChecked(selectedIds.contains(expenseConcept.getId()));
            holder.conceptText.setText(expenseConcept.getName());
            // without an icon only the default drawable is shown
            (TextUtils.isEmpty(expenseConcept.getIcon())
                    ? Picasso.with(context)
                            .load(R.drawable.ic_attach_money)
                    : Picasso.with(context)
                            .load(expenseConcept.getIcon())
                            .placeholder(R.drawable.ic_attach_money)
                            .error(R.drawable.ic_attach_money))
                    .into(holder.conceptIcon);
        }
    }

    public ConceptViewHolder createConceptViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view to the parent itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_expense_concept_filter, parent, false);
        return new ConceptViewHolder(view);
    }

    /**
     * Called once per tap with the tapped concept's id; whether that id is added or removed is
     * left to the implementer.
     */
    public interface ConceptSelectListener {
        public void onConceptSelected(final Integer id);
    }

    class ConceptViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        CheckedTextView conceptText;
        ImageView conceptIcon;

        ConceptViewHolder(final View itemView) {
            super(itemView);
            root = itemView;
            conceptText = (CheckedTextView) root.findViewById(R.id.conceptTV);
            conceptIcon = (ImageView) root.findViewById(R.id.conceptIV);
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            final int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to a row, for example after its item
            // was removed, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Flips the check mark at once without a rebind; it stays right later only if the
            // listener toggles the same id in selectedIds.
            conceptText.setChecked(!conceptText.isChecked());
            if (ConceptFilterAdapter.this.getData() != null) {
                final ExpenseRecord expenseConcept = (ExpenseRecord) ConceptFilterAdapter.this.getData().get(position);
                listener.onConceptSelected(expenseConcept.getId());
            }
        }
    }
}
