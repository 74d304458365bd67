// Stands in for TableFixHeaders (com.inqbarna.tablefixheaders, not served by any registry): only the members this app calls.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Table whose header row and first column stay in place while the body scrolls both ways under
 * them (drag or fling). Only the cells on screen exist as views; cells that leave the screen are
 * handed back to the adapter as convertView for cells of the same type. scrollTo(x, y) moves the
 * body to that offset. notifyDataSetChanged on the adapter lays all cells out again.
 */
public class TableFixHeaders extends ViewGroup {
    private BaseTableAdapter mAdapter;
    /** widths[0] is column -1, widths[c + 1] column c; heights likewise for rows. */
    private int[] mWidths;
    private int[] mHeights;
    /** Scroll offset of the body. */
    private int mOffsetX;
    private int mOffsetY;
    private boolean mNeedRelayout = true;

    private final Map<Long, Cell> mCells = new HashMap<>();
    private final Map<View, Cell> mCellsByView = new HashMap<>();
    private final SparseArray<List<View>> mRecycled = new SparseArray<>();
    private Cell mCorner;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mIsDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mNeedRelayout = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        removeAllCells();
        mRecycled.clear();
        mOffsetX = 0;
        mOffsetY = 0;
        mNeedRelayout = true;
        requestLayout();
    }

    @Override
    public void scrollTo(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
        // After a data change the next layout places the cells, with the new sizes.
        if (mWidths != null && !mNeedRelayout) {
            clampOffset();
            fillCells();
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(mOffsetX + x, mOffsetY + y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdapter != null && mNeedRelayout) {
            computeSizes();
        }
        int width = resolveSize(mWidths == null ? 0 : sum(mWidths), widthMeasureSpec);
        int height = resolveSize(mHeights == null ? 0 : sum(mHeights), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter == null) return;
        if (mNeedRelayout || changed) {
            mNeedRelayout = false;
            computeSizes();
            removeAllCells();
        }
        clampOffset();
        fillCells();
    }

    private void computeSizes() {
        int rows = mAdapter.getRowCount();
        int columns = mAdapter.getColumnCount();
        mWidths = new int[columns + 1];
        for (int c = -1; c < columns; c++) {
            mWidths[c + 1] = mAdapter.getWidth(c);
        }
        mHeights = new int[rows + 1];
        for (int r = -1; r < rows; r++) {
            mHeights[r + 1] = mAdapter.getHeight(r);
        }
    }

    private static int sum(int[] sizes) {
        int sum = 0;
        for (int size : sizes) {
            sum += size;
        }
        return sum;
    }

    private void clampOffset() {
        int maxX = Math.max(0, sum(mWidths) - getWidth());
        int maxY = Math.max(0, sum(mHeights) - getHeight());
        mOffsetX = Math.max(0, Math.min(mOffsetX, maxX));
        mOffsetY = Math.max(0, Math.min(mOffsetY, maxY));
    }

    /**
     * Makes the cells on screen exist, recycles the others, and places them all.
     */
    private void fillCells() {
        int width = getWidth();
        int height = getHeight();
        // Start positions of each column and row on screen; -1 ones are fixed at 0.
        int[] lefts = new int[mWidths.length];
        int x = mWidths[0] - mOffsetX;
        for (int c = 1; c < mWidths.length; c++) {
            lefts[c] = x;
            x += mWidths[c];
        }
        int[] tops = new int[mHeights.length];
        int y = mHeights[0] - mOffsetY;
        for (int r = 1; r < mHeights.length; r++) {
            tops[r] = y;
            y += mHeights[r];
        }
        List<Integer> columns = new ArrayList<>();
        for (int c = 1; c < mWidths.length; c++) {
            if (lefts[c] + mWidths[c] > mWidths[0] && lefts[c] < width) columns.add(c - 1);
        }
        List<Integer> rows = new ArrayList<>();
        for (int r = 1; r < mHeights.length; r++) {
            if (tops[r] + mHeights[r] > mHeights[0] && tops[r] < height) rows.add(r - 1);
        }

        // Cells that left the screen go back to the recycler.
        Iterator<Map.Entry<Long, Cell>> iterator = mCells.entrySet().iterator();
        while (iterator.hasNext()) {
            Cell cell = iterator.next().getValue();
            boolean rowShown = cell.row == -1 || rows.contains(cell.row);
            boolean columnShown = cell.column == -1 || columns.contains(cell.column);
            if (!rowShown || !columnShown) {
                iterator.remove();
                recycle(cell);
            }
        }

        for (int row : rows) {
            for (int column : columns) {
                placeCell(row, column, lefts[column + 1], tops[row + 1]);
            }
        }
        for (int column : columns) {
            placeCell(-1, column, lefts[column + 1], 0);
        }
        for (int row : rows) {
            placeCell(row, -1, 0, tops[row + 1]);
        }
        placeCell(-1, -1, 0, 0);
        invalidate();
    }

    private void placeCell(int row, int column, int left, int top) {
        long key = ((long) row << 32) | (column & 0xffffffffL);
        int cellWidth = mWidths[column + 1];
        int cellHeight = mHeights[row + 1];
        Cell cell = mCells.get(key);
        if (cell == null) {
            cell = new Cell(row, column, mAdapter.getItemViewType(row, column));
            List<View> recycled = mRecycled.get(cell.type);
            View convertView = recycled == null || recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            cell.view = mAdapter.getView(row, column, convertView, this);
            LayoutParams lp = cell.view.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // Body cells lie under the headers, headers under the corner.
            int index;
            if (row != -1 && column != -1) {
                index = 0;
            } else if (row != -1 || column != -1) {
                index = mCorner != null ? getChildCount() - 1 : getChildCount();
            } else {
                index = getChildCount();
                mCorner = cell;
            }
            addViewInLayout(cell.view, index, lp, true);
            mCells.put(key, cell);
            mCellsByView.put(cell.view, cell);
            measureCell(cell.view, cellWidth, cellHeight);
        } else if (cell.view.isLayoutRequested()) {
            measureCell(cell.view, cellWidth, cellHeight);
        }
        cell.view.layout(left, top, left + cellWidth, top + cellHeight);
    }

    private void measureCell(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void recycle(Cell cell) {
        removeViewInLayout(cell.view);
        mCellsByView.remove(cell.view);
        if (cell == mCorner) {
            mCorner = null;
        }
        List<View> recycled = mRecycled.get(cell.type);
        if (recycled == null) {
            recycled = new ArrayList<>();
            mRecycled.put(cell.type, recycled);
        }
        recycled.add(cell.view);
    }

    private void removeAllCells() {
        for (Cell cell : mCells.values()) {
            recycle(cell);
        }
        mCells.clear();
    }

    /**
     * Clips each cell to its part of the table, so the body never draws over the headers.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Cell cell = mCellsByView.get(child);
        if (cell == null || mWidths == null) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int left = cell.column == -1 ? 0 : mWidths[0];
        int right = cell.column == -1 ? mWidths[0] : getWidth();
        int top = cell.row == -1 ? 0 : mHeights[0];
        int bottom = cell.row == -1 ? mHeights[0] : getHeight();
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                mIsDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (mLastX - ev.getX()), (int) (mLastY - ev.getY()));
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (mWidths != null && (Math.abs(velocityX) > mMinimumVelocity || Math.abs(velocityY) > mMinimumVelocity)) {
                    int maxX = Math.max(0, sum(mWidths) - getWidth());
                    int maxY = Math.max(0, sum(mHeights) - getHeight());
                    mScroller.fling(mOffsetX, mOffsetY, -velocityX, -velocityY, 0, maxX, 0, maxY);
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private static class Cell {
        final int row;
        final int column;
        final int type;
        View view;

        Cell(int row, int column, int type) {
            this.row = row;
            this.column = column;
            this.type = type;
        }
    }
}
