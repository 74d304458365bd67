// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * Settings shared by the chart's parts (axes, legend, description).
 */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected float yOffset;
    protected float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    /** In dp. */
    public float getTextSize() {
        return textSize;
    }
}
