package com.galdelio.mengniu.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for the task grid whose first item is the full-width attendance task and whose other
 * items stand two to a row. Every item gets the given space around it, with the space between two
 * columns shared by both.
 */
public class TaskHaveAttendanceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public TaskHaveAttendanceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            // the attendance task spans both columns
            outRect.left = space;
            outRect.right = space;
            outRect.top = space;
            outRect.bottom = space;
            return;
        }
        // Items after the first start a new row at odd positions: 1 and 2 share a row, 3 and 4
        // the next, ...
        int column = (position - 1) % 2;
        outRect.left = space - column * space / 2;
        outRect.right = (column + 1) * space / 2;
        // The row above already gives its bottom space.
        outRect.top = 0;
        outRect.bottom = space;
    }
}
