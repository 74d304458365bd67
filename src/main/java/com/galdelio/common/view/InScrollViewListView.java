package com.galdelio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a ScrollView: it measures all its rows and is as tall as they are,
 * so the outer view does the scrolling.
 */
public class InScrollViewListView extends ListView {

    public InScrollViewListView(Context context) {
        super(context);
    }

    public InScrollViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InScrollViewListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec holds makes the list measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
