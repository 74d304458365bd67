// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws each entry as a bar of 0.6 of its slot, its stack values one above the other from 0, each
 * in its colour.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mHighlightFullBarEnabled;
    private boolean mFitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = slotPx() * 0.3f;
        boolean values = drawsValues();
        float textSize = dp(mData.getValueTextSize());
        for (int i = 0, l = mData.getDataSetCount(); i < l; i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0, k = set.getEntryCount(); j < k; j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] vals = e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
                float x = xPx(e.getX());
                float base = 0f;
                for (int s = 0; s < vals.length; s++) {
                    RectF bar = new RectF(x - half, yPx(base + vals[s]), x + half, yPx(base));
                    bar.sort();
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor(s));
                    canvas.drawRect(bar, mPaint);
                    // inside its segment, where it fits
                    if (values && !mDrawValueAboveBar && bar.height() >= textSize) {
                        drawValue(canvas, vals[s], e, i, x, bar.centerY() + textSize / 3f, 2 * half);
                    }
                    base += vals[s];
                }
                if (values && mDrawValueAboveBar) {
                    drawValue(canvas, e.getY(), e, i, x, yPx(Math.max(e.getY(), 0f)) - dp(3), slotPx());
                }
            }
        }
    }
}
