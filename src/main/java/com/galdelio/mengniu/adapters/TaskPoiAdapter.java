/*
 * Fills one list row per SimpleTaskPoi with its name, address, distance from the last saved
 * location, last-visit time and three monthly visit markers. The month for those markers comes
 * from MyApplication.serverTime, read once in the constructor, so every row is compared against
 * the same moment for the adapter's life. getView reuses rows through a ViewHolder kept as the
 * view's tag.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.mengniu.MyApplication;
import com.galdelio.mengniu.R;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.utils.TimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TaskPoiAdapter extends BaseAdapter {
    private Context context;
    private List<SimpleTaskPoi> taskPoiList;
    /**
     * Set from the server time at construction; the visit markers in getView compare against its
     * month.
     */
    private Calendar nowCalendar;

    public TaskPoiAdapter(Context context, List<SimpleTaskPoi> taskPoiList){
        this.context = context;
        this.taskPoiList = taskPoiList;
        nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(MyApplication.serverTime);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks getView for a row.
        return taskPoiList!=null?taskPoiList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return taskPoiList!=null?taskPoiList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleTaskPoi taskPoi = taskPoiList.get(position);
        ViewHolder holder;
        // Inflate and look up child views only for a new row; a recycled row gives its holder back
        // through the tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_task_poi,null);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvPoiName = (TextView) convertView.findViewById(R.id.tvPoiName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.ivRound0 = (ImageView) convertView.findViewById(R.id.ivRound0);
            holder.ivRound1 = (ImageView) convertView.findViewById(R.id.ivRound1);
            holder.ivRound2 = (ImageView) convertView.findViewById(R.id.ivRound2);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions get white and odd ones light gray; it is set on every call because a
        // recycled row may carry the other color.
        if(position%2==0){
            convertView.setBackgroundResource(android.R.color.white);
        }else {
            convertView.setBackgroundResource(R.color.bg_light_gray);
        }

        holder.tvPoiName.setText(taskPoi.name);
        holder.tvAddress.setText(taskPoi.address);

        //计算与当前位置的距离
        List<Double> lastLocation = SharedPreferencesUtil.getLastLocation();
        if(lastLocation!=null&&lastLocation.size()==2) {
            // The saved location must hold exactly two numbers, passed in the same order as the
            // first two entries of poi_location.
            double distance = NumberUtil.getDistance(
                    lastLocation.get(0), lastLocation.get(1),
                    taskPoi.poi_location.get(0), taskPoi.poi_location.get(1));
            // Locale.US keeps '.' as the separator so Double.valueOf can parse the formatted text.
            // For example 1234.567 is over 1000, becomes 1.234567, formats to "1.23" and gets the
            // km suffix; 850.5 formats to "850.50" and gets the m suffix. Exactly 1000 still shows
            // in meters.
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            String distanceString;
            if(distance>1000){
                distanceString = NumberUtil.doubleTrans(Double.valueOf(df.format(distance / 1000)))
                        + context.getString(R.string.km);
            }else {
                distanceString = NumberUtil.doubleTrans(Double.valueOf(df.format(distance)))
                        + context.getString(R.string.m);
            }
            holder.tvDistance.setText(distanceString);
        }

        // This must follow the setText of the name above, so a name A with channel B reads "A(B)".
        if(taskPoi.mengniu_first_channel!=null){
            holder.tvPoiName.append("("+taskPoi.mengniu_first_channel+")");
        }
        // One Calendar is reset for each of the three roles in turn; a marker takes its color only
        // when TimeUtil.isSameMonth matches that role's last visit with nowCalendar, else the gray
        // circle.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(taskPoi.market_manager_recent_visit_timestamp);
        if(TimeUtil.isSameMonth(nowCalendar,calendar)){
            holder.ivRound0.setBackgroundResource(R.drawable.round_poi_blue);
        }else {
            holder.ivRound0.setBackgroundResource(R.drawable.round_transparent_gray);
        }
        calendar.setTimeInMillis(taskPoi.big_region_patroller_recent_visit_timestamp);
        if(TimeUtil.isSameMonth(nowCalendar,calendar)){
            holder.ivRound1.setBackgroundResource(R.drawable.round_poi_yellow);
        }else {
            holder.ivRound1.setBackgroundResource(R.drawable.round_transparent_gray);
        }
        calendar.setTimeInMillis(taskPoi.head_patroller_recent_visit_timestamp);
        if(TimeUtil.isSameMonth(nowCalendar,calendar)){
            holder.ivRound2.setBackgroundResource(R.drawable.round_poi_green);
        }else {
            holder.ivRound2.setBackgroundResource(R.drawable.round_transparent_gray);
        }

        // A timestamp of 0 means no visit and shows a fixed not-visited label instead of a
        // formatted date.
        if(taskPoi.recent_visit_timestamp==0){
            holder.tvTime.setText("未拜访");
        }else {
            String time = TimeUtil.TimeMillisToTime(taskPoi.recent_visit_timestamp,"yyyy-MM-dd HH:mm");
            holder.tvTime.setText(time);
        }
        return convertView;
    }

    private class ViewHolder{
        TextView tvDistance;
        TextView tvAddress;
        TextView tvPoiName;
        TextView tvTime;
        ImageView ivRound0;
        ImageView ivRound1;
        ImageView ivRound2;
    }
}
