/*
 * Shows the stores near the user on a map for one locally stored user activity, and lets the user
 * claim that activity from the current location. loadData reads the activity from the local
 * database on a worker thread and only then configures the map. Registering this class as the
 * map's location source starts location fixes through activate. An accepted fix moves the camera,
 * redraws the location icon and may refetch store markers. The report button sends the claim, and
 * the claim result is then queried once, either after a delay or on an EventBus message, with
 * isGrabbed guarding against a second query. A successful result opens the answer page.
 */
package com.galdelio.mengniu.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.DetectionUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.utils.AMapUtil;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Poi;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.MsgEvent;
import com.galdelio.sszq.common.entities.eventBus.PopupWindowEvent;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.PoiPopupWindow;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 周边门店地图
 */
public class NewStorePositionActivity extends SSZQBaseActivity implements LocationSource,
        AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    /**
     * Obtained in loadData; initMapConfig, moveMapCenter and the marker code all assume it is
     * already set.
     */
    private AMap aMap;//地图对象
    /**
     * Camera target recorded when a camera move finishes; it is used only to choose the position
     * button image.
     */
    private LatLng mapCenterLatLng;
    /**
     * Point the current store list was fetched around. It starts as the last saved position and is
     * replaced only when changeLocationInfo decides to fetch stores again.
     */
    private LatLng positionLatLng;//位置地址

    /**
     * Created in initMapConfig and reused by changeLocationInfo, which swaps its icon for an
     * inflated address view on every accepted fix.
     */
    private MyLocationStyle myLocationStyle;
    /**
     * Callback handed over by the map in activate; forwarding a fix to it draws the location dot.
     * It is cleared in deactivate.
     */
    private OnLocationChangedListener mListener;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption;
    /**
     * Successful fixes counted since the last accepted one; onLocationChanged uses it to accept an
     * inaccurate fix after enough tries.
     */
    private int positionCount;
    /**
     * Latest accepted fix that carried both an adcode and a province. It stays null until such a
     * fix arrives, and grabUA refuses to send while it is null.
     */
    private AMapLocation aMapLocation;

    /**
     * Kept in step with markerList: each marker is built from one entry of this list, and both are
     * replaced together on a successful fetch.
     */
    private List<Poi> poiList;
    private List<Marker> markerList;
    /**
     * True until the first store fetch succeeds. While true, every accepted fix fetches stores,
     * whatever the distance moved.
     */
    private boolean isFirstGetData;

    /**
     * Loaded from the local database in loadData and later replaced by the server copy in
     * grabbedResultOfOnLine.
     */
    private UserActivity userActivity;
    private String activityId;

    /**
     * Set before a result query so that only one query runs at a time. It is reset on a query
     * failure, and set by a "grab_failed" message, which blocks later queries.
     */
    private boolean isGrabbed;

    /**
     * Runs on the main thread and ignores messages while the screen is not visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event == null) {
            return;
        }
        if (!isVisible) {
            return;
        }

        if (event.getType().equals("new_mq_msg")) {
            ivHintCS.setVisibility(View.VISIBLE);
        } else if (event.getType().equals("grab_success")) {
            // Both this message and the delayed call in grabUA lead here; isGrabbed lets only the
            // first one query the server.
            grabbedResultOfOnLine();
        } else if (event.getType().equals("grab_failed")) {
            isGrabbed = true;
            safePd.dismiss();
            showToast(event.getMessage().getContent(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Recentres the map so the clicked marker sits in the middle of the part of the map that the
     * popup does not cover.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopupWindowEvent(PopupWindowEvent event) {
        if (event == null) return;
        if (clickMarker == null) return;
        if (!isVisible) return;

        if (event.getType().equals("changeHeight")) {
            int mapHeight = mapView.getHeight();
            int popHeight = event.getChangeSize();
            // Example: map 1000 px high, popup 400 px gives 500 - 300 = 200. The new centre lies
            // 200 px below the marker, so after the move the marker ends up 300 px from the top,
            // the middle of the 600 px left uncovered.
            int diffHeight = (mapHeight / 2 - (mapHeight - popHeight) / 2);
            Projection projection = aMap.getProjection();
            Point clickPoint = projection.toScreenLocation(clickMarker.getPosition());
            int centerHeight = clickPoint.y + diffHeight;
            Point centerPoint = new Point(clickPoint.x, centerHeight);
            LatLng latLng = projection.fromScreenLocation(centerPoint);
            // Animates over 500 ms; nothing needs to happen when the animation finishes or is
            // cancelled.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    public void initVariables() {
        // Not cancelable, so the user cannot dismiss it while a location or network request is
        // pending.
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
        // Id of the activity to show, read from the "activity_id" extra; loadData uses it to look
        // up the local record.
        activityId = getIntent().getStringExtra("activity_id");
        isFirstGetData = true;
        poiList = new ArrayList<>();
        markerList = new ArrayList<>();

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    MapView mapView;
    TextView tvLeft, tvTitle, tvReport;
    ImageView ivPositionIcon;
    RelativeLayout rlPosition;

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_new_store_position);

        mapView = findViewById(R.id.map);//获取地图控件引用
        // The MapView must receive the saved state before its map is used.
        mapView.onCreate(savedInstanceState);//创建地图
        rlPosition = findViewById(R.id.rlPosition);
        // Shows the progress dialog, prompts for GPS or Wi-Fi if needed, and restarts the location
        // client, which changeLocationInfo stops after each accepted fix.
        rlPosition.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                safePd.show();
                checkGPSAndWifi();
                locationClient.startLocation();
            }
        });
        ivPositionIcon = findViewById(R.id.ivPositionIcon);

        tvLeft = findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_dark);
        tvLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(getString(R.string.store_nearby_me));

        tvReport = findViewById(R.id.tvReport);
        tvReport.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Asks for confirmation before claiming; only a reply with what equal to 2 starts
                // grabUA.
                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_distance_exceeded, null,
                        getString(R.string.report_prompt),
                        getString(R.string.cancel), getString(R.string.confirm),
                        false, true, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (msg.what == 2) {
                                    grabUA();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void loadData() {
        if (aMap == null) {
            // The map object is fetched once and kept for the life of the activity.
            aMap = mapView.getMap();
        }

        //读取上次位置
        positionLatLng = SharedPreferencesUtil.getLastLatLng();
        // Centres the map on the last saved point at once, before any fix has arrived.
        if (positionLatLng != null) {
            moveMapCenter(positionLatLng);
        }

        safePd.show();

        // Created on the calling thread, so its message runs the map setup back on that thread
        // after the database read finishes.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //初始化地图配置
                initMapConfig();
                checkGPSAndWifi();
            }
        };
        // The database read runs off the calling thread. Location, and with it getPois, starts
        // only after userActivity is set, because initMapConfig is what triggers activate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                userActivity = UserActivityDBHelper.getInstance().getUserActivity
                        (activityId);
                if (userActivity == null) {
                    // Without a local record there is nothing to show, so the screen closes and
                    // the map is never configured.
                    finish();
                    return;
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Checks GPS first and Wi-Fi only when GPS is on, so at most one prompt is shown per call. It
     * only prompts and does not block location.
     */
    private void checkGPSAndWifi() {
        if (!DetectionUtil.isGpsConnected(this)) {
            SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null, getString(R.string
                            .un_open_gps), getString(R.string.cancel), getString(R.string.config),
                    false, true, new Handler(msg -> {
                        // A reply with what equal to 2 opens the system location settings.
                        if (msg.what == 2) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                        // Returning false lets the Handler run its own handleMessage as well.
                        return false;
                    }));
        } else if (!DetectionUtil.isWifiConnected(this)) {
            SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null, getString(R.string
                    .un_open_wifi), getString(R.string.cancel), getString(R.string.confirm), false,
                    true, new Handler(msg -> {
                        if (msg.what == 2) {
                            // Turns Wi-Fi on directly rather than opening settings, if the Wi-Fi
                            // service is available.
                            WifiManager wifiManager = (WifiManager) mContext
                                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null) {
                                wifiManager.setWifiEnabled(true);
                            }
                        }
                        return false;
                    }));
        }
    }

    /**
     * Marker currently shown highlighted with its popup open; the popup's dismiss listener
     * restores its icon and clears it.
     */
    private Marker clickMarker;
    PoiPopupWindow poiPopupWindow;

    /**
     * Always returns true, which consumes the click so the map's default marker handling does not
     * run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Clicking the marker that is already highlighted changes nothing.
        if (clickMarker != null && marker.getId().equals(clickMarker.getId())) {
            return true;
        }
        if (marker.getObject() instanceof Poi) {
            Poi poi = (Poi) marker.getObject();
            // The popup is shown before clickMarker is reassigned. Showing dismisses any old
            // popup, and its dismiss listener resets the previous marker's icon and clears
            // clickMarker; the new marker is set after that.
            showPopupWindow(poi);

            BitmapDescriptor markerIcon = AMapUtil.createBitmapDescriptorOfPoi(this, true);
            marker.setIcon(markerIcon);
            clickMarker = marker;
        }
        return true;
    }

    private void showPopupWindow(Poi poi) {
        // The popup is built once and reused. Its dismiss listener is the single place where the
        // highlight is undone.
        if (poiPopupWindow == null) {
            poiPopupWindow = new PoiPopupWindow(this);
            poiPopupWindow.setFocusable(true);
            poiPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (clickMarker != null) {
                        BitmapDescriptor markerIcon = AMapUtil
                                .createBitmapDescriptorOfPoi(mContext, false);
                        clickMarker.setIcon(markerIcon);
                        clickMarker = null;
                    }
                    poiPopupWindow.setPoi(null);
                }
            });
        } else {
            // Dismissing first fires the listener, which clears the old poi and marker before the
            // new poi is set.
            poiPopupWindow.dismiss();
        }
        poiPopupWindow.setPoi(poi);
        // Anchored to the bottom centre of the root layout.
        poiPopupWindow.showAtLocation((View) findViewById(R.id.rlMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initMapConfig() {
        myLocationStyle = new MyLocationStyle();
        // Transparent stroke and fill hide the accuracy circle, leaving only the location icon.
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth((float) 0.0);
        aMap.setMyLocationStyle(myLocationStyle);
        // The map's own buttons are turned off; the rlPosition view acts as the location button
        // instead.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        // Registering here leads the map to call activate, which creates and starts the location
        // client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        // Map labels follow the system language: Chinese when SystemUtil reports it, English
        // otherwise.
        if (SystemUtil.isZh(this)) {
            aMap.setMapLanguage("zh_cn");
        } else {
            aMap.setMapLanguage("en");
        }
    }

    /**
     * Keeps the current zoom when it is already 12 or more, and otherwise also zooms to 20.
     * Example: at zoom 10 the camera goes to zoom 20; at zoom 15 it stays at 15. Both cases
     * animate over 300 ms.
     */
    private void moveMapCenter(LatLng latLng) {
        if (aMap.getCameraPosition().zoom >= 12) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 300,
                    new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20), 300,
                    new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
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

    /**
     * Only finished camera moves are handled, so the button image is not recomputed on every frame
     * of a move.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        mapCenterLatLng = cameraPosition.target;
        setPositionIconImg(mapCenterLatLng);
    }

    /**
     * Uses a tolerance of 0.0001 degrees on each axis. Example: a latitude difference of 0.00005
     * shows bt_position_1, and 0.0002 shows bt_position_0. A null position always shows
     * bt_position_0.
     */
    private void setPositionIconImg(LatLng latLng) {
        if (positionLatLng == null || Math.abs(positionLatLng.latitude - latLng.latitude) > 0.0001 || Math.abs(positionLatLng
                .longitude - latLng.longitude) > 0.0001) {
            ivPositionIcon.setBackgroundResource(R.drawable.bt_position_0);
        } else {
            ivPositionIcon.setBackgroundResource(R.drawable.bt_position_1);
        }
    }

    private void getPois() {
        String POSTId = null;
        String GETId = null;
        // An "opening" activity sends its id as the GET id; any other status sends it as the POST
        // id. Exactly one of the two is non-null.
        if (userActivity.getStatus().equals("opening")) {
            GETId = userActivity.getActivity_id();
        } else {
            POSTId = userActivity.getActivity_id();
        }
        UAApiImpl.getUAApiImpl().getPois(POSTId, GETId, positionLatLng, new SSZQObserver(mActivity,
                safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // Cleared only on success, so after a failed first fetch the next accepted fix
                // fetches again.
                isFirstGetData = false;
                poiList.clear();
                // The old markers are removed from the map before the list is replaced; otherwise
                // they would stay drawn with no reference kept to them.
                for (Marker marker : markerList) {
                    marker.remove();
                }
                markerList.clear();
                // The result list replaces poiList, and each store then gets a new marker.
                poiList = (List<Poi>) errorInfo.object;
                for (Poi poi : poiList) {
                    markerList.add(AMapUtil.createPoiMarker(mContext, poi, aMap));
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Filters fixes before use. A fix within 500 m accuracy is taken at once; otherwise the sixth
     * successful fix since the last accepted one is taken anyway. Example: five fixes at 600 to
     * 900 m are dropped, then a sixth at 1000 m is accepted. Fixes with an error code are only
     * logged and do not count.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                positionCount++;
                if (aMapLocation.getAccuracy() < 500) {
                    changeLocationInfo(aMapLocation);
                } else if (positionCount >= 6) {
                    changeLocationInfo(aMapLocation);
                }
            } else {
                //定位失败
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation
                        .getErrorInfo();
                Log.e("location err", errText);
            }
        }
    }

    private void changeLocationInfo(AMapLocation aMapLocation) {
        // Resets the counter so the next round of fixes starts from zero.
        positionCount = 0;
        // The camera zooms to 20 until a fix carrying an adcode and province has been stored,
        // because aMapLocation stays null until then.
        if (this.aMapLocation == null) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(20));
        }

        // A fix without adcode or province still moves the map, but it is not kept for grabUA,
        // which needs both values.
        if (!TextUtils.isEmpty(aMapLocation.getAdCode()) && !TextUtils.isEmpty(aMapLocation
                .getProvince())) {
            this.aMapLocation = aMapLocation;
        }

        //显示系统小蓝点
        if (mListener != null) {
            mListener.onLocationChanged(aMapLocation);
        }

        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation
                .getLongitude());

        moveMapCenter(latLng);

        // Fixes run once per request: the client is stopped after an accepted fix and is restarted
        // from the rlPosition click.
        locationClient.stopLocation();

        // Both address fields in the inflated view get the same text; the whole view then becomes
        // the location icon.
        View view = LayoutInflater.from(this).inflate(R.layout.view_new_store_position,
                null);
        TextView tvAddress = view.findViewById(R.id.tvAddress);
        tvAddress.setText(getString(R.string.current_position) + ":" + aMapLocation.getAddress());
        TextView tvAddress2 = view.findViewById(R.id.tvAddress2);
        tvAddress2.setText(getString(R.string.current_position) + ":" + aMapLocation.getAddress());
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(view));
        aMap.setMyLocationStyle(myLocationStyle);

        // Stores are refetched on the first fetch or when the new fix is more than 1000 m from the
        // last fetch point. Example: 800 m away only dismisses the dialog; 1500 m refetches around
        // the new point. While isFirstGetData is true, the short-circuit keeps a null
        // positionLatLng out of the distance call.
        if (!isFirstGetData && !(AMapUtils.calculateLineDistance(latLng, positionLatLng) > 1000)) {
            safePd.dismiss();
        } else {
            positionLatLng = latLng;
            getPois();
        }
    }

    /**
     * Creates the client only when none exists. It uses high accuracy, a 5000 ms interval, a 15000
     * ms HTTP timeout and address lookup; the address supplies the adcode, province and text used
     * elsewhere.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                    .setKillProcess(true)
                    .setNeedAddress(true)
                    .setInterval(5000)
                    .setHttpTimeOut(15000);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            //开始定位
            locationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client and drops the reference, so a later activate builds a new one.
     * The null check covers a client that was never created.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the client only if the map activated location before; activate does nothing
        // while a client still exists.
        if (mListener != null) {
            activate(mListener);
        }
        // The MapView is sent the same lifecycle calls as the activity: resume, pause, save and
        // destroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁地图
        mapView.onDestroy();
        // Releases the location client after the map is destroyed.
        deactivate();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Writes the accepted fix's adcode, province, city, district and coordinates into the
     * activity, then sends the claim.
     */
    private void grabUA() {
        if (aMapLocation == null) {
            showToast(getString(R.string.waiting_position), Toast.LENGTH_SHORT);
            return;
        }

        safePd.show();
        userActivity.setFind_poi_adcode(aMapLocation.getAdCode());
        userActivity.setAnswer_province_name(aMapLocation.getProvince());
        userActivity.setAnswer_city_name(aMapLocation.getCity());
        userActivity.setFind_poi_lat(aMapLocation.getLatitude());
        userActivity.setFind_poi_lng(aMapLocation.getLongitude());
        userActivity.setAnswer_district_name(aMapLocation.getDistrict());
        UAApiImpl.getUAApiImpl().grabSurveyUA(userActivity, new SSZQObserver(mActivity, safePd,
                null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // Queries the result after 5000 ms on success, unless a "grab_success" message has
                // already started the query.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        grabbedResultOfOnLine();
                    }
                }, 5000);
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                if (errorInfo == null) return;  // no network: the observer shows a toast
                // An "activity_template_grabbed" error is still followed by a result query.
                if (errorInfo.getType().equals("activity_template_grabbed")) {
                    grabbedResultOfOnLine();
                } else {
                    safePd.dismiss();
                    showToast(errorInfo.getPromptMsg(mContext), Toast.LENGTH_SHORT);
                    SSZQNetWork.isInvalidAccessToken(mContext, errorInfo);
                    // Closes the screen after the toast when the server reports an activity
                    // already being answered.
                    if (errorInfo.getType().equals("has_answering_activity")) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Fetches the result of the claim and opens the answer page. isGrabbed makes repeated calls
     * return at once while a query is running or after it has succeeded.
     */
    private void grabbedResultOfOnLine() {
        if (isGrabbed) {
            return;
        }
        isGrabbed = true;
        UAApiImpl.getUAApiImpl().grabbedResult(userActivity.getActivity_id(), new
                SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        UserActivity ua = (UserActivity) errorInfo.object;
                        userActivity = ua;
                        //通知更新ID
                        UserActivity onlyIdUA = new UserActivity();
                        onlyIdUA.setActivity_id(ua.getActivity_id());
                        EventBus.getDefault().post(new UAEvent(onlyIdUA,
                                "updateOnlineUAId"));
                        // When a training paper exists and is not completed, the answer page opens
                        // only after the prompt is answered with what equal to 2; otherwise it
                        // opens at once.
                        if (userActivity.isHas_training_paper() && !userActivity
                                .isTraining_paper_completed()) { //有培训试卷并且没有完成
                            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt,
                                    null,
                                    R.string.need_answer_training_questions, null,
                                    getString(R.string.start_training), false, true,
                                    new Handler(msg -> {
                                        if (msg.what == 2) {
                                            toAnswerPager();
                                        }
                                        return false;
                                    }));
                        } else {
                            toAnswerPager();
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        // Clearing the flag allows another query after a failure; only
                        // "activity_not_exist" shows a message.
                        isGrabbed = false;
                        if (errorInfo != null && errorInfo.getType().equals("activity_not_exist")) {
                            showToast(mContext.getString(R.string.grabbed_result_is_null),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Passes the activity id with isPreview false, then closes this screen so going back does not
     * return to the map.
     */
    private void toAnswerPager() {
        Intent intent = new Intent(mContext,
                AnswerActivity.class);
        intent.putExtra("activity_id", userActivity.getActivity_id());
        intent.putExtra("isPreview", false);

        startActivity(intent);
        finish();
    }
}
