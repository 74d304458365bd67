package com.galdelio.mengniu.boss_model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.entities.KPI;

import java.util.List;

/**
 * Rows of the KPI list. A title row shows its channel as a header; other rows show the KPI name.
 * The list is the caller's own instance, so refilling it and notifying updates the rows.
 */
public class KPIAdapter extends BaseAdapter {

    private Context context;
    private List<KPI> kpiList;

    public KPIAdapter(Context context, List<KPI> kpiList) {
        this.context = context;
        this.kpiList = kpiList;
    }

    @Override
    public int getCount() {
        return kpiList != null ? kpiList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return kpiList != null ? kpiList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KPI kpi = kpiList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_boss_kpi, parent, false);

            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvKPITitle);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvKPIRowName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both visibilities are set every time because views are recycled between title and
        // KPI rows.
        if (kpi.isTitle) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.GONE);
            holder.tvTitle.setText(kpi.name);
        } else {
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(kpi.name);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvName;
    }
}
