package com.galdelio.common.view.swipeMenuListView;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A list row with a swipe menu: the adapter's row view (the content) with the menu buttons laid
 * out to its right. Swiping moves the content left by up to the menu's width, which uncovers the
 * menu.
 */
public class SwipeMenuLayout extends FrameLayout {
    private static final int ANIMATION_DURATION = 250;

    private View mContentView;
    private LinearLayout mMenuView;
    private Scroller mScroller;
    /** How far the content is moved left: 0 closed, the menu's width fully open. */
    private int mOffset;

    public SwipeMenuLayout(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Puts the adapter's row view in; a different view replaces the one held before.
     */
    public void setContentView(View contentView) {
        if (contentView == mContentView) return;
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Builds the buttons of the menu; a click on one goes to itemClickListener with the button,
     * whose index in its parent is the item's index in the menu.
     */
    public void setMenu(SwipeMenu menu, OnClickListener itemClickListener) {
        mMenuView.removeAllViews();
        for (SwipeMenuItem item : menu.getMenuItems()) {
            TextView tvItem = new TextView(getContext());
            tvItem.setText(item.getTitle());
            tvItem.setGravity(Gravity.CENTER);
            tvItem.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            tvItem.setBackground(item.getBackground());
            tvItem.setOnClickListener(itemClickListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = item.getMarginBottom();
            mMenuView.addView(tvItem, lp);
        }
    }

    public boolean hasMenu() {
        return mMenuView.getChildCount() > 0;
    }

    public boolean isOpen() {
        return mOffset > 0;
    }

    /**
     * Width of the uncovered part of the menu.
     */
    public int getOffset() {
        return mOffset;
    }

    /**
     * Moves the content so that offset pixels of the menu show, within 0 and the menu's width.
     */
    public void swipeTo(int offset) {
        mScroller.forceFinished(true);
        mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
        placeChildren();
    }

    /**
     * Ends a swipe: opens the menu fully when more than half of it shows, otherwise closes it.
     *
     * @return whether the menu opens
     */
    public boolean settle() {
        boolean open = mOffset * 2 > getMenuWidth();
        smoothScrollTo(open ? getMenuWidth() : 0);
        return open;
    }

    public void smoothClose() {
        smoothScrollTo(0);
    }

    public void closeImmediately() {
        swipeTo(0);
    }

    private int getMenuWidth() {
        int width = 0;
        for (int i = 0, count = mMenuView.getChildCount(); i < count; i++) {
            width += mMenuView.getChildAt(i).getLayoutParams().width;
        }
        return width;
    }

    private void smoothScrollTo(int offset) {
        mScroller.forceFinished(true);
        mScroller.startScroll(mOffset, 0, offset - mOffset, 0, ANIMATION_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrX();
            placeChildren();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        placeChildren();
    }

    private void placeChildren() {
        if (mContentView == null) return;
        int width = getWidth();
        mContentView.layout(-mOffset, 0, width - mOffset, mContentView.getMeasuredHeight());
        mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
    }
}
