/*
 * Shows a list of SimpleTaskPoi stores with name, channel, address and last visit time, in rows
 * with alternating white and light gray backgrounds. Each row has three dots, one for the market
 * manager, the big-region patroller and the head patroller. A dot is coloured only when that
 * role's latest visit is in the same month as the server time that was captured when the adapter
 * was built. A key set through setKey is highlighted in red in the name and address.
 */
package com.galdelio.mengniu.boss_model.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.util.StringUtil;
import com.galdelio.mengniu.MyApplication;
import com.galdelio.mengniu.R;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.utils.TimeUtil;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;

public class SearchStoreByRegionAdapter extends BaseAdapter {

    private Context context;
    private List<SimpleTaskPoi> taskPoiList;

    private String searchKey;

    /**
     * Taken once from MyApplication.serverTime in the constructor. An adapter that is kept across
     * a month boundary goes on comparing against the old month.
     */
    private Calendar nowCalendar;

    public SearchStoreByRegionAdapter(Context context, List<SimpleTaskPoi> poiList) {
        this.context = context;
        this.taskPoiList = poiList;
        nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(MyApplication.serverTime);
    }

    public void setKey(String key) {
        this.searchKey = key;
    }

    @Override
    public int getCount() {
        return taskPoiList != null ? taskPoiList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items can be fetched here, but every row reports id 1, so ids cannot tell rows apart.
        return taskPoiList != null ? taskPoiList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SimpleTaskPoi taskPoi = taskPoiList.get(position);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_store, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvPoiName = (TextView) convertView.findViewById(R.id.tvPoiName);
            holder.ivRound0 = (ImageView) convertView.findViewById(R.id.ivRound0);
            holder.ivRound1 = (ImageView) convertView.findViewById(R.id.ivRound1);
            holder.ivRound2 = (ImageView) convertView.findViewById(R.id.ivRound2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even rows are white and odd rows light gray. Both cases are set because recycled views
        // keep their last background.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(android.R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.bg_light_gray);
        }

        // The label is "name(channel)"; a missing or empty first channel is replaced by a fixed
        // "new" label. The key is matched against this whole string, so it can also highlight text
        // inside the channel part.
        String name = MessageFormat.format("{0}({1})", taskPoi.name,
                TextUtils.isEmpty(taskPoi.mengniu_first_channel) ? "新" : taskPoi.mengniu_first_channel);
        if (searchKey != null) {
            holder.tvPoiName.setText(StringUtil.changeKeyColor(name, searchKey,
                    ContextCompat.getColor(context, R.color.red)));
            holder.tvAddress.setText(StringUtil.changeKeyColor(taskPoi.address, searchKey,
                    ContextCompat.getColor(context, R.color.red)));
        } else {
            holder.tvPoiName.setText(name);
            holder.tvAddress.setText(taskPoi.address);
        }

        // mark each role's visit that falls in the current (server) month
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(taskPoi.market_manager_recent_visit_timestamp);
        if (TimeUtil.isSameMonth(nowCalendar, calendar)) {
            holder.ivRound0.setBackgroundResource(R.drawable.round_poi_blue);
        } else {
            holder.ivRound0.setBackgroundResource(R.drawable.round_transparent_gray);
        }
        calendar.setTimeInMillis(taskPoi.big_region_patroller_recent_visit_timestamp);
        if (TimeUtil.isSameMonth(nowCalendar, calendar)) {
            holder.ivRound1.setBackgroundResource(R.drawable.round_poi_yellow);
        } else {
            holder.ivRound1.setBackgroundResource(R.drawable.round_transparent_gray);
        }
        calendar.setTimeInMillis(taskPoi.head_patroller_recent_visit_timestamp);
        if (TimeUtil.isSameMonth(nowCalendar, calendar)) {
            holder.ivRound2.setBackgroundResource(R.drawable.round_poi_green);
        } else {
            holder.ivRound2.setBackgroundResource(R.drawable.round_transparent_gray);
        }

        // A recent_visit_timestamp of 0 is the "not visited" case and shows a label in place of a
        // date.
        if (taskPoi.recent_visit_timestamp == 0) {
            holder.tvTime.setText("未拜访");
        } else {
            String time = TimeUtil.TimeMillisToTime(taskPoi.recent_visit_timestamp, "yyyy-MM-dd HH:mm");
            holder.tvTime.setText(time);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvPoiName;
        TextView tvAddress;
        TextView tvTime;
        ImageView ivRound0;
        ImageView ivRound1;
        ImageView ivRound2;
    }
}
