/*
 * Lists search results of two kinds in one row layout, map input tips and task pois, and picks the
 * binding for each item with instanceof. Tips show name, district and the straight-line distance
 * from the last saved location. Task pois show name with channel, address and the last visit time.
 * Once a search key has been set through setKey, name and address text goes through
 * StringUtil.changeKeyColor with the red colour.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.help.Tip;
import com.galdelio.common.util.NumberUtil;
import com.galdelio.common.util.StringUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.utils.TimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class AdrSearchAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> dataList;
    /**
     * Read once in the constructor, so a location saved later is not picked up by this adapter
     * instance.
     */
    private LatLng latLng;
    /**
     * Null means no highlighting; any non-null key is passed to StringUtil.changeKeyColor.
     */
    private String searchKey;

    public AdrSearchAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
        latLng = SharedPreferencesUtil.getLastLatLng();
    }

    public void setKey(String key) {
        searchKey = key;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T t = dataList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_adr, null);
            viewHolder = new ViewHolder();
            viewHolder.tvPoiName = (TextView) convertView.findViewById(R.id.tvPoiName);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (t instanceof Tip) {
            Tip tip = (Tip) t;
            if (searchKey != null) {
                viewHolder.tvPoiName.setText(StringUtil.changeKeyColor(tip.getName(), searchKey, ContextCompat.getColor(context, R.color.red)));
                viewHolder.tvAddress.setText(StringUtil.changeKeyColor(tip.getDistrict(), searchKey, ContextCompat.getColor(context, R.color.red)));
            } else {
                viewHolder.tvPoiName.setText(tip.getName());
                viewHolder.tvAddress.setText(tip.getDistrict());
            }
            // Distance is left blank when the tip has no point or when no saved location was
            // found.
            if (tip.getPoint() != null && latLng != null) {
                LatLng poiLatLng = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
                double distance = AMapUtils.calculateLineDistance(latLng, poiLatLng);
                // Locale.US fixes '.' as the decimal separator, so Double.valueOf can parse the
                // formatted text whatever the device locale.
                DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                String dis;
                // Above 1000 m the value is shown in kilometres, so 1534.2 m formats to 1.53
                // before NumberUtil.doubleTrans and the unit; exactly 1000 m stays in metres.
                if (distance > 1000) {
                    dis = String.valueOf(NumberUtil.doubleTrans(Double.valueOf(df.format(distance / 1000)))) + context.getString(R.string.km);
                } else {
                    dis = String.valueOf(NumberUtil.doubleTrans(Double.valueOf(df.format(distance)))) + context.getString(R.string.m);
                }
                viewHolder.tvDistance.setText(dis);
            } else {
                viewHolder.tvDistance.setText("");
            }
        } else if (t instanceof SimpleTaskPoi) {
            SimpleTaskPoi taskPoi = (SimpleTaskPoi) t;
            // The channel goes in brackets after the name, or a fixed label when the poi has no
            // first channel.
            String name = MessageFormat.format("{0}({1})", taskPoi.name, TextUtils.isEmpty(taskPoi.mengniu_first_channel) ? "新" : taskPoi.mengniu_first_channel);
            if (searchKey != null) {
                viewHolder.tvPoiName.setText(StringUtil.changeKeyColor(name, searchKey, ContextCompat.getColor(context, R.color.red)));
                viewHolder.tvAddress.setText(StringUtil.changeKeyColor(taskPoi.address, searchKey, ContextCompat.getColor(context, R.color.red)));
            } else {
                viewHolder.tvPoiName.setText(name);
                viewHolder.tvAddress.setText(taskPoi.address);
            }
            // A zero timestamp marks a poi with no recorded visit, shown with a fixed label in the
            // distance slot; otherwise the time is formatted to minutes.
            if (taskPoi.recent_visit_timestamp == 0) {
                viewHolder.tvDistance.setText("未拜访");
            } else {
                String time = TimeUtil.TimeMillisToTime(taskPoi.recent_visit_timestamp, "yyyy-MM-dd HH:mm");
                viewHolder.tvDistance.setText(time);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvPoiName;
        TextView tvAddress;
        TextView tvDistance;
    }
}
