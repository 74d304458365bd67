// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * A labelled line at a fixed value of an axis, e.g. a target value.
 */
public class LimitLine {

    public enum LimitLabelPosition {
        LEFT_TOP
    }

    private float limit;
    private String label;
    private int lineColor;
    private LimitLabelPosition labelPosition;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        this.labelPosition = position;
    }
}
