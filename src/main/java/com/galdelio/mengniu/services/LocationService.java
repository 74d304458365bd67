/*
 * Runs a one-shot location fix each time the service is started. A new AMap client polls every 3
 * seconds in high-accuracy mode, and each callback updates shared fields with the most accurate
 * fix seen so far. A fix accurate to 100 metres or better is saved to preferences and posted on
 * the EventBus as "get_location_info_success". That fix also ends the client and the service at
 * once. Otherwise, on the fifth callback the best fix is saved and posted, or
 * "get_location_info_failed" is posted with the last error code if no fix succeeded, and then the
 * service stops.
 */
package com.galdelio.mengniu.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.model.LatLng;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.eventBus.OtherEvent;
import com.galdelio.sszq.common.network.SSZQNetWork;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service {

    /**
     * Count of listener callbacks so far, successes and failures alike; the fifth one forces a
     * result.
     */
    private int times;

    /**
     * Last nonzero error code reported by a callback; it is added to the failure message only when
     * it is nonzero.
     */
    private int errCode;

    /**
     * Most accurate successful fix so far; null until the first success, and cleared together with
     * times in onDestroy.
     */
    private LocationInfo bestLocationInfo;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 声明AMapLocationClient类对象
        AMapLocationClient locationClient = new AMapLocationClient(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(aMapLocation -> {
            // Counted before the error check, so failed callbacks also use up the five attempts.
            times++;
            if (aMapLocation.getErrorCode() == 0) {
                // A new fix replaces the stored one only when it is strictly more accurate,
                // meaning a smaller accuracy value: 150 then 150 keeps the first, while 150 then
                // 80 replaces it.
                if (bestLocationInfo == null || (bestLocationInfo.accuracy > aMapLocation.getAccuracy())) {
                    bestLocationInfo = new LocationInfo();
                    bestLocationInfo.lat = aMapLocation.getLatitude();
                    bestLocationInfo.lng = aMapLocation.getLongitude();
                    bestLocationInfo.accuracy = aMapLocation.getAccuracy();
                    bestLocationInfo.adCode = aMapLocation.getAdCode();
                    bestLocationInfo.first_region = aMapLocation.getProvince();
                    bestLocationInfo.second_region = aMapLocation.getCity();
                    bestLocationInfo.third_region = aMapLocation.getDistrict();
                    bestLocationInfo.address = aMapLocation.getAddress();
                    bestLocationInfo.street = aMapLocation.getStreet();
                    bestLocationInfo.streetNumber = aMapLocation.getStreetNum();
                    // A zero time is skipped so the shared server time is not overwritten with it;
                    // the lock on the application class guards the static field against other
                    // writers that synchronize on the same class.
                    if (aMapLocation.getTime() != 0) {
                        synchronized (SSZQBaseApplication.class) {
                            SSZQBaseApplication.serverTime = aMapLocation.getTime();
                        }
                    }

                    // Example: accuracies 150 then 80 give no report on the first callback, and a
                    // report and stop on the second, since 80 is both better than 150 and within
                    // 100.
                    if (aMapLocation.getAccuracy() <= 100) {
                        // Both the JSON entry and the lat:lng pair are written, so readers of
                        // either key see the same fix.
                        SharedPreferencesUtil.save("location_info"
                                , SSZQNetWork.getGson().toJson(bestLocationInfo));
                        LatLng latLng = new LatLng(bestLocationInfo.lat, bestLocationInfo.lng);
                        SharedPreferencesUtil.saveLastLocation(latLng);
                        OtherEvent<LocationInfo> locationInfoOtherEvent = new OtherEvent<>("get_location_info_success", bestLocationInfo);

                        EventBus.getDefault().post(locationInfoOtherEvent);
                        // 停止定位
                        locationClient.stopLocation();
                        locationClient.onDestroy();
                        stopSelf();
                        // Reported once; the report after five callbacks is for longer runs.
                        return;
                    }
                }

            } else {
                // Only the latest nonzero code is kept; an earlier one is overwritten.
                errCode = aMapLocation.getErrorCode();
            }

            // Reached on every callback that did not return early; with no fix within 100 metres,
            // the fifth callback settles the result from whatever is stored.
            if (times >= 5) {
                if (bestLocationInfo == null) {
                    String error = "无法获取您当前的精确位置";
                    // Without a nonzero errCode the message carries no code suffix.
                    if (errCode != 0) {
                        error += ",错误码:" + errCode;
                    }
                    OtherEvent locationInfoOtherEventError = new OtherEvent<>("get_location_info_failed", error);
                    EventBus.getDefault().post(locationInfoOtherEventError);
                } else {
                    SharedPreferencesUtil.save("location_info"
                            , SSZQNetWork.getGson().toJson(bestLocationInfo));
                    LatLng latLng = new LatLng(bestLocationInfo.lat, bestLocationInfo.lng);
                    SharedPreferencesUtil.saveLastLocation(latLng);
                    OtherEvent<LocationInfo> locationInfoOtherEvent = new OtherEvent<>("get_location_info_success", bestLocationInfo);
                    EventBus.getDefault().post(locationInfoOtherEvent);
                }
                // 停止定位
                locationClient.stopLocation();
                locationClient.onDestroy();
                stopSelf();
            }
        });
        // Address details are requested because the stored LocationInfo copies province, city,
        // district and street; mock and cached locations are turned off so each callback is a
        // fresh fix, and the HTTP timeout is 30 seconds.
        locationOption
                //设置定位模式
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                .setOnceLocationLatest(true)
                //设置定位后后台不自动销毁
                .setKillProcess(false)
                //设置wifi主动扫描
                .setWifiScan(true)
                //是否返回地址信息
                .setNeedAddress(true)
                //设置定位时间间隔
                .setInterval(3000)
                //设置是否允许模拟位置
                .setMockEnable(false)
                //设置这次定位是否使用缓存
                .setLocationCacheEnable(false)
                .setHttpTimeOut((long) (1000 * 30));
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 停止定位
        locationClient.stopLocation();
        locationClient.startLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so that a later start of the service begins with a fresh count and no earlier fix.
        times = 0;
        bestLocationInfo = null;
    }
}
