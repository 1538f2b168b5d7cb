/* Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.components.Legend), not the real library:
 * the chart legend (the stand-in chart draws no legend). */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
