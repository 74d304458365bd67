package com.galdelio.mengniu;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part of AMap's location client: no fix comes here, so the client keeps the
 * app's listeners and the test hands them a fix.
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
    static final List<AMapLocationListener> listeners = new ArrayList<>();

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        listeners.add(listener);
    }

    @Implementation
    protected void startLocation() {
    }

    @Implementation
    protected void stopLocation() {
    }

    /** A GPS fix with an address, as the device reports it. */
    static AMapLocation fix(double lng, double lat, String address) {
        AMapLocation location = new AMapLocation("gps");
        location.setLongitude(lng);
        location.setLatitude(lat);
        location.setAccuracy(20);
        location.setErrorCode(0);
        location.setAddress(address);
        location.setProvince("北京市");
        location.setCity("北京市");
        location.setDistrict("朝阳区");
        location.setAdCode("110105");
        return location;
    }

    /** Hands the fix to the listener the app registered last. */
    static void deliver(AMapLocation location) {
        listeners.get(listeners.size() - 1).onLocationChanged(location);
    }
}
