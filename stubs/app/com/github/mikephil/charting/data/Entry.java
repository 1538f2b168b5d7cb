/* Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.data.Entry), not the real library:
 * one chart value; the pie chart reads only y. */
package com.github.mikephil.charting.data;

public class Entry {

    private float y;

    /**
     * x is dropped here, unlike the library's Entry, which keeps it.
     */
    public Entry(float x, float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
