/*
 * Lets the user fix a location by dragging a map around their current position, and returns the
 * chosen address to the caller. Intent extras supply an optional store coordinate and an optional
 * distance limit. Each resume starts a location request whose result arrives as an EventBus
 * OtherEvent. That fix recentres the camera, draws a 500 m circle and, on the first fix only,
 * zooms out until the store marker is visible. After that first framing, each finished camera move
 * inside 500 m of the fix is reverse-geocoded into moveLocationInfo, and commit returns that
 * object after an optional distance check. The boolean flags share state between camera callbacks
 * and geocode callbacks, so they decide which camera events are acted on.
 */
package com.galdelio.mengniu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.DetectionUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.eventBus.OtherEvent;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.CrashHandler;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门店位置定位界面
 */
public class StoreLocationActivity extends SSZQBaseActivity implements AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener{

    /**
     * Intent extra key for the store position, a double array read as [0] latitude and [1]
     * longitude; an array of any other length is ignored and no store marker is drawn.
     */
    public static final String POI_LOCATION = "poiLocation";
    public static final int MOVE_MAP_GET_LOCATION = 101;

    TextView tvBack;
    MapView mapView;
    TextView tvTitle;
    TextView tvConfirm;//确认按钮
    TextView tvAddress;//当前位置的地址信息

    RelativeLayout rlPosition;//定位按钮
    ImageView ivPositionIcon;//定位按钮中的图标

    /**
     * The result commit hands back; set from a location event that carries an address, or rebuilt
     * on each successful reverse geocode of the map centre; commit refuses while it or its address
     * is null.
     */
    private LocationInfo moveLocationInfo;
    /**
     * Latest device fix: centre of the range circle and anchor for the 500 m drag limit; null
     * until the first fix, and camera-finish handling does nothing while it is null.
     */
    private LatLng positionLatLng;

    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    /**
     * True while a reverse-geocode request from a camera move is pending; cleared at the top of
     * onRegeocodeSearched whatever the result code.
     */
    private boolean isParsing;
    /**
     * Set while zoomMapToShowStoreMarker steps the zoom out, so its intermediate camera-finish
     * events neither geocode nor trip the drag limit.
     */
    private boolean isZooming;
    /**
     * Stays false until the automatic framing after the first fix ends; while false,
     * onCameraChangeFinish ignores camera moves.
     */
    private boolean isUnFirstPosition;//区别于第一次定位成功
    private boolean isMoveDistanceOut;//标记是否是因为移动距离超过阀值而回到定位点的，是的话忽略此次地图移动结束事件

    private LatLng storeLatLng;//传入的门店的经纬度
    private boolean enableDistanceLimit;
    /**
     * Compared in metres against AMapUtils.calculateLineDistance in commit; 0 when the extra is
     * absent.
     */
    private double distanceLimit;

    TextView tvLocationParsing;

