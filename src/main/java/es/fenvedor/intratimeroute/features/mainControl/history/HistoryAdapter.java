/*
 * Shows stored ActionRecord entries as rows in a RecyclerView backed by a live Realm collection.
 * The adapter inflates item_clocking rows into ItemViewHolder, which caches the row's views.
 * bindItem fills those views with the record's localized date and time, its address and two icons
 * loaded through Picasso. A tap on a row hands the record's uuid to the OnRowClickListener given
 * at construction.
 */
package es.fenvedor.intratimeroute.features.mainControl.history;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ActionRecord;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

class HistoryAdapter extends RealmRecyclerViewAdapter {

    private Context context;
    private HistoryAdapter.OnRowClickListener listener;

    HistoryAdapter(Context context,
                   OrderedRealmCollection<ActionRecord> data,
                   OnRowClickListener listener) {
        // Passing true turns on automatic updates, so the list refreshes itself when the
        // underlying Realm collection changes.
        super(data, true);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds its holders through
        // createItemViewHolder.
        bindItem((HistoryAdapter.ItemViewHolder) holder, position);
    }

    public void bindItem(final HistoryAdapter.ItemViewHolder holder, int i) {
        // With no collection attached there is nothing to show, so the holder keeps whatever it
        // showed before.
        if (getData() == null) {
            return;
        }
        final ActionRecord record = (ActionRecord) getData().get(i);
        holder.record = record;

        // On API 24 and later the first of the configured locales is used; older versions only
        // expose the single locale field.
        holder.dateText.setText(record.formatDate(
                (Build.VERSION.SDK_INT >= 24) ?
                        context.getResources().getConfiguration().getLocales().get(0) :
                        context.getResources().getConfiguration().locale));

        holder.timeText.setText(record.formatTime(
                (Build.VERSION.SDK_INT >= 24) ?
                        context.getResources().getConfiguration().getLocales().get(0) :
                        context.getResources().getConfiguration().locale));

        // A record without a location, or a location without an address, shows an empty position
        // text.
        holder.positionText.setText((record.getLocation() == null || record.getLocation().getAddress() == null) ? "" : record.getLocation().getAddress());

        Picasso.with(context)
                .load(record.getStatusIcon())
                .into(holder.statusIcon);

        Picasso.with(context)
                .load(record.getIconRes())
                .into(holder.iconView);

        // The listener is set again on every bind so that a recycled row reports the uuid of the
        // record it now shows, not the one it showed before.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onRowClick(record.getUuid());
            }
        });

        // Backgrounds alternate by position: rows 0 and 2 get rowitem_selector, while row 1 gets
        // rowitem_alternate_selector.
        if (i % 2 == 0) {
            holder.itemView.setBackgroundResource(R.drawable.rowitem_selector);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.rowitem_alternate_selector);
        }
    }

    public HistoryAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clocking, parent, false);
        return new HistoryAdapter.ItemViewHolder(row);
    }

    interface OnRowClickListener {
        void onRowClick(String uuid);
    }

    /**
     * Holds the views of one row, looked up once when the row is inflated so that binding does not
     * search the layout again.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        View rowView;
        public ActionRecord record;

        TextView dateText;
        TextView timeText;
        TextView positionText;
        ImageView statusIcon;
        ImageView iconView;

        ItemViewHolder(View row) {
            super(row);
            this.rowView = row;
            this.dateText = (TextView) row.findViewById(R.id.rowDate);
            this.timeText = (TextView) row.findViewById(R.id.rowTime);
            this.positionText = (TextView) row.findViewById(R.id.rowPos);
            this.statusIcon = (ImageView) row.findViewById(R.id.rowStatus);
            this.iconView = (ImageView) row.findViewById(R.id.rowIcon);
        }
    }
}
