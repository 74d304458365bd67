package com.galdelio.mengniu.activities;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.galdelio.mengniu.utils.AMapUtil;
import com.galdelio.sszq.common.activities.SSZQClaimShopActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Claims an order task's store (or reports a new one) with the position the map home located.
 */
public class ClaimShopActivity extends SSZQClaimShopActivity {
    @Override
    public JSONObject getLocationInfo() {
        JSONObject jsonObject = new JSONObject();
        final AMapLocation aMapLocation = AMapUtil.getHaveTagLocation();
        try {
            // Without a located fix the accuracy is out of range, so the claim waits for one.
            if (aMapLocation == null) {
                jsonObject.put("accuracy", Integer.MAX_VALUE);
                return jsonObject;
            }
            jsonObject.put("accuracy", (int) aMapLocation.getAccuracy());
            // The location array is ordered [longitude, latitude].
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(aMapLocation.getLongitude());
            jsonArray.put(aMapLocation.getLatitude());
            jsonObject.put("location", jsonArray);
            // An empty city or district takes the region above it, as submitPoi sends them.
            String city = TextUtils.isEmpty(aMapLocation.getCity()) ? aMapLocation.getProvince() : aMapLocation.getCity();
            String district = TextUtils.isEmpty(aMapLocation.getDistrict()) ? city : aMapLocation.getDistrict();
            jsonObject.put("province_name", aMapLocation.getProvince());
            jsonObject.put("city_name", city);
            jsonObject.put("district_name", district);
            jsonObject.put("adcode", aMapLocation.getAdCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
