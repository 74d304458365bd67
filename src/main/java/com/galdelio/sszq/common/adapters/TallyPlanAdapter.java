/*
 * Lists TimeSchedule entries as single-line rows. Each row is a bullet followed by the text
 * TimeUtil.getPermissionTime builds from the schedule's start and end times.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.TimeSchedule;
import com.galdelio.sszq.common.utils.TimeUtil;

import java.text.MessageFormat;
import java.util.List;

/**
 * Description: 清点计划
 */
public class TallyPlanAdapter extends BaseAdapter {

    private List<TimeSchedule> TimeSchedules;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * The inflater is created once. The context itself is kept because TimeUtil receives it on
     * every bind.
     */
    public TallyPlanAdapter(Context context, List<TimeSchedule> TimeSchedules) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.TimeSchedules = TimeSchedules;
    }

    @Override
    public int getCount() {
        return TimeSchedules != null ? TimeSchedules.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return TimeSchedules != null ? TimeSchedules.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeSchedule TimeSchedule = TimeSchedules.get(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            // The row's only child view is cached in the tag, so reused rows skip findViewById.
            convertView = layoutInflater.inflate(R.layout.item_tally_plan, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

            // The start and end strings are passed along with an ISO-8601 UTC pattern that
            // includes milliseconds and a literal Z. The returned text is prefixed with a bullet
            // and a space.
            viewHolder.tvTime.setText(MessageFormat.format("\u2022 {0}", TimeUtil.getPermissionTime(context, TimeSchedule.getStart_time(), TimeSchedule.getEnd_time(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")));

        return convertView;
    }

    private class ViewHolder {
        TextView tvTime;
    }
}
