/* Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.components.ComponentBase), not the real
 * library: the enabled flag shared by the chart's description and legend. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
