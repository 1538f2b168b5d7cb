package es.fenvedor.intratimeroute.features.expense.feed.fragments.summary;

import com.github.mikephil.charting.c.f;
import com.github.mikephil.charting.i.h;

import java.text.DecimalFormat;

/**
 * Formats pie slice values with two decimals and a percent sign, e.g. 31.25 shows as "31.25 %".
 */
public class PercentValueFormatter implements com.github.mikephil.charting.d.d_2 {

    private DecimalFormat percentFormat;

    public PercentValueFormatter() {
        this.percentFormat = new DecimalFormat("##0.00");
    }

    @Override
    public String a(float value, f entry, int dataSetIndex, h viewPortHandler) {
        return percentFormat.format(value) + " %";
    }
}
