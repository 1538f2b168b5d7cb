/* Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.data.PieDataSet), not the real library:
 * the slices of a pie with their colours, the value-line settings and where the values are drawn. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }

    private final List<PieEntry> entries;
    private List<Integer> colors;
    private float valueLinePart1OffsetPercentage = 75f;
    private float valueLinePart1Length = 0.3f;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> yVals, String label) {
        // The label is ignored here; the library keeps it.
        this.entries = (yVals != null) ? yVals : new ArrayList<PieEntry>();
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The colour of slice {@code index}; the colours repeat when there are fewer than slices. */
    public int getColor(int index) {
        // Null or empty colours give grey here; the library throws instead.
        if (colors == null || colors.isEmpty()) return Color.GRAY;
        return colors.get(index % colors.size());
    }

    /** Where the value line starts, in percent of the radius from the centre. */
    public void setValueLinePart1OffsetPercentage(float percentage) {
        valueLinePart1OffsetPercentage = percentage;
    }

    public float getValueLinePart1OffsetPercentage() {
        return valueLinePart1OffsetPercentage;
    }

    /** How far the value line reaches past the pie, as a fraction of the radius. */
    public void setValueLinePart1Length(float length) {
        valueLinePart1Length = length;
    }

    public float getValueLinePart1Length() {
        return valueLinePart1Length;
    }

    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }

    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }
}
