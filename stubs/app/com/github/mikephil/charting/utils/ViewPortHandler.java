/* Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.utils.ViewPortHandler), not the real
 * library: the chart's size and the area its content is drawn in. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    /** Sets the chart's size; the content area becomes the whole chart. */
    public void setChartDimens(float width, float height) {
        contentRect.set(0f, 0f, width, height);
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
