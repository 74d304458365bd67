/*
 * Draws a sticky group header over the top of a grid RecyclerView, labelled with the first filter
 * type of the first visible OrderRow. Each onDrawOver inflates a header view, measures it, lays it
 * out at the list's top padding and draws it onto the canvas. When the next row belongs to another
 * group and the first visible item has scrolled above the header height, the canvas is shifted up
 * so the next group pushes the header out. The last drawn tag is kept in the static currentTag,
 * which all instances share and setCurrentTag can also write.
 */
package com.galdelio.sszq.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.OrderRow;

import java.util.List;

public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {
    private static String currentTag = "0";     //记录当前的标签
    private int mTitleHeight = 50;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<OrderRow> mList;
    public ItemHeaderDecoration(Context context, List<OrderRow> dataList) {
        super();
        mContext = context;
        mList = dataList;
        // The initial 50 is replaced here by 35dp converted to pixels, for example 105 px on a
        // display density of 3.
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, context.getResources().getDisplayMetrics());
        mLayoutInflater = LayoutInflater.from(mContext);
    }
    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No offsets are added, so the header is painted over the first visible row instead of
        // pushing rows down.
        super.getItemOffsets(outRect, view, parent, state);
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mList == null || mList.size() == 0) return;
        // The cast means this decoration only works with a GridLayoutManager or a subclass of it.
        int position = ((GridLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) return;
        String tag = (String) mList.get(position).getFilter_types().get(0);
        // The first visible position is expected to have a laid-out view holder here; its bounds
        // drive the push-up below.
        View child = parent.findViewHolderForLayoutPosition(position).itemView;
        boolean flag = false;
        if (position + 1 < mList.size()) { //防止firstChildPosition+1数组溢出
            // 判断是否是同一组，悬浮栏总是在当前组的第一个元素的上面，所以判断第一个元素的下一个元素是否是同一个组即可
            String suspensionTag = (String) mList.get(position+1).getFilter_types().get(0);
            if (null != tag && !tag.equals(suspensionTag)) {
                // 当悬浮栏接触到第一个item时，动态改变悬浮栏的位置
                int viewBottom = child.getHeight()+child.getTop();
                // Example: with mTitleHeight 105, a child top of −80 and a height of 120 give a
                // bottom of 40. The canvas then moves up 65 px, so a header 105 px tall ends at
                // that row's bottom.
                if(viewBottom < mTitleHeight){
                    c.save();//保存画布当前的状态
                    flag = true;
                    c.translate(0, child.getHeight()+child.getTop()-mTitleHeight);
                }
            }
        }
        View topTitleView = mLayoutInflater.inflate(R.layout.item_goods_classify, parent, false);
        TextView textView = (TextView) topTitleView.findViewById(R.id.tvClassify);
        textView.setText(tag);
        //------------------------绘制悬浮栏头部---------------------------//
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) topTitleView.getLayoutParams();
        // Inflating with the parent but without attaching normally yields params generated by the
        // parent. This branch builds full-width, wrap-height params when none came back.
        if (lp == null) {
            lp = new  RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topTitleView.setLayoutParams(lp);
        }
        topTitleView.setLayoutParams(lp);
        int toDrawWidthSpec;
        int toDrawHeightSpec;

        // The width follows the params: exactly the parent's inner width for MATCH_PARENT, at most
        // that width for WRAP_CONTENT, or the fixed value.
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            toDrawWidthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                    View.MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            toDrawWidthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth()
                    - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.AT_MOST);
        } else {
            toDrawWidthSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
        }

        if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            toDrawHeightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom(),
                    View.MeasureSpec.EXACTLY);
        } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            toDrawHeightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight()
                    - parent.getPaddingTop() - parent.getPaddingBottom(), View.MeasureSpec.AT_MOST);
        } else {
            // Any fixed header height in the layout is measured as mTitleHeight rather than the
            // layout's own value.
            toDrawHeightSpec = View.MeasureSpec.makeMeasureSpec(mTitleHeight, View.MeasureSpec.EXACTLY);
        }
        topTitleView.measure(toDrawWidthSpec, toDrawHeightSpec);
        topTitleView.layout(parent.getPaddingLeft(), parent.getPaddingTop(),
                parent.getPaddingLeft() + topTitleView.getMeasuredWidth(), parent.getPaddingTop() + topTitleView.getMeasuredHeight());
        topTitleView.draw(c);
        // Restores only when save was called above, which keeps save and restore paired.
        if (flag) c.restore();//移除画布的偏移
        if (!TextUtils.equals(tag, currentTag)) currentTag = tag;
    }

}
