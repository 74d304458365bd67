/*
 * Shows the visits returned by a search under one user in the same store row layout used for the
 * region search. Each row shows the store name with its channel, the address and the visit's
 * submit time. The per-role visit dots are hidden, and a key set through setKey is highlighted in
 * red in the name and address.
 */
package com.galdelio.mengniu.boss_model.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdelio.common.util.StringUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.entities.SearchByUserStore;
import com.galdelio.sszq.common.utils.TimeUtil;

import java.text.MessageFormat;
import java.util.List;

public class SearchStoreByUserAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the same list the activity fills in place, so a call to notifyDataSetChanged is
     * enough to show new data.
     */
    private List<SearchByUserStore> storeList;

    private String searchKey;

    public SearchStoreByUserAdapter(Context context, List<SearchByUserStore> storeList) {
        this.context = context;
        this.storeList = storeList;
    }

    public void setKey(String key) {
        this.searchKey = key;
    }

    @Override
    public int getCount() {
        return storeList != null ? storeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no items or ids; the activity reads storeList by position itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchByUserStore store = storeList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_store, null);
            holder = new ViewHolder();
            holder.tvPoiName = (TextView) convertView.findViewById(R.id.tvPoiName);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.llRounds = (LinearLayout) convertView.findViewById(R.id.llRounds);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The name is built as "name(channel)", with a fixed "new" label when the store's first
        // channel is empty.
        String name = MessageFormat.format("{0}({1})", store.poi.name,
                TextUtils.isEmpty(store.poi.mengniu_first_channel) ? "新" : store.poi.mengniu_first_channel);

        if (searchKey != null) {
            holder.tvPoiName.setText(StringUtil.changeKeyColor(name, searchKey,
                    ContextCompat.getColor(context, R.color.red)));
            holder.tvAddress.setText(StringUtil.changeKeyColor(store.poi.address, searchKey,
                    ContextCompat.getColor(context, R.color.red)));
        } else {
            holder.tvPoiName.setText(name);
            holder.tvAddress.setText(store.poi.address);
        }

        // submit_time is parsed with a pattern that has milliseconds and a literal Z, then shown
        // as year-month-day hour:minute.
        String time = TimeUtil.convertDateStringFormat(store.submit_time,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm");
        holder.tvTime.setText(time);
        // INVISIBLE hides the dots but still reserves their space, so these rows line up with the
        // region-search rows.
        holder.llRounds.setVisibility(View.INVISIBLE);

        // Even rows are white and odd rows light gray, set every time because rows are recycled.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(android.R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.bg_light_gray);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvPoiName;
        TextView tvAddress;
        TextView tvTime;
        LinearLayout llRounds;
    }
}
