/*
 * Shows each UserJob as a row with its value as text, plus a check icon when the job is marked
 * selected. Rows are reused through a ViewHolder stored in the view's tag.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.UserJob;

import java.text.MessageFormat;
import java.util.List;

/**
 * Description: 选择职业适配器
 */
public class SelectJobAdapter extends BaseAdapter {
    /**
     * Only the inflater is kept from the context, since nothing else in the adapter uses the
     * context.
     */
    private LayoutInflater inflater;
    private List<UserJob> userJobList;


    public SelectJobAdapter(Context context, List<UserJob> userJobList) {
        inflater = LayoutInflater.from(context);
        this.userJobList = userJobList;
    }

    @Override
    public int getCount() {
        return userJobList != null ? userJobList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return userJobList != null ? userJobList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        UserJob userJob = userJobList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_job, null);
            holder = new ViewHolder();
            holder.tvJob = (TextView) convertView.findViewById(R.id.tvJob);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // MessageFormat turns whatever getValue returns into text, and prints "null" for a null
        // value.
        holder.tvJob.setText(MessageFormat.format("{0}", userJob.getValue()));
        // The background is set on both branches because a reused row may still show the check
        // icon of the job it held before. Resource id 0 clears it.
        if (userJob.isSelect()) {
            holder.ivSelect.setBackgroundResource(R.drawable.ic_check);
        } else {
            holder.ivSelect.setBackgroundResource(0);
        }
        return convertView;
    }


    private class ViewHolder {
        TextView tvJob;
        ImageView ivSelect;
    }
}
