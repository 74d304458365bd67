/*
 * Specializes a shared activity list adapter so that normal rows show the distance from the last
 * saved position to the activity's shop, the shop address with a location icon, and the shop name.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.view.View;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.galdelio.common.util.NumberUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.adapters.SSZQPopWindowUAListAdapter;
import com.galdelio.sszq.common.entities.UserActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class PopWindowUAListAdapter extends SSZQPopWindowUAListAdapter {

    public PopWindowUAListAdapter(Context context, List<UserActivity> userActivities) {
        super(context, userActivities);
    }

    /**
     * Read once when the adapter is built, after the super constructor, so later location changes
     * only show up in a new adapter.
     */
    private LatLng latLng = SharedPreferencesUtil.getLastLatLng();

    @Override
    protected void setRestrictionWithNormal(UserActivity userActivity, ViewHolder mViewHolder) {
        mViewHolder.tvDistance.setVisibility(View.VISIBLE);
        mViewHolder.tvRestriction.setVisibility(View.VISIBLE);
        mViewHolder.ivRestrictionIcon.setVisibility(View.VISIBLE);
        // AMap's LatLng takes latitude first, so the location list is read with index 1 as
        // latitude and index 0 as longitude.
        LatLng uaLatLng = new LatLng((Double) userActivity.getPoi_location().get(1), (Double) userActivity.getPoi_location().get(0));
        double distance = AMapUtils.calculateLineDistance(latLng, uaLatLng);
        // US symbols fix the decimal separator to a dot so Double.valueOf parses the formatted
        // text; e.g. 2500.0 meters becomes "2.50" and is shown with the km string.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        String s;
        if (distance > 1000) {
            s = NumberUtil.doubleTrans(Double.valueOf(df.format(distance / 1000))) + context.getString(R.string.km);
        } else {
            s = NumberUtil.doubleTrans(Double.valueOf(df.format(distance))) + context.getString(R.string.m);
        }
        // A separator follows the distance because the address is shown right after it.
        mViewHolder.tvDistance.setText(s + " · ");
        mViewHolder.tvRestriction.setText(userActivity.getPoi().getAddress());
        mViewHolder.ivRestrictionIcon.setBackgroundResource(R.drawable.ic_location);
        mViewHolder.tvPoiName.setText(userActivity.getPoi().getName());
    }
}
