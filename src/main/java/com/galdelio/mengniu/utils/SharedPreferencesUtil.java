/*
 * Adds a last-location entry to the shared preferences helper, stored as "latitude:longitude"
 * under lastLocation. saveLastLocation writes it and getLastLatLng parses it back.
 */
package com.galdelio.mengniu.utils;

import com.amap.api.maps2d.model.LatLng;

public class SharedPreferencesUtil extends com.galdelio.sszq.common.utils.SharedPreferencesUtil {

    public static void saveLastLocation(LatLng latLng){
        if(latLng == null){
            return;
        }
        String ll = latLng.latitude + ":" + latLng.longitude;
        // commit writes synchronously, so the value is stored before the call returns.
        getEditor().putString("lastLocation",ll).commit();
    }

    public static LatLng getLastLatLng(){
        LatLng latLng = null;
        String latLngStr = getSP().getString("lastLocation",null);
        // Returns null when nothing has been saved yet; a stored value is expected to split into
        // exactly two numbers.
        if(latLngStr != null){
            String[] ll = latLngStr.split(":");
            latLng = new LatLng(Double.valueOf(ll[0]),Double.valueOf(ll[1]));
        }
        return latLng;
    }

}
