/* Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.components.Description), not the real
 * library: the chart description (the stand-in chart draws no description). */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
