package com.galdelio.mengniu.activities;

import com.amap.api.location.AMapLocation;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.utils.AMapUtil;
import com.galdelio.sszq.common.activities.SSZQClaimShopActivity;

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
            // The same position and regions as a store correction's submitPoi.
            UAApiImpl.putLocation(jsonObject, aMapLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
