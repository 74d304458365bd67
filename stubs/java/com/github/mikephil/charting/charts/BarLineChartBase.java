// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * A chart with an x axis and a left and a right y axis. The data is drawn against the left axis:
 * each x position gets a slot of width 1, and y runs from the axis minimum to its maximum.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    protected boolean mPinchZoomEnabled;
    protected boolean mDrawGridBackground;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected int mMaxVisibleCount = 100;
    // where the data is drawn, and the x and y ranges it spans (set on each draw)
    protected RectF mContent;
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            return;
        }
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        float low = 0f;
        float high = 0f;
        for (int i = 0, l = mData.getDataSetCount(); i < l; i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            for (int j = 0, k = set.getEntryCount(); j < k; j++) {
                Entry e = set.getEntryForIndex(j);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                low = Math.min(low, e.getY());
                high = Math.max(high, e.getY());
            }
        }
        mYMin = mAxisLeft.getAxisMinimum() != null ? mAxisLeft.getAxisMinimum() : low;
        mYMax = mAxisLeft.getAxisMaximum() != null ? mAxisLeft.getAxisMaximum() : high;
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }
        mContent = contentRect();
        drawXAxis(canvas);
        drawData(canvas);
    }

    /**
     * Leaves room under the data for the x labels, then draws the axis line and the labels the
     * axis formatter gives: every n-th x position, so that at most the label count are drawn.
     */
    private void drawXAxis(Canvas canvas) {
        int positions = (int) (mXMax - mXMin) + 1;
        int count = Math.max(1, mXAxis.getLabelCount());
        int step = Math.max(1, (positions + count - 1) / count);
        double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float room = 0f;
        for (float x = mXMin; x <= mXMax; x += step) {
            float w = mPaint.measureText(label(x));
            room = Math.max(room, (float) (Math.abs(w * Math.sin(angle)) + Math.abs(textHeight * Math.cos(angle))));
        }
        mContent.bottom -= Math.min(room + dp(8), mContent.height() / 2f);

        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(dp(1));
        canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        mPaint.setColor(Color.DKGRAY);
        float top = mContent.bottom + dp(4);
        for (float x = mXMin; x <= mXMax; x += step) {
            String text = label(x);
            if (angle == 0) {
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, xPx(x), top - fm.ascent, mPaint);
            } else {
                // turned about its end (anticlockwise) or its start (clockwise) under the position
                canvas.save();
                canvas.translate(xPx(x), top);
                canvas.rotate(mXAxis.getLabelRotationAngle());
                mPaint.setTextAlign(angle < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(text, 0f, -(fm.ascent + fm.descent) / 2f, mPaint);
                canvas.restore();
            }
        }
    }

    private String label(float x) {
        if (mXAxis.getValueFormatter() == null) {
            return String.valueOf(x);
        }
        String text = mXAxis.getValueFormatter().getFormattedValue(x, mXAxis);
        return text != null ? text : "";
    }

    /**
     * Draws the data sets into mContent.
     */
    protected abstract void drawData(Canvas canvas);

    /**
     * Values are drawn while there are fewer entries than the maximum visible count.
     */
    protected boolean drawsValues() {
        int count = 0;
        for (int i = 0, l = mData.getDataSetCount(); i < l; i++) {
            count += mData.getDataSetByIndex(i).getEntryCount();
        }
        return count < mMaxVisibleCount;
    }

    /** The pixel x of an x position: the middle of its slot. */
    protected float xPx(float x) {
        return mContent.left + (x - mXMin + 0.5f) * mContent.width() / (mXMax - mXMin + 1f);
    }

    /** The pixel y of a y value. */
    protected float yPx(float y) {
        return mContent.bottom - (y - mYMin) * mContent.height() / (mYMax - mYMin);
    }

    /** The pixel width of one x slot. */
    protected float slotPx() {
        return mContent.width() / (mXMax - mXMin + 1f);
    }
}
