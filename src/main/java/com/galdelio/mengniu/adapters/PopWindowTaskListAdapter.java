/*
 * Lists the tasks of one point of interest in a popup. Each row shows that point's shared address
 * and distance, the task title and three dots telling whether three roles visited within the
 * current month. setPoi supplies the point and replaces the task list with its tasks, and getView
 * reads poi fields directly, so setPoi must be called before rows are drawn. The month reference
 * comes from the application's server time captured when the adapter is constructed.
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
import com.galdelio.mengniu.entities.MNPoi;
import com.galdelio.sszq.common.entities.Task;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.utils.TimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PopWindowTaskListAdapter extends BaseAdapter {

    private Context context;
    private List<Task> taskList;
    private MNPoi poi;
    /**
     * Set once in the constructor from MyApplication.serverTime and never refreshed, so all month
     * comparisons use that moment.
     */
    private Calendar nowCalendar;

    public PopWindowTaskListAdapter(Context context,List<Task> taskList) {
        this.context = context;
        this.taskList=taskList;
        nowCalendar=Calendar.getInstance();
        nowCalendar.setTimeInMillis(MyApplication.serverTime);
    }

    public void setPoi(MNPoi poi) {
        this.poi =poi;
        // Replaces the list passed to the constructor; the list only redraws with the new tasks
        // after notifyDataSetChanged.
        taskList=poi.tasks;
    }

    @Override
    public int getCount() {
        return taskList != null ? taskList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return taskList != null ? taskList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        Task task=taskList.get(position);
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_task_poi, null);
            mViewHolder.tvDistance = convertView.findViewById(R.id.tvDistance);
            mViewHolder.tvAddress = convertView.findViewById(R.id.tvAddress);
            mViewHolder.tvPoiName = convertView.findViewById(R.id.tvPoiName);
            mViewHolder.tvTime = convertView.findViewById(R.id.tvTime);
            // The time field is hidden once at inflation and never shown by this adapter.
            mViewHolder.tvTime.setVisibility(View.GONE);
            mViewHolder.ivRound0 = convertView.findViewById(R.id.ivRound0);
            mViewHolder.ivRound1 = convertView.findViewById(R.id.ivRound1);
            mViewHolder.ivRound2 = convertView.findViewById(R.id.ivRound2);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Alternating backgrounds, white on even positions and light gray on odd ones, are set on
        // every bind because rows are recycled across positions.
        if (position % 2 == 0)
            convertView.setBackgroundResource(android.R.color.white);
        else
            convertView.setBackgroundResource(R.color.bg_light_gray);

        mViewHolder.tvAddress.setText(poi.address);
        List<Double> lastLocation = SharedPreferencesUtil.getLastLocation();
        // Distance is computed only when a stored last location with exactly two values exists.
        if (lastLocation!=null&&lastLocation.size()==2) {
        double distance = NumberUtil.getDistance(lastLocation.get(0), lastLocation.get(1), poi.location.get(0), poi.location.get(1));
        // Root locale symbols keep the decimal separator a dot, so Double.valueOf can parse the
        // formatted text whatever the device locale.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String s;
        // Above 1000 meters the value is shown in kilometers; e.g. 1234.5 becomes 1.2345, is
        // formatted to "1.23" and gets the km string, while exactly 1000 stays in meters as
        // "1000.00", parsed to 1000.0.
        if (distance > 1000) {
            s = NumberUtil.doubleTrans(Double.valueOf(df.format(distance / 1000))) + context.getString(R.string.km);
        } else {
            s = NumberUtil.doubleTrans(Double.valueOf(df.format(distance))) + context.getString(R.string.m);
        }
        mViewHolder.tvDistance.setText(s);
        }
        mViewHolder.tvPoiName.setText(task.getTitle());
        // 打卡情况
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(task.getMarket_manager_recent_visit_timestamp());
        if (TimeUtil.isSameMonth(nowCalendar,calendar))
            mViewHolder.ivRound0.setBackgroundResource(R.drawable.round_poi_blue);
        else
            mViewHolder.ivRound0.setBackgroundResource(R.drawable.round_transparent_gray);
        calendar.setTimeInMillis(task.getBig_region_patroller_recent_visit_timestamp());
        if (TimeUtil.isSameMonth(nowCalendar,calendar))
            mViewHolder.ivRound1.setBackgroundResource(R.drawable.round_poi_yellow);
        else
            mViewHolder.ivRound1.setBackgroundResource(R.drawable.round_transparent_gray);
        calendar.setTimeInMillis(task.getHead_patroller_recent_visit_timestamp());
        if (TimeUtil.isSameMonth(nowCalendar,calendar))
            mViewHolder.ivRound2.setBackgroundResource(R.drawable.round_poi_green);
        else
            mViewHolder.ivRound2.setBackgroundResource(R.drawable.round_transparent_gray);
        return convertView;
    }

    private class ViewHolder {
        TextView tvAddress, tvDistance, tvTime, tvPoiName;
        ImageView ivRound0, ivRound1, ivRound2;
    }
}
