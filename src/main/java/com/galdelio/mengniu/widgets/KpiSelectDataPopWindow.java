/*
 * Shows a small popup at a given point with a heading and one coloured row per DataEntity, drawing
 * the row at selectIndex in green. setData copies the entries into dataEntityList, which
 * DataAdapter reads for every row, and fills tvEmpty with the longest label-plus-data text. It
 * then measures the content within the screen size and either shows the window or moves it so it
 * stays on screen.
 */
package com.galdelio.mengniu.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.view.ListViewAdaptWidth;
import com.galdelio.mengniu.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class KpiSelectDataPopWindow extends PopupWindow {
    private Context mContext;

    private TextView tvXLabel,tvEmpty;
    private ListViewAdaptWidth lv;

    private View popView,parentView;

    private DataAdapter adapter;
    /**
     * -1 matches no row position, so no row is highlighted until setData supplies an index.
     */
    private int selectIndex = -1;
    private List<DataEntity> dataEntityList = new ArrayList<>();
    /**
     * Read once in the constructor; setData uses them as the bounds for measuring and for flipping
     * the popup's position.
     */
    private int screenWidth,screenHeight;

    public KpiSelectDataPopWindow(@NonNull Context context, View parentView) {
        super(context);
        this.mContext = context;
        this.parentView = parentView;
        popView = LayoutInflater.from(context).inflate(R.layout.pop_kpi_select, ((ViewGroup) parentView), false);

        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(popView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(false);
        this.setTouchable(false);
        tvXLabel = (TextView) popView.findViewById(R.id.tvXLabel);
        tvEmpty = (TextView) popView.findViewById(R.id.tvEmpty);

        lv = ((ListViewAdaptWidth) popView.findViewById(R.id.lvData));

        adapter = new DataAdapter();
        lv.setAdapter(adapter);
        screenWidth = ScreenUtil.getScreenWidth(context);
        screenHeight = ScreenUtil.getScreenHeight(context);
        popView.setOnClickListener((View v)->dismiss());
    }

    public void setData(@NonNull String xLabelName, @NonNull List<DataEntity> dataEntityList, float x, float y, int selectIndex) {
        // An empty list returns before anything is touched, so the window keeps its current rows,
        // text and position.
        if (dataEntityList.size() == 0) {
            return;
        }
        this.selectIndex = selectIndex;

        tvXLabel.setText(xLabelName);

        // The caller's list is copied into the adapter's backing list, so later additions or
        // removals on it do not reach the rows until setData runs again.
        this.dataEntityList.clear();
        this.dataEntityList.addAll(dataEntityList);

        //寻找最长的那一串字符串
        DataEntity maxLenEntity = null;
        // The strict < keeps the first of equally long entries: for "A"+"12" and "BB"+"3", both of
        // length 3, the first one wins. stackLabel and data must both be non-null, since length()
        // is called on each.
        for (int i = 0,count = dataEntityList.size(); i < count; i++) {
            DataEntity dataEntity = dataEntityList.get(i);
            int newlen = dataEntity.stackLabel.length()+dataEntity.data.length();
            int oldlen = 0;
            if(maxLenEntity!=null){
                oldlen = maxLenEntity.stackLabel.length()+maxLenEntity.data.length();
            }
            if(oldlen<newlen){
                maxLenEntity = dataEntity;
            }
        }
        if(maxLenEntity!=null){
            tvEmpty.setText(MessageFormat.format("{0}{1}",maxLenEntity.stackLabel,maxLenEntity.data));
        }

        adapter.notifyDataSetChanged();

        // The size is measured here, after the new text and rows are set, within the screen
        // so that the list counts all its rows.
        popView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int width = popView.getMeasuredWidth();
        int height = popView.getMeasuredHeight();

        // If the popup would reach the right edge, it is placed to the left of the point instead.
        // With screenWidth 1080, width 300 and x 900, 1200 >= 1080, so x becomes 600. The same
        // rule applies vertically using the height.
        if(x+width>=screenWidth){
            x -= width;
        }
        if(y+height>=screenHeight){
            y -= height;
        }

        // A window already on screen is moved and resized in place; otherwise it is shown over
        // parentView at the computed offsets with no gravity.
        if (isShowing()) {
            update((int)x,(int) y, width, height);
        } else {
            int xoff = (int) x;
            int yoff = (int) y;
            this.showAtLocation(parentView, Gravity.NO_GRAVITY, xoff, yoff);
        }

    }


    /**
     * Rows are built directly from dataEntityList by position.
     */
    public class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataEntityList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DataEntity dataEntity = dataEntityList.get(position);
            ViewHolder holder;
            // A newly inflated row stores its child views in a ViewHolder tag, so reused rows skip
            // the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_kpi, (ViewGroup) popView, false);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                holder.tvData = (TextView) convertView.findViewById(R.id.tvData);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row icon's background must be a GradientDrawable, or this cast throws; its fill
            // is set to the entry's colour.
            GradientDrawable drawable = (GradientDrawable) holder.iv.getBackground();
            drawable.setColor(dataEntity.color);

            //选中项高亮显示
            if(selectIndex==position){
                holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
                holder.tvData.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
            }else{
                holder.tvLabel.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                holder.tvData.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
            }

            holder.tvLabel.setText(dataEntity.stackLabel);
            holder.tvData.setText(dataEntity.data);
            return convertView;
        }

        private class ViewHolder {
            ImageView iv;
            TextView tvLabel, tvData;

        }

    }


    /**
     * One row's data: color is an int passed to GradientDrawable.setColor for the icon, and
     * stackLabel and data are shown as the row's two texts.
     */
    public static class DataEntity {
        public int color;
        public String stackLabel;
        public String data;
    }

}