    JumpingBeans jumpingBeans;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherEvent(OtherEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case "get_location_info_success":
                LocationInfo locationInfo = (LocationInfo) event.getData();
                if (locationInfo != null) {
                    // Removing the old circle first keeps repeated location requests from stacking
                    // circles on the map.
                    if (circle != null) {
                        circle.remove();
                    }
                    // Moves the camera as well, which later fires onCameraChangeFinish.
                    addMaker(locationInfo);
                    if (locationInfo.address != null) {
                        moveLocationInfo = locationInfo;
                        safePd.dismiss();
                        tvAddress.setText(locationInfo.address);
                        // Low accuracy only warns; the address is still kept as the result.
                        if (locationInfo.accuracy > 500) {
                            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, "您当前的定位精度较低，请对比您当前的实际位置拖动地图手动调整或点击右下角定位按钮重新定位!",
                                    null, getString(R.string.confirm), false, true, null);
                        }
                    } else {
                        //没有详细地址时，通过逆地理编码获取
                        LatLonPoint latLonPoint = new LatLonPoint(positionLatLng.latitude, positionLatLng.longitude);
                        // Geocodes positionLatLng, just set by addMaker, within 200; the answer
                        // arrives in onRegeocodeSearched, which also dismisses the progress dialog
                        // for this path.
                        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                        geocoderSearch.getFromLocationAsyn(query);
                    }

                } else {
                    safePd.dismiss();
                    showToast("定位失败，请点击点位按钮重试。", 1);
                }
                break;
            case "get_location_info_failed":
                safePd.dismiss();
                String err = (String)event.getData();
                err += ",请点击右下角定位按钮重试。";
                showToast(err, 1);
                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, err, null, getString(R.string.confirm), false, true, null);
                break;
            default:
                break;

        }
    }

    @Override
    public void initVariables() {
        // Not cancelable, so the user waits until a location event or geocode callback dismisses
        // it.
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
        // Paired with the unregister in onDestroy; without it no location events reach
        // onOtherEvent.
        EventBus.getDefault().register(this);
        //初始化门店位置
        double[] location = getIntent().getDoubleArrayExtra(POI_LOCATION);
        if (location != null && location.length == 2) {
            storeLatLng = new LatLng(location[0], location[1]);
        }

        //初始化 是否允许距离限制
        enableDistanceLimit = getIntent().getBooleanExtra("enable_distance_limit", false);
        // The limit is only enforced in commit when this flag is true and a store coordinate was
        // also passed.
        distanceLimit = getIntent().getDoubleExtra("distance_limit", 0d);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_store_location);
        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // Same outcome as the hardware back key in onKeyDown.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mapView = (MapView) findViewById(R.id.mapView);
        // 此方法必须调用
        mapView.onCreate(savedInstanceState);

        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText("位置定位");

        rlPosition = (RelativeLayout) findViewById(R.id.rlPosition);
        ivPositionIcon = (ImageView) findViewById(R.id.ivPositionIcon);
        // Re-requests a fix; the result comes back through onOtherEvent, which recentres the map.
        rlPosition.setOnClickListener(v -> {
            safePd.show();
            startLocationService();
        });

        tvConfirm = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvConfirm.setBackgroundResource(R.drawable.radius_5dp_col_dark_green);
        tvConfirm.setPadding(ScreenUtil.dp2px(this, 5), ScreenUtil.dp2px(this, 5), ScreenUtil.dp2px(this, 5), ScreenUtil.dp2px(this, 5));
        tvConfirm.setTextSize(12);
        tvConfirm.setText("定位\n完成");
        tvConfirm.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        tvConfirm.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // commit either finishes with RESULT_OK or leaves the screen open with a message.
                commit();
            }
        });


        tvLocationParsing = (TextView) findViewById(R.id.tvLocationParsing);

    }

    @Override
    public void loadData() {
        //初始化地图
        initMap();

        //开启wifi连接
        if (!DetectionUtil.isWifiOpen(this)) {
            // wifi管理类
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // Only attempted when Wi-Fi is reported off.
                wifiManager.setWifiEnabled(true);
            }
        }

        // Without a store coordinate there is no store marker, no zoom-to-store step and no
        // distance check.
        if (storeLatLng == null) {
            return;
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi);
        MarkerOptions options = new MarkerOptions();
        options.icon(icon);
        options.zIndex(2);
        // Anchor 0.5, 0.5 centres the icon on the store coordinate.
        options.anchor(0.5f, 0.5f);
        options.position(storeLatLng);
        aMap.addMarker(options);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; returning from the settings screen resumes the activity and
        // runs this check again.
        if (!DetectionUtil.isGpsConnected(this)) {
            SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null, getString(R.string.un_open_gps), getString(R.string.cancel), getString(R.string.config), false, true, new Handler(msg -> {
                // The settings screen opens only when the dialog reports what == 2.
                if (msg.what == 2) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
                return false;
            }));
        } else {
            // Otherwise every resume starts a fresh location request behind the progress dialog.
            safePd.show();
            startLocationService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Matches the mapView.onCreate call in initViews, releasing the map view.
        mapView.onDestroy();
        geocoderSearch = null;
    }



    /**
     * Current range circle; the event handler removes it before each new fix adds another.
     */
    Circle circle;
    /**
     * Stores the fix in positionLatLng, animates the camera to it and draws the circle; removing
     * any earlier circle is the caller's job.
     */
    private void addMaker(LocationInfo locationInfo) {

        positionLatLng = new LatLng(locationInfo.lat, locationInfo.lng);

        returnPositionLocation();

        //在定位点周围绘制500米范围的圆
        CircleOptions circleOptions = new CircleOptions().center(positionLatLng)
                .radius(500)
                .strokeWidth(0f)
                .fillColor(ContextCompat.getColor(mContext, R.color.limit_distance_circle));

        circle = aMap.addCircle(circleOptions);

    }




    /**
     * 逐级缩小地图，直到门店点位出现在视野内
     */
    private void zoomMapToShowStoreMarker() {
        //判断门店是否在视野范围内
        LatLngBounds latLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        // Callers only reach here when storeLatLng is non-null.
        boolean isStoreInMap = latLngBounds.contains(storeLatLng);
        if (isStoreInMap) {
            isUnFirstPosition = true;
            return;
        }

        isZooming = true;
        // zoomOut lowers the zoom by one level, and onFinish recurses until the store fits, e.g.
        // zoom 17, then 16, then 15, roughly doubling the visible span at each step.
        aMap.animateCamera(CameraUpdateFactory.zoomOut(), new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                boolean isStoreInMap = aMap.getProjection().getVisibleRegion().latLngBounds.contains(storeLatLng);
                if (!isStoreInMap) {
                    zoomMapToShowStoreMarker();
                } else {
                    isUnFirstPosition = true;
                    isZooming = false;
                }
            }
            @Override
            public void onCancel() {
                // An interrupted zoom still ends the first framing, so later drags are handled
                // normally.
                isUnFirstPosition = true;
                isZooming = false;
            }
        });
    }

    /**
     * 确定完成
     */
    private void commit() {
        if (moveLocationInfo != null && moveLocationInfo.address != null) {
            //判断需不要限制 距离
            if (enableDistanceLimit && storeLatLng != null) {
                // Measures to the current camera target, not to the stored coordinates in
                // moveLocationInfo.
                float distance = AMapUtils.calculateLineDistance(storeLatLng, aMap.getCameraPosition().target);
                // E.g. a limit of 200 with the centre 350 m from the store shows the prompt and
                // returns nothing.
                if (distance > distanceLimit) {
                    SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_distance_exceeded, null, "只有到店才能答题哦!", null, getString(R.string.i_know), true, true, null);
                    return;
                }
            }

            Intent data = new Intent();
            data.putExtra("location_info", moveLocationInfo);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            showToast("无法解析您当前的位置，请点击点位按钮再次尝试");
        }
    }

    /**
     * 根据位置,设置定位的按钮校正图标
     *
     * @param latLng 地图中心点位置
     */
    private void setPositionIconImg(LatLng latLng) {
        if (positionLatLng == null) {
            return;
        }
        //经纬度相差大于0.0001
        if (Math.abs(positionLatLng.latitude - latLng.latitude) >  0.0001 || Math.abs(positionLatLng.longitude - latLng.longitude) > 0.0001) {
            // bt_position_0 marks the centre as moved away from the fix; bt_position_1 marks it as
            // on the fix.
            ivPositionIcon.setBackgroundResource(R.drawable.bt_position_0);
            return;
        }
        ivPositionIcon.setBackgroundResource(R.drawable.bt_position_1);
    }

    /**
     * 初始化amap对象
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);//设置指南针不可见

        //监听camera改变前后
        aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器
        // The map's own location layer stays off; fixes come only from location events and show as
        // the circle.
        aMap.setMyLocationEnabled(false);

        //设置地图语言
        if (SystemUtil.isZh(this)) {
            aMap.setMapLanguage("zh_cn");
        } else {
            aMap.setMapLanguage("en");
        }

        geocoderSearch = new GeocodeSearch(this);
        // Routes reverse-geocode results to onRegeocodeSearched.
        geocoderSearch.setOnGeocodeSearchListener(this);

    }

    /**
     * 回到定位位置
     */
    private void returnPositionLocation() {
        //移动到当前定位点
        //当前地图的缩放级别不小于17时只移动中心点,否则同时缩放到17
        if (aMap.getCameraPosition().zoom >= 17) {
            // 300 ms animation; onFinish starts store framing only before the first framing is
            // done and only when a store coordinate exists.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(positionLatLng), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (!isUnFirstPosition) {
                        if (storeLatLng != null) {
                            zoomMapToShowStoreMarker();
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(positionLatLng, 17), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (!isUnFirstPosition) {
                        if (storeLatLng != null) {
                            zoomMapToShowStoreMarker();
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

     @Override
     public void onCameraChange(CameraPosition cameraPosition) {

     }

     @Override
     public void onCameraChangeFinish(CameraPosition cameraPosition) {
         // Consumes the single finish event produced by the recentre below, so it is neither
         // geocoded nor checked again.
         if (isMoveDistanceOut) {
             isMoveDistanceOut = false;
             return;
         }
         //不在缩放且定位点已获取到
         if (!(isZooming) && positionLatLng != null) {
             //区分于第一次自动定位成功
             if (!isUnFirstPosition) {
                 //没有门店位置时直接标记为非首次定位
                 if (storeLatLng == null) {
                     isUnFirstPosition = true;
                 }
                 // With no store coordinate, the first finish event just marks framing done
                 // without geocoding it.
                 return;
             }

             //如果移动的距离相对定位点超过500米则恢复到定位点
             if (AMapUtils.calculateLineDistance(positionLatLng, cameraPosition.target) > 500) {
                 isMoveDistanceOut = true;
                 showToast("不能定位到距您当前位置500米外的地方");
                 returnPositionLocation();
                 return;
             }

             //避免异步，多次解析
             if (isParsing) {
                 // A move that finishes while a request is pending is not geocoded.
                 return;
             }
             isParsing = true;
             tvLocationParsing.setVisibility(View.VISIBLE);
             // Animates the characters from index 0 up to the second-to-last one in a 1000 ms
             // wave.
             jumpingBeans = JumpingBeans.with(tvLocationParsing).makeTextJump(0, tvLocationParsing.getText().toString().length() - 1).setIsWave(true).setLoopDuration(1000).build();

             LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
             RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
             geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

             // Runs only for moves that reached the geocode request.
             setPositionIconImg(cameraPosition.target);
         }
     }

     @Override
     public void onGeocodeSearched(GeocodeResult result, int rCode) {

     }

     @Override
     public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
         // Runs for every result, including failures, so neither the dialog nor the parsing label
         // stays up.
         safePd.dismiss();

         isParsing = false;
         if (jumpingBeans != null) {
             jumpingBeans.stopJumping();
         }
         tvLocationParsing.setVisibility(View.GONE);

         if (rCode == AMapException.CODE_AMAP_SUCCESS) {
             if (result != null && result.getRegeocodeAddress() != null
                     && result.getRegeocodeAddress().getFormatAddress() != null) {
                 tvAddress.setText(result.getRegeocodeAddress().getFormatAddress());
                 moveLocationInfo = new LocationInfo();
                 // Coordinates come from the camera target when the callback runs, not from the
                 // query point.
                 moveLocationInfo.lat = aMap.getCameraPosition().target.latitude;
                 moveLocationInfo.lng = aMap.getCameraPosition().target.longitude;
                 moveLocationInfo.adCode = result.getRegeocodeAddress().getAdCode();
                 moveLocationInfo.first_region = result.getRegeocodeAddress().getProvince();
                 moveLocationInfo.second_region = result.getRegeocodeAddress().getCity();
                 moveLocationInfo.third_region = result.getRegeocodeAddress().getDistrict();
                 moveLocationInfo.address = result.getRegeocodeAddress().getFormatAddress();
                 if (result.getRegeocodeAddress().getStreetNumber() != null) {
                     moveLocationInfo.street = result.getRegeocodeAddress().getStreetNumber().getStreet();
                     moveLocationInfo.streetNumber = result.getRegeocodeAddress().getStreetNumber().getNumber();
                 }

                 // Saved as Gson JSON under "location_info" on each successful parse.
                 SharedPreferencesUtil.save("location_info", SSZQNetWork.getGson().toJson(moveLocationInfo));
                 showToast("解析成功!");
             } else {
                 showToast("当前位置无法解析，请点击定位按钮");
             }
         } else {
             // Every non-success code is reported to CrashHandler; only 1802 gets the
             // network-failure title and advice.
             CrashHandler.postCatchedException("parsing location failed with error code:" + rCode);
             String title = null, msg;
             if (rCode == 1802) {
                 title = "网络连接失败";
                 msg = "请检查网络状况是否良好(尽量避免使用2G或热点网络),然后再次移动地图或点击定位按钮";
             } else {
                 msg = "解析失败，请点击定位按钮。错误码：" + rCode;
             }

             SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, title, msg, null, getString(R.string.confirm), false, true, null);
         }

     }

    /**
     * 拦截返回键,取消并关闭界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and cancels, as the header back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
