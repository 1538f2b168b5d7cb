/*
 * Shows Realm expense records in a RecyclerView under one header row that holds a preformatted
 * total string. Position 0 is the header (view type 0), and every later position p shows record
 * p-1 (view type 1). The adapter never refreshes itself: data and total change only through
 * updateData. A tap on an expense row passes that record's local id to the ExpenseClickListener
 * given at construction.
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.util.FormatUtils;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.Locale;

class ExpensesFeedAdapter extends RealmRecyclerViewAdapter<ExpenseRecord2, RecyclerView.ViewHolder> {

    private Context context;
    private ExpenseClickListener listener;
    private String total;

    ExpensesFeedAdapter(Context context, OrderedRealmCollection<ExpenseRecord2> data, ExpenseClickListener listener, String total) {
        // autoUpdate is false, so the adapter does not listen to the collection; new rows appear
        // only when updateData is called, which the fragment does from its own change listener.
        super(data, false);
        this.listener = listener;
        this.context = context;
        this.total = total;
    }

    private boolean isTotalPosition(int position) {
        return position == 0;
    }

    // One extra row at the top shows the total
    @Override
    public int getItemCount() {
        // With no collection the count is still 1, so the total row shows on its own; 3 records
        // give 4 rows.
        if (getData() != null) {
            return getData().size() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // These two type values must match the cases in onCreateViewHolder.
        return isTotalPosition(position)
                ? 0
                : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 0: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_expenses_total, parent, false);

                return new TotalViewHolder(v);
            }
            case 1: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_expense_list, parent, false);

                return new ExpenseViewHolder(v);
            }
            default:
                // getItemViewType returns only 0 or 1, so this is reached only if the two methods
                // stop agreeing.
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder w, int position) {
        if (w instanceof TotalViewHolder) {
            ((TotalViewHolder)w).amountText.setText(total);
        } else if (w instanceof ExpenseViewHolder && getData() != null) {
            // Shifts by one for the header: row 1 shows record 0.
            ExpenseRecord2 expense = getData().get(position - 1);
            ExpenseViewHolder holder = (ExpenseViewHolder) w;
            holder.expense = expense;
            holder.conceptText.setText(expense.getExpenseName());
            // The first locale of the configuration's list is used from API 24 (N) on; older
            // versions fall back to the single configuration locale.
            Locale currentLocale = context.getResources().getConfiguration().locale;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                currentLocale = context.getResources().getConfiguration().getLocales().get(0);
            }

            holder.dateText.setText(expense.getLongDate(currentLocale));

            // An empty amount string shows "-"; otherwise the numeric value goes through the
            // shared amount formatter.
            if (TextUtils.isEmpty(expense.getAmount())) {
                holder.amountText.setText("-");
            } else {
                holder.amountText.setText(FormatUtils.formatAmount(expense.getAmountValue()));
            }

            // The concept text colour marks whether the record has been synced.
            if (!expense.isSync()) {
                holder.conceptText.setTextColor(context.getResources().getColor(R.color.expense_not_sync));
            } else {
                holder.conceptText.setTextColor(context.getResources().getColor(R.color.expense_sync));
            }

            // Parity counts the header row, so the first expense (position 1) gets the alternate
            // selector and the second gets the normal one.
            if (position % 2 == 0) {
                w.itemView.setBackgroundResource(R.drawable.rowitem_selector);
            } else {
                w.itemView.setBackgroundResource(R.drawable.rowitem_alternate_selector);
            }
        }
    }

    void updateData(OrderedRealmCollection<ExpenseRecord2> data, String total) {
        // total is set before super.updateData so that the refresh it starts rebinds the header
        // with the new text.
        this.total = total;
        super.updateData(data);
    }

    interface ExpenseClickListener {
        void onExpenseClicked(String localId);
    }

    static class TotalViewHolder extends RecyclerView.ViewHolder {
        View view;
        private final TextView amountText;

        TotalViewHolder(View view) {
            super(view);
            this.view = view;
            amountText = (TextView) view.findViewById(R.id.amountTV);
        }
    }

    /**
     * Inner, not static, so onClick can reach the adapter's listener; expense is reassigned on
     * every bind, so a click reports the record shown at that moment.
     */
    class ExpenseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View view;
        public ExpenseRecord2 expense;
        TextView dateText;
        TextView conceptText;
        TextView amountText;

        ExpenseViewHolder(View view) {
            super(view);
            this.view = view;
            conceptText = (TextView) view.findViewById(R.id.conceptTV);
            dateText = (TextView) view.findViewById(R.id.dateTV);
            amountText = (TextView) view.findViewById(R.id.amountTV);
            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onExpenseClicked(expense.getLocalId());
        }
    }
}
