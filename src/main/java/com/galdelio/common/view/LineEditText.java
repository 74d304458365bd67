package com.galdelio.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galdelio.sszq.common.R;

/**
 * EditText that draws a line under each line of text (under the hint while it is empty).
 */
public class LineEditText extends EditText {
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();

    public LineEditText(Context context) {
        super(context);
        init(context);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.line_edit_text_line));
        mPaint.setColor(ContextCompat.getColor(context, R.color.line_edit_text_line));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mPaint.getStrokeWidth() / 2;
        for (int i = 0, count = getLineCount(); i < count; i++) {
            getLineBounds(i, mRect);
            canvas.drawLine(mRect.left, mRect.bottom - half, mRect.right, mRect.bottom - half, mPaint);
        }
        super.onDraw(canvas);
    }
}
