/*
 * Feeds a RecyclerView that shows an expense summary grouped by concept. Row 0 is a pie chart, row
 * 1 is the overall total, and each later row is one AmountEntry. The view type decides which
 * holder and layout a row gets, and binding fills that holder from the shared items list and
 * totalAmount. One colors list, sized to the item count, paints both the chart slices and the
 * matching rows' swatches. SummaryFragment builds the adapter once per view and then pushes fresh
 * data through updateData.
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.charts.PieChart;

import es.fenvedor.intratimeroute.R;
import es.fenvedor.intratimeroute.model.detail.AmountEntry;
import es.fenvedor.intratimeroute.util.FormatUtils;

import java.util.ArrayList;

public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds one color per item, indexed like items. It is final, so updateData refills it in place
     * rather than replacing it.
     */
    private final ArrayList<Integer> colors;
    private final Context context;
    private ArrayList<AmountEntry> items = new ArrayList<>();
    /**
     * Text already formatted by the caller and shown as-is in the total row.
     */
    private String totalAmount;

    /**
     * Colors are sized from the initial list, so items must not be null here.
     */
    SummaryAdapter(Context context, ArrayList<AmountEntry> items, String totalAmount) {
        this.context = context;
        this.items = items;
        this.colors = FormatUtils.getChartColors(items.size(), context);
        this.totalAmount = totalAmount;
    }

    /**
     * Rebuilds the whole PieData from items on every bind of row 0, so the chart always reflects
     * the latest updateData call.
     */
    private void setupChart(PieChart chart) {
        if (chart == null) {
            return;
        }

        chart.getDescription().setEnabled(false);
        if (context != null) {
            chart.setCenterText(context.getString(R.string.piechart_title));
        }
        chart.setRotationEnabled(false);
        chart.getLegend().setEnabled(false);
        // With percent values on, the chart turns each slice value into its share of the slice
        // sum, and PercentValueFormatter then appends the percent sign.
        chart.setUsePercentValues(true);
        chart.setTouchEnabled(false);
        chart.setEntryLabelColor(Color.BLACK);

        ArrayList<PieEntry> entries = new ArrayList<>();
        for (AmountEntry item : items) {
            // Null items get no slice, while the list rows still show an empty row for them.
            if (item != null) {
                entries.add(new PieEntry(item.getPercentValue(), item.getTitle()));
            }
        }

        // A null label is acceptable because the legend is disabled above.
        PieDataSet dataSet = new PieDataSet(entries, null);
        dataSet.setColors(colors);
        // The labels sit outside the slices, joined by lines that start at 90% of the radius.
        dataSet.setValueLinePart1OffsetPercentage(90f);
        dataSet.setValueLinePart1Length(0.5f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(12f);
        data.setValueFormatter(new PercentValueFormatter());

        chart.setData(data);
        chart.invalidate();
    }

    // The first two rows are the chart and the total, items start after them
    private AmountEntry getItem(int position) {
        return items.get(position - 2);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private boolean isTotalPosition(int position) {
        return position == 1;
    }

    @Override
    public int getItemCount() {
        // The two fixed rows are always present, so an empty item list still yields a chart row
        // and a total row.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        } else if (isTotalPosition(position)) {
            return 1;
        }
        return 2;
    }

    /**
     * The viewType values 0, 1 and 2 must match those returned by getItemViewType. Any other value
     * ends in the exception below.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_concept_grouped_graph, parent, false);
            return new ChartHolder(v);
        } else if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_concept_grouped_total, parent, false);
            return new TotalHolder(v);
        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_concept_grouped_list, parent, false);
            return new ItemHolder(v);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch is by holder class rather than by position, because each holder class is
        // created for exactly one view type.
        if (viewHolder instanceof ChartHolder) {
            setupChart(((ChartHolder) viewHolder).chart);
        } else if (viewHolder instanceof TotalHolder) {
            ((TotalHolder) viewHolder).amountText.setText(totalAmount);
        } else if (viewHolder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) viewHolder;

            AmountEntry item = getItem(position);
            if (item != null) {
                itemHolder.amountText.setText(item.getAmount());
                itemHolder.conceptText.setText(item.getTitle());
                itemHolder.percentText.setText(item.getDescription());
                // Row 2 maps to item 0 and color 0, which is the same index order the chart's data
                // set uses for its slices.
                itemHolder.percentText.setBackgroundColor(colors.get(position - 2));
            } else {
                itemHolder.amountText.setText("");
                itemHolder.conceptText.setText("");
                itemHolder.percentText.setText("");
                itemHolder.percentText.setBackgroundColor(0);
            }
        }
    }

    /**
     * The caller's list replaces the current one. The adapter then repaints every row, chart
     * included.
     */
    void updateData(ArrayList<AmountEntry> items, String totalAmount) {
        this.items = items;
        this.totalAmount = totalAmount;
        // A longer list needs as many colors as it has items.
        colors.clear();
        colors.addAll(FormatUtils.getChartColors(items.size(), context));
        notifyDataSetChanged();
    }

    /**
     * Holds only the total row's amount text.
     */
    static class TotalHolder extends RecyclerView.ViewHolder {
        private final TextView amountText;
        View rootView;

        TotalHolder(View v) {
            super(v);
            this.rootView = v;
            amountText = (TextView) v.findViewById(R.id.amountTV);
        }
    }

    /**
     * Holds the pie chart view, which setupChart configures on each bind.
     */
    static class ChartHolder extends RecyclerView.ViewHolder {
        View rootView;
        private final PieChart chart;

        ChartHolder(View v) {
            super(v);
            this.rootView = v;
            chart = (PieChart) v.findViewById(R.id.chart);
        }
    }

    /**
     * Holds the concept name, its percent text (taken from the entry's description) and its
     * amount.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        private final TextView conceptText;
        private final TextView percentText;
        private final TextView amountText;

        ItemHolder(View v) {
            super(v);
            this.rootView = v;
            conceptText = (TextView) v.findViewById(R.id.conceptTV);
            percentText = (TextView) v.findViewById(R.id.percentTV);
            amountText = (TextView) v.findViewById(R.id.amountTV);
        }
    }

}
