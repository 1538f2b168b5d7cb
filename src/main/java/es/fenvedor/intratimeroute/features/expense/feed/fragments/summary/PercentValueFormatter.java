/*
 * Formats pie chart slice values as percentages with exactly two decimals and at least one integer
 * digit, so 33.333f becomes "33.33 %".
 */
package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class PercentValueFormatter implements com.github.mikephil.charting.formatter.IValueFormatter {

    private DecimalFormat percentFormat;

    public PercentValueFormatter() {
        // DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
        // separator can be a comma.
        this.percentFormat = new DecimalFormat("##0.00");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return percentFormat.format(value) + " %";
    }
}
