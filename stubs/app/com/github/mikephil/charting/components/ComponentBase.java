/* Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.components.ComponentBase), not the real
 * library: the enabled switch shared by the chart's description and legend; the stand-in chart draws
 * neither, so it does nothing. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    /**
     * Ignores the flag, unlike the library, which stores it.
     */
    public void setEnabled(boolean enabled) {
    }
}
