// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/**
 * A pie; its x values are slice indexes. It draws a full disc (no hole or centre text), one slice
 * per entry clockwise from the rotation angle, each with its value: its share of the total in
 * percent when the app asks for percent values.
 */
public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues;
    /**
     * The hole, transparent circle, centre text and entry label settings are only stored in this
     * stub, which draws none of them; MPAndroidChart draws the hole, the centre text and each
     * slice's label from them.
     */
    private boolean mDrawHole = true;
    private int mHoleColor;
    private float mHoleRadius;
    private int mTransparentCircleColor;
    private int mTransparentCircleAlpha;
    private float mTransparentCircleRadius;
    private boolean mDrawCenterText = true;
    private String mCenterText;
    private float mCenterTextSize;
    private int mCenterTextColor;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor;
    private float mEntryLabelTextSize;
    /**
     * This defaults to 0, so slices start at three o'clock until the app sets an angle;
     * MPAndroidChart's default of 270 starts them at the top.
     */
    private float mRotationAngle;
    /**
     * Touch is never read in this stub, so this flag has no effect, unlike MPAndroidChart, where
     * it lets the user turn the pie.
     */
    private boolean mRotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The slice at index x, or null.
     */
    @Override
    protected Entry findEntry(IDataSet<? extends Entry> set, float x) {
        int index = (int) x;
        if (index != x || index < 0 || index >= set.getEntryCount()) {
            return null;
        }
        return set.getEntryForIndex(index);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            return;
        }
        IPieDataSet set = mData.getDataSetByIndex(0);
        float total = 0f;
        for (int i = 0, l = set.getEntryCount(); i < l; i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        if (total <= 0f) {
            return;
        }
        RectF content = contentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        RectF oval = new RectF(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
        mPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0, l = set.getEntryCount(); i < l; i++) {
            float sweep = set.getEntryForIndex(i).getValue() / total * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            angle += sweep;
        }
        // after all slices, so that no slice covers a value: on the slice's middle at half the
        // radius, where it fits along the slice's arc
        float at = radius * 0.5f;
        float lift = dp(mData.getValueTextSize()) / 3f;
        angle = mRotationAngle;
        for (int i = 0, l = set.getEntryCount(); i < l; i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getValue() / total * 360f;
            if (sweep > 0f) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float value = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
                drawValue(canvas, value, e, 0, content.centerX() + (float) Math.cos(middle) * at,
                        content.centerY() + (float) Math.sin(middle) * at + lift, (float) Math.toRadians(sweep) * at);
            }
            angle += sweep;
        }
    }
}
