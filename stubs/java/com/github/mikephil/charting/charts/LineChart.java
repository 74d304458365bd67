// Stand-in for the unserved MPAndroidChart library (3.0.x API): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set as a polyline with a dot at each entry, in the data set's colour.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0, l = mData.getDataSetCount(); i < l; i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            Path path = new Path();
            for (int j = 0, k = set.getEntryCount(); j < k; j++) {
                Entry e = set.getEntryForIndex(j);
                if (j == 0) {
                    path.moveTo(xPx(e.getX()), yPx(e.getY()));
                } else {
                    path.lineTo(xPx(e.getX()), yPx(e.getY()));
                }
            }
            mPaint.setColor(set.getColor(0));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (int j = 0, k = set.getEntryCount(); j < k; j++) {
                Entry e = set.getEntryForIndex(j);
                // Each dot takes the line's colour and has no hole in this stub, unlike
                // MPAndroidChart, which fills dots with the circle colour and cuts a hole of the
                // circle hole radius.
                canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), dp(set.getCircleRadius()), mPaint);
            }
        }
        if (!drawsValues()) {
            return;
        }
        // after all lines, so that no line covers a value
        for (int i = 0, l = mData.getDataSetCount(); i < l; i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0, k = set.getEntryCount(); j < k; j++) {
                Entry e = set.getEntryForIndex(j);
                drawValue(canvas, e.getY(), e, i, xPx(e.getX()), yPx(e.getY()) - dp(set.getCircleRadius() + 3),
                        Float.MAX_VALUE);
            }
        }
    }
}
