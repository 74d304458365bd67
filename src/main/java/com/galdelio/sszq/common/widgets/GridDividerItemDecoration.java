/*
 * Reserves space for divider lines in a RecyclerView grid and paints them, finding each cell's
 * OrderRow by its adapter position in the given list. getItemOffsets makes room below and to the
 * right of a cell, and onDraw fills that same room from the child's bounds, so both must agree on
 * which cells get which line. The list is held by reference, so it has to stay in step with the
 * adapter's data.
 */
package com.galdelio.sszq.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.OrderRow;

import java.util.List;

/**
 * Divider lines of the goods grid on the order page. Every goods cell gets a line below it, and
 * a line on its right unless it is in the last of the four columns (positionType 3). Title rows
 * get no lines.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private List<OrderRow> mList;
    private Paint mPaint;
    private int mDividerSize;

    public GridDividerItemDecoration(Context context, List<OrderRow> dataList) {
        mList = dataList;
        mDividerSize = context.getResources().getDimensionPixelSize(R.dimen.grid_divider_size);
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.grid_divider));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        OrderRow row = getRow(parent, view);
        // Title rows and views with no row get no space, so they sit flush.
        if (row == null || row.isTitle) return;
        outRect.bottom = mDividerSize;
        if (row.positionType != 3) {
            outRect.right = mDividerSize;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            OrderRow row = getRow(parent, child);
            if (row == null || row.isTitle) continue;
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop();
            int bottom = child.getBottom();
            // The bottom line runs on to right + size, under the right-hand gap, so the two lines
            // meet at the corner without a notch.
            c.drawRect(left, bottom, right + mDividerSize, bottom + mDividerSize, mPaint);
            if (row.positionType != 3) {
                // Covers only the cell's height, since the bottom line already fills the corner.
                c.drawRect(right, top, right + mDividerSize, bottom, mPaint);
            }
        }
    }

    private OrderRow getRow(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, or a position past the list's end, gives null instead
        // of an exception.
        if (position == RecyclerView.NO_POSITION || position >= mList.size()) return null;
        return mList.get(position);
    }
}
