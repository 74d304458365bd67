/*
 * Map screen that shows nearby stores with tasks as markers, filtered by channel, around the
 * user's live location, with search, upload-status banners, counters and an upgrade prompt. A
 * location fix or a finished camera move feeds getMengniuPois, which posts a delayed request on
 * requestHandler. The reply is cut to the visible bounds and kept in poiList, and addPoiMarker
 * redraws markers from it. The first draw runs setUpMapAfterCreateMarker once, which clears
 * isFirstEnter and only then wires marker, touch and click listeners. The flags isNeedFresh and
 * isRefreshing decide whether a posted request actually runs. Tapping a marker overlays a
 * highlight and opens TaskListPopupWindow, and dismissing that popup clears the selection again.
 */
package com.galdelio.mengniu.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.VisibleRegion;
import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.DetectionUtil;
import com.galdelio.common.util.FileUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.common.util.ViewUtil;
import com.galdelio.mengniu.MyApplication;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.boss_model.activities.SearchRegionActivity;
import com.galdelio.mengniu.entities.MNPoi;
import com.galdelio.mengniu.fragments.SearchFragment;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.mengniu.utils.AMapUtil;
import com.galdelio.mengniu.utils.SensorEventHelper;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.mengniu.utils.UserUtil;
import com.galdelio.mengniu.widgets.TaskListPopupWindow;
import com.galdelio.sszq.common.activities.PersonalCenterActivity;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.activities.UnUploadFileUAsActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.entities.Task;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.PopupWindowEvent;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.localData.CommonDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.AnimationUtil;
import com.galdelio.sszq.common.utils.upgrade.Upgrade;
import com.galdelio.sszq.common.utils.upgrade.UpgradeManager;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * 地图页
 */
public class MapActivity extends SSZQBaseActivity implements SearchFragment.FmSearchCallback,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnCameraChangeListener,
        AMap.OnMapTouchListener, AMap.OnMapLoadedListener, AMapLocationListener, LocationSource {

    /**
     * Logged-in user, set in initVariables and read again in every onResume; if it is null on
     * resume the activity finishes.
     */
    private User user;
    MapView mapView;
    private AMap aMap;
    /**
     * Stores from the last successful request, kept only if they were inside the visible bounds at
     * reply time; addPoiMarker always redraws from this list, so channel or search changes need no
     * new request.
     */
    private List<MNPoi> poiList;
    /**
     * Main-thread handler that runs the delayed request; it is created only after a user has been
     * found in initVariables.
     */
    private Handler requestHandler;
    /**
     * The request most recently posted by getMengniuPois; onCameraChange removes it during
     * movement once first load is done, and onDestroy removes it so it cannot run after the map is
     * destroyed.
     */
    private Runnable requestRunnable;
    /**
     * Camera target at the end of the last camera move; used as the far end of the radius
     * distance, passed to the search fragment, and refreshed on returning to this screen.
     */
    private LatLng mapCenterLatLng;
    /**
     * True until the first markers are drawn. While true, camera moves post no requests, the
     * radius is fixed at 10, onResume jumps to the saved position, and each location fix may start
     * the initial load.
     */
    private boolean isFirstEnter;
    /**
     * Set by setUpMapBeforeCreateMarker, so the permission callback in onResume does not repeat
     * the setup that loadData already did.
     */
    private boolean isSetUpBefore;
    /**
     * Makes setUpMapAfterCreateMarker run its body at most once, so listeners and dialogs are not
     * added on every redraw.
     */
    private boolean isSetUpAfter;
    /**
     * Limits the user-city update and server location upload in onLocationChanged to the first
     * tagged fix of this activity instance.
     */
    private boolean isUpdateLocation;
    /**
     * True while a request is in flight; refreshData and the posted runnable both return early,
     * and both reply callbacks reset it.
     */
    private boolean isRefreshing;
    /**
     * Cleared by a marker tap so that camera moves made to centre the selection do not reload and
     * wipe the markers; a drag, the position button, resume, retry and searches set it again.
     */
    private boolean isNeedFresh;
    /**
     * Set when the server reports a newer version; showDialog then shows only the upgrade dialog.
     */
    private boolean isNeedUpgrade;
    /**
     * Set when the upgrade dialog is confirmed, so repeated confirm messages or later showDialog
     * calls do not start a second download.
     */
    private boolean isUploading;
    /**
     * POI marker currently selected; tapping it again is ignored, and the popup's dismiss listener
     * clears it.
     */
    private Marker clickMarker;
    /**
     * Highlight marker drawn over the selected store; removed by the popup's dismiss listener.
     */
    private Marker markerBg;
    /**
     * Last successful fix, null until the first one; while null no POI request is made and the
     * position button and my-activities entry do nothing.
     */
    private AMapLocation aMapLocation;
    /**
     * User's position, from each fix or from the saved last location on first entry;
     * returnPositionLocation animates to it and setPositionIconImg compares the map centre with
     * it.
     */
    private LatLng positionLatLng;
    /**
     * POI markers currently on the map; every redraw removes all of them first so none are left
     * over.
     */
    private List<Marker> markerList;
    /**
     * Marker for the user's own position, created once on the first fix and then only moved.
     */
    private Marker mLocMarker;
    /**
     * Listener handed in by the map through activate; kept so onResume can pass it back to
     * activate.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created in activate, stopped in onPause, restarted in onResume and destroyed in deactivate.
     */
    private AMapLocationClient locationClient;
    /**
     * Recreated in each onResume and released and nulled in onPause, so it only exists while the
     * screen is resumed.
     */
    private SensorEventHelper mSensorHelper;
    private AMapLocationClientOption locationOption;
    /**
     * Store chosen in the search fragment; while set, addPoiMarker draws only the matching store
     * and selects it, and clearing the search key resets it to null.
     */
    private SimpleTaskPoi searchMNPoi;
    /**
     * Channels currently shown; starts with every entry of itemList and is replaced by the channel
     * dialog's selection.
     */
    private List<String> channelList;
    /**
     * Fixed labels for the channel dialog; their positions are the indices the dialog reports, so
     * the order matters to clickChannel.
     */
    private List<String> itemList;
    /**
     * Built only when a newer version is reported; startUpgrade does nothing while it is null.
     */
    private Upgrade upgrade;
    /**
     * Progress bar returned by the upgrade dialog; startUpgrade writes download progress into it.
     */
    ProgressBar mProgressBar;
    private String upgradeContentText;
    /**
     * Null for a forced update, so the dialog gets no cancel label; otherwise the cancel string.
     */
    private String upgradeLeftBtnText;
    RelativeLayout rlPosition;
    TextView tvSearchAddress;
    LinearLayout llSearchKey;
    TextView tvSearchKey;
    ImageView ivClearKey;
    RelativeLayout rlGettingData;
    TextView tvGettingData;
    LinearLayout llListModel;
    LinearLayout llMyUserActivities;
    RelativeLayout rlMsgCenter;
    ImageView ivPositionIcon;
    LinearLayout llNoInternet;
    TextView tvMsgCount;
    TextView tvUploading;
    RelativeLayout rlUploading;
    LinearLayout llUserInfo;
    ImageView ivBack;
    RelativeLayout rlDefaultHeaderParent;
    ImageView ivUnUploadUACount;
    TextView tvUnUploadUACount;
    TextView tvSelectChannel;
    TextView tvSearchList;
    TextView tvUnSubmitUACount;

    /**
     * Created on the first store tap that has tasks and reused afterwards, so its dismiss listener
     * is attached only once.
     */
    TaskListPopupWindow taskListPopupWindow;
    /**
     * Created lazily by getFragmentByTag on first search, then only shown or hidden.
     */
    SearchFragment searchFragment;
    public static final String FRAG_SEARCH = "frag_search";
    public FragmentManager fragMgr;
    /**
     * Index of the last background chosen by changeSearchKeyBg; starting at 0 means the first pick
     * is always 1 or 2.
     */
    private int lastNum = 0;
    /**
     * Receives upload-state events on the main thread and sets the upload banner for each of three
     * known types; any other type leaves the banner as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUAEvent(UAEvent event){
        if (event == null) return;
        switch (event.getType()){
            case "haveUAsFilesNeedUpload":
                // Pending files: red banner, clickable (its listener opens the unuploaded list),
                // with the animation cleared before being started again.
                tvUploading.setText(R.string.have_ua_waiting_upload_file);
                rlUploading.setBackgroundResource(R.color.red);
                tvUploading.clearAnimation();
                rlUploading.setEnabled(true);
                rlUploading.setVisibility(View.VISIBLE);
                AnimationUtil.breathingLampAnimation(tvUploading);
                break;
            case "allUAsAllFilesUploaded":
                rlUploading.setVisibility(View.GONE);
                tvUploading.clearAnimation();
                break;
            // Uploading: blue banner with taps disabled, so the list cannot be opened while files
            // are being sent.
            case "haveUAsFilesUploading":
                tvUploading.setText(R.string.have_file_uploading);
                rlUploading.setBackgroundResource(R.color.blue);
                rlUploading.setEnabled(false);
                rlUploading.setVisibility(View.VISIBLE);
                AnimationUtil.breathingLampAnimation(tvUploading);
                break;
        }
    }

    /**
     * Re-centres the map when the task popup reports its height, so the selected marker sits in
     * the middle of the strip left above the popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopupWindowEvent(PopupWindowEvent event){
        if (event == null) return;
        if (clickMarker == null) return;
        if (event.getType().equals("changeHeight")) {
            if(!isVisible){
                return;
            }
            // Example: map 1000 px high, popup 400 px, so h = 300 and diffHeight = 500 - 300 =
            // 200; the camera centre moves 200 px below the marker, which leaves the marker at y =
            // 300, the middle of the 600 px strip above the popup.
            int mapHeight = mapView.getHeight();
            int popHeight = event.getChangeSize();
            int h = (mapHeight - popHeight) / 2;

            int diffHeight = mapHeight / 2 - h;

            // The projection converts between coordinates and screen pixels at the current camera,
            // so the offset is computed in pixels and turned back into a coordinate.
            Projection projection = aMap.getProjection();
            Point clickPoint = projection.toScreenLocation(clickMarker.getPosition());
            int centerHeight = clickPoint.y + diffHeight;
            Point centerPoint = new Point(clickPoint.x, centerHeight);
            LatLng latLng = projection.fromScreenLocation(centerPoint);
            // This move ends in onCameraChangeFinish; because onMarkerClick cleared isNeedFresh,
            // the request it posts returns without reloading and the selection stays.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }


    /**
     * Sets starting flags and collections; with no logged-in user it logs out and returns before
     * EventBus registration and handler creation.
     */
    @Override
    public void initVariables() {
        isFirstEnter = true;
        isNeedFresh = true;
        isRefreshing = false;
        // Non-cancelable progress dialog, shown in loadData when online and handed to the request
        // observers.
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
        fragMgr = getSupportFragmentManager();
        poiList = new ArrayList<>();
        markerList = new ArrayList<>();
        user = MyApplication.getUser_2();
        if (user == null) {
            CommonDBHelper.getInstance().loginOut("galdelio_mengniu");
            return;
        } else {
            if (!user.isBoss()) {
                MyApplication.outStackUnMapActivity();
            }
        }

        // Registers onUAEvent and onPopupWindowEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        requestHandler = new Handler();

        // The mutable selection starts equal to itemList, so every channel is shown at first and
        // the channel button starts in its all-selected state.
        channelList = new ArrayList<>();
        channelList.add("现代");
        channelList.add("20店");
        channelList.add("MA");
        channelList.add("传统");
        channelList.add("校园");
        channelList.add("未分类渠道");

        // Same six labels as channelList; the last one also stands for stores whose channel is
        // null, as addPoiMarker checks.
        itemList = new ArrayList<>();
        itemList.add("现代");
        itemList.add("20店");
        itemList.add("MA");
        itemList.add("传统");
        itemList.add("校园");
        itemList.add("未分类渠道");

    }

    /**
     * Inflates the layout, forwards onCreate to the MapView and binds every view with its click
     * action.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.act_map);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs each lifecycle step forwarded: this onCreate here, plus onResume,
        // onPause, onSaveInstanceState and onDestroy in the matching callbacks.
        mapView.onCreate(savedInstanceState);

        rlPosition = (RelativeLayout) findViewById(R.id.rlPosition);
        // Works only after a fix; the icon is switched to its centred state right away while
        // returnPositionLocation animates.
        rlPosition.setOnClickListener(view -> {
            if (aMapLocation != null) {
                ivPositionIcon.setBackgroundResource(R.drawable.bt_position_1);
                returnPositionLocation();
            }
        });

        tvSearchAddress = (TextView) findViewById(R.id.tvSearchAddress);
        tvSearchAddress.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // Closing the popup first fires its dismiss listener, which drops the selection
                // and highlight before the search opens.
                if (taskListPopupWindow != null && taskListPopupWindow.isShowing()) {
                    taskListPopupWindow.dismiss();
                }
                showFragments(FRAG_SEARCH);
            }
        });

        llListModel = (LinearLayout) findViewById(R.id.llListModel);
        llListModel.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                Intent intent = new Intent(mContext, TaskListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_stay);
            }
        });

        llMyUserActivities = (LinearLayout) findViewById(R.id.llMyUserActivities);
        llMyUserActivities.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // The activity list needs a position, so it is blocked until the first fix
                // arrives.
                if (aMapLocation == null) {
                    showToast(getString(R.string.failed_to_locate_position), 0);
                    return;
                }
                Intent intent = new Intent(mContext, MyUAListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_stay);
            }
        });

        llUserInfo = (LinearLayout) findViewById(R.id.llUserInfo);
        llUserInfo.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                startActivity(new Intent(mContext, PersonalCenterActivity.class));
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_stay);
            }
        });

        rlMsgCenter = (RelativeLayout) findViewById(R.id.rlMsgCenter);
        rlMsgCenter.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                startActivity(new Intent(mContext, MNMessageCenterActivity.class));
            }
        });

        ivPositionIcon = (ImageView) findViewById(R.id.ivPositionIcon);
        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        // Retry view: offline taps do nothing; online, it shows the map again and forces an
        // immediate request at the current camera target.
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                if (!DetectionUtil.isConnected(mContext)) {
                    return;
                }
                if (aMap != null) {
                    mapView.setVisibility(View.VISIBLE);
                    llNoInternet.setVisibility(View.GONE);
                    LatLng latLng = aMap.getCameraPosition().target;
                    isNeedFresh = true;
                    refreshData(latLng, 0);
                }
            }
        });
        tvMsgCount = (TextView) findViewById(R.id.tvMsgCount);

        rlCS = (RelativeLayout) findViewById(R.id.rlCS);
        ivHintCS = (ImageView) findViewById(R.id.ivHintCS);
        rlCS.setVisibility(View.GONE);

        tvUploading = (TextView) findViewById(R.id.tvUploading);
        rlUploading = (RelativeLayout) findViewById(R.id.rlUploading);
        rlUploading.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                startActivity(new Intent(mContext, UnUploadFileUAsActivity.class));
            }
        });

        tvGettingData = (TextView) findViewById(R.id.tvGettingData);
        rlGettingData = (RelativeLayout) findViewById(R.id.rlGettingData);
        llSearchKey = (LinearLayout) findViewById(R.id.llSearchKey);
        tvSearchKey = (TextView) findViewById(R.id.tvSearchKey);
        ivClearKey = (ImageView) findViewById(R.id.ivClearKey);
        // Clearing the search drops searchMNPoi and redraws all channel-filtered stores from
        // poiList without a new request.
        ivClearKey.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                searchMNPoi = null;
                llSearchKey.setVisibility(View.GONE);
                ((View) ivClearKey.getParent()).setVisibility(View.GONE);
                tvSearchAddress.setHint(R.string.search_task_or_address);
                // 移除搜索结果的标签，重新加载正常有任务的Poi
                addPoiMarker();
            }
        });

        tvUnSubmitUACount = (TextView) findViewById(R.id.tvUnSubmitUACount);
        tvUnUploadUACount = (TextView) findViewById(R.id.tvUnUploadUACount);
        ivUnUploadUACount = (ImageView) findViewById(R.id.ivUnUploadUACount);
        ivUnUploadUACount.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                startActivity(new Intent(mContext, UnUploadFileUAsActivity.class));
            }
        });
        ivBack = (ImageView) findViewById(R.id.ivBack);
        // Back arrow opens the entrances screen and closes this one; onResume shows it only to
        // boss users.
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                startActivity(new Intent(mContext, EntrancesActivity.class));
                finish();
            }
        });

        rlDefaultHeaderParent = (RelativeLayout) findViewById(R.id.rlDefaultHeaderParent);

        tvSelectChannel = (TextView) findViewById(R.id.tvSelectChannel);
        tvSelectChannel.setOnClickListener(v -> clickChannel());

        tvSearchList = (TextView) findViewById(R.id.tvSearchList);
        // If the entry just below the top of MyApplication.activities is SearchRegionActivity,
        // this screen finishes to return to it instead of opening a second copy.
        tvSearchList.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {

                List<Activity> activityList = MyApplication.activities;
                if(activityList != null && activityList.size() > 1){
                    Activity activity = activityList.get(activityList.size() - 2);
                    if(activity.getClass().getSimpleName().equals("SearchRegionActivity")){
                        MapActivity.this.finish();
                        return;
                    }
                }
                startActivity(new Intent(mContext, SearchRegionActivity.class));
            }
        });
    }

    /**
     * Shows the progress dialog when online, gets and configures the map, then starts background
     * calls whose results this screen does not read, and purges old local data.
     */
    @Override
    public void loadData() {
        if (DetectionUtil.isConnected(this)) {
            safePd.show();
        }
        if (aMap == null) {
            // setUpMapBeforeCreateMarker sets isSetUpBefore, so the permission grant in onResume
            // does not configure the map again.
            aMap = mapView.getMap();
            setUpMapBeforeCreateMarker();
        }

        //更新设备信息
        SSZQUserApiImpl.getSSZQUserApiImpl().updateDeviceInfo();


        // 获取并更新地区树
        UserApiImpl.getUserApiImpl().getAreaTree(new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {

            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
            }
        });

        // 获取渠道列表并更新
        UserApiImpl.getUserApiImpl().getMengniuPlatform();

        // 删除历史冗余数据
        deleteData();
    }

    /**
     * Hands the prepared Upgrade to UpgradeManager; its handler receives progress in msg.what and
     * writes it to the dialog's progress bar, returning false so the message is not marked
     * handled.
     */
    private void startUpgrade() {
        if (upgrade == null) return;
        UpgradeManager.getInstance(mActivity).upgrade(upgrade, new Handler(msg -> {
            if (mProgressBar != null) {
                mProgressBar.setProgress(msg.what);
            }
            return false;
        }));
    }

    /**
     * Restarts location, moves to the saved position on first entry, re-checks the user, sets the
     * header by role, asks for location permission, and refreshes badges, banners, markers, sensor
     * and version info.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (locationClient != null) {
            // onPause stopped the client, so the option is set again and location is stopped and
            // restarted to resume updates.
            locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
            locationClient.setLocationOption(locationOption);
            locationClient.stopLocation();
            locationClient.startLocation();
        }
        // Before the first load, the camera starts at the saved position instead of waiting for a
        // fresh fix.
        if (SharedPreferencesUtil.getLastLatLng() != null && isFirstEnter) {
            positionLatLng = SharedPreferencesUtil.getLastLatLng();
            returnPositionLocation();
        }
        user = MyApplication.getUser_2();
        if (user == null) {
            finish();
            return;
        }
        // Boss users get the back arrow and region search; other users lose both and the header
        // gets 20 dp side margins instead.
        if (user.isBoss()) {
            ((View) ivBack.getParent()).setVisibility(View.VISIBLE);
            tvSearchList.setVisibility(View.VISIBLE);
        } else {
            ((View) ivBack.getParent()).setVisibility(View.GONE);
            tvSearchList.setVisibility(View.GONE);
            ViewUtil.setMargins(rlDefaultHeaderParent, ScreenUtil.dp2px(this, 20), 0, ScreenUtil.dp2px(this, 20), 0);

        }
        // activate builds a client only when none exists, so after a normal pause this only stores
        // the same listener again.
        if (mListener != null) {
            activate(mListener);
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        // When the permission is granted and the map was not yet configured, configuration happens
        // here.
        rxPermissions.request("android.permission.ACCESS_FINE_LOCATION")
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        if (!isSetUpBefore) {
                            setUpMapBeforeCreateMarker();
                        }
                    }
                });
        // Unread badge: a null object hides it, and a non-Integer object counts as 0, which also
        // hides it.
        UserApiImpl.getUserApiImpl().getUnreadMsgCount(new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                if (errorInfo.object == null) {
                    tvMsgCount.setVisibility(View.GONE);
                    return;
                }
                int msgCount = 0;
                if (errorInfo.object instanceof Integer) {
                    msgCount = (Integer) errorInfo.object;
                }
                if (msgCount > 0) {
                    tvMsgCount.setVisibility(View.VISIBLE);
                    tvMsgCount.setText(String.valueOf(msgCount));
                } else {
                    tvMsgCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
            }
        });
        // Banner priority: pending files come first (red, clickable, with a count badge), then an
        // active upload (blue, disabled, animated), otherwise everything is hidden.
        int count = UnUploadFileUA.getUnUploadUACount();
        if (count > 0) {
            rlUploading.setVisibility(View.VISIBLE);
            tvUploading.setText(R.string.have_ua_waiting_upload_file);
            rlUploading.setBackgroundResource(R.color.red);
            tvUploading.clearAnimation();
            rlUploading.setEnabled(true);

            ((View) ivUnUploadUACount.getParent()).setVisibility(View.VISIBLE);
            tvUnUploadUACount.setVisibility(View.VISIBLE);
            tvUnUploadUACount.setText(String.valueOf(count));
        } else if (FileUploadService.isHaveUploadingFile) {
            rlUploading.setVisibility(View.VISIBLE);
            tvUploading.setText(R.string.have_file_uploading);
            rlUploading.setBackgroundResource(R.color.blue);
            AnimationUtil.breathingLampAnimation(tvUploading);
            rlUploading.setEnabled(false);
            ((View) ivUnUploadUACount.getParent()).setVisibility(View.GONE);
            tvUnUploadUACount.setVisibility(View.GONE);
        } else {
            rlUploading.setVisibility(View.GONE);
            tvUploading.clearAnimation();
            ((View) ivUnUploadUACount.getParent()).setVisibility(View.GONE);
            tvUnUploadUACount.setVisibility(View.GONE);
        }
        // On returning after the first load, the last map centre is reloaded at once so changes
        // made on other screens show up.
        if (mapCenterLatLng != null && !isFirstEnter) {
            isNeedFresh = true;
            refreshData(mapCenterLatLng, 0);
        }
        getCount();
        // A new helper is built on every resume because onPause releases and nulls the old one; it
        // gets the location marker if one already exists.
        mSensorHelper = new SensorEventHelper(this);
        mSensorHelper.registerSensorListener();
        if (mLocMarker != null) {
            mSensorHelper.setCurrentMarker(mLocMarker);
        }


        // 检查app版本
        UserApiImpl.getUserApiImpl().getAppInfo(null, new SSZQObserver(mActivity, safePd, llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                JsonObject jsonObject = (JsonObject) errorInfo.object;
                JsonObject appInfo = jsonObject.getAsJsonObject("app_info");
                JsonObject androidApp = appInfo.getAsJsonObject("android_app");
                int version = androidApp.get("version_code").getAsInt();
                int nowVersion = 100051;
                boolean isForce = androidApp.get("force").getAsBoolean();
                upgradeLeftBtnText = isForce ? null : getString(R.string.cancel);
                upgradeContentText = getString(R.string.update_app) + "\n" + androidApp.get("update_content").getAsString();
                String url = androidApp.get("android_url").getAsString();
                String taskSharePageUrl = androidApp.get("task_share_page_url").getAsString();
                String pointShopPageUrl = androidApp.get("point_shop_page_url").getAsString();
                SharedPreferencesUtil.save("task_share_page_url", taskSharePageUrl);
                SharedPreferencesUtil.save("point_shop_page_url", pointShopPageUrl);
                String achievementSharePageUrl = androidApp.get("task_achievement_page_url").getAsString();
                SharedPreferencesUtil.save("task_achievement_page_url", achievementSharePageUrl);
                // Example: version_code 100060 is above 100051, so an upgrade is prepared; 100051
                // itself prepares nothing.
                if(nowVersion < version){
                    isNeedUpgrade = true;
                    upgrade = new Upgrade();
                    upgrade.setAppName(getString(R.string.app_name));
                    upgrade.setVersion(version);
                    upgrade.setUrl(url);
                }
            }
            @Override
            public void nextFailed(ErrorInfo errorInfo) {
            }
        });
    }

    /**
     * Forwards the pause, releases the sensor helper and stops location; onResume starts both
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if(mSensorHelper != null){
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        if(locationClient != null){
            locationClient.stopLocation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Removes the pending request before teardown so it cannot run against a destroyed map, then
     * forwards destroy, stops location and unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        if (requestHandler != null && requestRunnable != null) {
            requestHandler.removeCallbacks(requestRunnable);
            requestRunnable = null;
        }
        super.onDestroy();
        mapView.onDestroy();
        deactivate();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 搜索地址
     * @param latlng
     * @param address
     */
    @Override
    public void onSearchPoi(LatLng latlng, String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        } else {
            if (latlng == null) {
                showToast(getString(R.string.un_find_the_adr), 0);
                return;
            }
            // Clearing the store search means the next redraw shows all channel-filtered stores,
            // not a store picked earlier.
            searchMNPoi = null;
            tvSearchAddress.setHint("");
            llSearchKey.setVisibility(View.VISIBLE);
            ((View) ivClearKey.getParent()).setVisibility(View.VISIBLE);
            tvSearchKey.setText(address);
            changeSearchKeyBg();
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // If an earlier marker tap left isNeedFresh false, the request posted by this
                    // camera move would return early, so the flag is set and the searched point is
                    // requested directly.
                    if (!isNeedFresh) {
                        isNeedFresh = true;
                        getMengniuPois(latlng, 0);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Hides the search fragment without removing it, so showFragments can show the same instance
     * again.
     */
    @Override
    public void cancel() {
        if (fragMgr != null && searchFragment != null) {
            FragmentTransaction trans = fragMgr.beginTransaction();
            trans.hide(searchFragment);
            trans.commit();
        }
    }

    /**
     * 定位到搜索到的任务Poi
     * @param simpleTaskPoi
     */
    @Override
    public void searchMNPoi(SimpleTaskPoi simpleTaskPoi) {
        tvSearchAddress.setHint("");
        llSearchKey.setVisibility(View.VISIBLE);
        ((View) ivClearKey.getParent()).setVisibility(View.VISIBLE);
        tvSearchKey.setText(simpleTaskPoi.name);
        changeSearchKeyBg();

        searchMNPoi = simpleTaskPoi;
        // poi_location holds longitude at index 0 and latitude at index 1, hence the swapped
        // order.
        final LatLng latLng = new LatLng(simpleTaskPoi.poi_location.get(1), simpleTaskPoi.poi_location.get(0));
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 22), 300, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // As with address search, a cleared isNeedFresh would make the camera-move request
                // return early, so the request is made here.
                if (!isNeedFresh) {
                    isNeedFresh = true;
                    getMengniuPois(latLng, 0);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Picks background 0, 1 or 2 by truncating Math.random() * 3 and rerolls recursively while it
     * equals lastNum, so two searches in a row never get the same colour. Example: lastNum 1, a
     * roll of 1.2 gives 1 and rerolls; a roll of 2.7 gives 2, the gray one.
     */
    private void changeSearchKeyBg() {
        int num = (int) (Math.random() * 3);
        // 与上次颜色相同时重新选择
        if (lastNum == num) {
            changeSearchKeyBg();
            return;
        }
        lastNum = num;
        switch (num) {
            case 0:
                llSearchKey.setBackgroundResource(R.drawable.radius_5dp_col_red);
                break;
            case 1:
                llSearchKey.setBackgroundResource(R.drawable.radius_5dp_col_green);
                break;
            case 2:
                llSearchKey.setBackgroundResource(R.drawable.radius_4dp_col_gray);
                break;
        }
    }

    /**
     * 在地图上添加marker
     */
    private void addMarker(LatLng latlng) {
        if (mLocMarker != null) {
            return;
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_position);
        MarkerOptions options = new MarkerOptions();
        options.icon(icon);
        options.zIndex(1.f);
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = aMap.addMarker(options);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // this.aMapLocation is still null only for the first successful fix of this
                // instance.
                if (this.aMapLocation == null) {
                    // 首次定位,地图缩放至14
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                }
                positionLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (mLocMarker == null) {
                    // 首次定位,添加定位marker并移动到定位点
                    addMarker(positionLatLng);
                    // The sensor helper is pointed at the marker just created so it acts on the
                    // position marker.
                    mSensorHelper.setCurrentMarker(mLocMarker);
                    returnPositionLocation();
                } else {
                    mLocMarker.setPosition(positionLatLng);
                }
                this.aMapLocation = aMapLocation;
                if(!TextUtils.isEmpty(aMapLocation.getProvince()) && !TextUtils.isEmpty(aMapLocation.getCity()) && !TextUtils.isEmpty(aMapLocation.getAdCode())){
                    // The previous tagged location is read before being replaced, so a null value
                    // here identifies the first fix that carries province, city and ad code.
                    Location haveTagLocation = AMapUtil.getHaveTagLocation();
                    AMapUtil.setHaveTagLocation(aMapLocation);
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.lat = this.aMapLocation.getLatitude();
                    locationInfo.lng = this.aMapLocation.getLongitude();
                    locationInfo.accuracy = this.aMapLocation.getAccuracy();
                    locationInfo.adCode = this.aMapLocation.getAdCode();
                    locationInfo.first_region = this.aMapLocation.getProvince();
                    locationInfo.second_region = this.aMapLocation.getCity();
                    locationInfo.third_region = this.aMapLocation.getDistrict();
                    locationInfo.address = this.aMapLocation.getAddress();
                    locationInfo.street = this.aMapLocation.getStreet();
                    locationInfo.streetNumber = this.aMapLocation.getStreetNum();

                    // Region info is persisted only with non-zero coordinates and both ad code and
                    // province present.
                    if(locationInfo.lat != 0 && locationInfo.lng!=0 && locationInfo.adCode != null && locationInfo.first_region != null){
                        SharedPreferencesUtil.save("location_info", SSZQNetWork.getGson().toJson(locationInfo));
                    }

                    if(haveTagLocation == null){
                        getCount();

                        // City names in this list get the suffix appended before saving, for
                        // example "上海市" is saved as "上海市市辖区"; other cities are saved unchanged.
                        String[] zhiXiaShi = {"北京市", "上海市", "天津市", "重庆市"};
                        String city = this.aMapLocation.getCity();

                        for (int i = 0; i < zhiXiaShi.length; i++){
                            if(city.equals(zhiXiaShi[i])){
                                city += "市辖区";
                                break;
                            }
                        }
                        SharedPreferencesUtil.save("current_city", city);
                    }

                    // 更新用户的地区
                    if (!isUpdateLocation) {
                        // Set before the work so it runs once per instance even if the update
                        // throws.
                        isUpdateLocation = true;
                        try {
                            String cityTag = this.user.getFreshman_city_tag();
                            // If the user's freshman city tag is missing or differs from the fix's
                            // city, the stored user is updated and push alias and tags are reset;
                            // the location is sent to the server either way.
                            if (null == cityTag || !cityTag.equals(aMapLocation.getCity())) {
                                this.user.setCity(aMapLocation.getCity());
                                this.user.save();
                                MyApplication.setUser(this.user);
                                // 城市变化时更新推送别名和标签
                                UserUtil.setAliasAndTags(mContext);
                            }
                            // 刚进入应用更新位置
                            UserApiImpl.getUserApiImpl().updateLocation(aMapLocation);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Rebuilt from the stored fix and saved, so the next first entry can start from
                // it.
                positionLatLng = new LatLng(this.aMapLocation.getLatitude(), this.aMapLocation.getLongitude());
                SharedPreferencesUtil.saveLastLocation(positionLatLng);
                // The initial load: while nothing has been loaded and the first draw has not
                // happened, each fix requests immediately at the user's position.
                if (poiList.size() == 0 && isFirstEnter) {
                    isNeedFresh = true;
                    refreshData(positionLatLng, 0);
                }
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("location err", errText);
            }
        }
    }

    /**
     * Selects a store marker: clears isNeedFresh so centring moves do not reload, ignores a second
     * tap on the same marker and markers without a store object, draws a highlight coloured by
     * visit state and channel, and consumes the tap by returning true.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        isNeedFresh = false;
        if (clickMarker != null && marker.getId().equals(clickMarker.getId()))
            return true;
        MNPoi poi = (MNPoi) marker.getObject();
        if (poi == null) {
            return true;
        }

        // 给点击的poi叠加一个高亮背景marker
        View view = LayoutInflater.from(this).inflate(R.layout.click_poi_bg, null);
        ImageView ivBg = (ImageView) view.findViewById(R.id.ivBg);
        // Unvisited stores get the no-visit highlight whatever their channel; visited stores with
        // no channel get the other highlight.
        if (!poi.isVisit) {
            ivBg.setBackgroundResource(R.drawable.click_poi_no_visit_bg);
        } else if (poi.mengniu_first_channel == null) {
            ivBg.setBackgroundResource(R.drawable.click_poi_other_bg);
        } else {
            switch (poi.mengniu_first_channel) {
                case "现代":
                    ivBg.setBackgroundResource(R.drawable.click_poi_modern_bg);
                    break;
                case "20店":
                    ivBg.setBackgroundResource(R.drawable.click_poi_twenty_store_bg);
                    break;
                case "MA":
                    ivBg.setBackgroundResource(R.drawable.click_poi_ma_bg);
                    break;
                case "传统":
                    ivBg.setBackgroundResource(R.drawable.click_poi_tradition_bg);
                    break;
                case "校园":
                    ivBg.setBackgroundResource(R.drawable.click_poi_school_bg);
                    break;
                case "库房":
                default:
                    ivBg.setBackgroundResource(R.drawable.click_poi_other_bg);
                    break;
            }
        }
        // Store locations also hold longitude at index 0 and latitude at index 1.
        LatLng latLng = new LatLng(poi.location.get(1), poi.location.get(0));
        // The highlight is drawn at zIndex 2, above the location marker at 1, and anchored at its
        // centre like the POI marker.
        // 弹出任务列表
        // Shown before the new highlight is set: replacing an open list dismisses it, and its
        // dismiss removes the highlight and selection of the store tapped before.
        if (poi.tasks.size() > 0) {
            showPopupWindow(poi);
        }
        markerBg = aMap.addMarker(new MarkerOptions().position(latLng).zIndex(2).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromView(view)));
        // Stored after showPopupWindow, because dismissing the previous popup clears clickMarker.
        this.clickMarker = marker;
        return true;
    }

    /**
     * A drag turns reloading back on after a marker tap had turned it off, and any touch closes
     * the task popup.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            isNeedFresh = true;
        }
        if (taskListPopupWindow != null && taskListPopupWindow.isShowing()) {
            taskListPopupWindow.dismiss();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (taskListPopupWindow != null && taskListPopupWindow.isShowing()) {
            taskListPopupWindow.dismiss();
        }
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * During camera movement, once first load is done, the pending request is cancelled so only
     * the final position gets requested; a request already sent is not affected.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (requestRunnable != null && !isFirstEnter) {
            requestHandler.removeCallbacks(requestRunnable);
            requestRunnable = null;
        }

    }

    /**
     * Records the new centre and updates the position icon; after first load a request is posted
     * 500 ms later, and onCameraChange cancels it if the camera moves again within that time.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        mapCenterLatLng = cameraPosition.target;
        setPositionIconImg(mapCenterLatLng);
        if (!isFirstEnter) {
            refreshData(mapCenterLatLng, 500);
        }
    }

    /**
     * Called by the map through LocationSource; stores the listener and builds, configures and
     * starts a location client only if none exists.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(this);
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
            locationClient.setLocationOption(locationOption);
            // 开始定位
            locationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client and nulls it, so a later activate builds a fresh one.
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

    /**
     * Shows the centred icon only when the map centre is within 0.0001 degrees of the user on both
     * axes. Example: a latitude gap of 0.00005 gives bt_position_1; a gap of 0.0002 on either axis
     * gives bt_position_0, as does an unknown position.
     */
    private void setPositionIconImg(LatLng latLng){
        if (positionLatLng == null || Math.abs(positionLatLng.latitude - latLng.latitude) > 0.0001 || Math.abs(positionLatLng.longitude - latLng.longitude) > 0.0001) {
            ivPositionIcon.setBackgroundResource(R.drawable.bt_position_0);
        } else {
            ivPositionIcon.setBackgroundResource(R.drawable.bt_position_1);
        }
    }

    /**
     * 显示Popupwindow
     *
     * @param poi
     */
    private void showPopupWindow(MNPoi poi) {
        if (taskListPopupWindow == null) {
            taskListPopupWindow = new TaskListPopupWindow(this);
            // 设置移除事件监听
            taskListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismiss the selection, the popup's store and the highlight marker are all
                    // dropped, so the next tap starts clean.
                    if (clickMarker != null) {
                        clickMarker = null;
                    }
                    taskListPopupWindow.setPoi(null);
                    markerBg.remove();
                }
            });
        } else {
            taskListPopupWindow.dismiss();
        }
        taskListPopupWindow.setPoi(poi);
        taskListPopupWindow.showAtLocation((View) findViewById(R.id.rlMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示fragment
     *
     * @param index
     */
    private void showFragments(String index) {

        FragmentTransaction trans = fragMgr.beginTransaction();
        trans.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right,
                R.anim.in_from_right, R.anim.out_to_right);
        if (searchFragment == null) {
            // 如果Fragment还没有添加过,则开启事务添加
            trans.add(R.id.fmSearch, getFragmentByTag(index), index);
        } else {
            trans.show(searchFragment);
        }
        searchFragment.setMapCenterLatLng(mapCenterLatLng);
        trans.commit();
    }

    /**
     * 根据tag获取对应的Fragment
     *
     * @param index
     * @return
     */
    private Fragment getFragmentByTag(String index) {
        if (FRAG_SEARCH.equals(index)) {
            if (searchFragment == null) {
                searchFragment = new SearchFragment();
            }
            return searchFragment;
        }
        return null;
    }
    /**
     * 设置一些amap的属性
     */
    private void setUpMapBeforeCreateMarker() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        isSetUpBefore = true;
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示，非必需设置。
        aMap.getUiSettings().setZoomControlsEnabled(false);//设置缩放按钮
        aMap.getUiSettings().setCompassEnabled(false);// 设置指南针是否显示
        // 设置地图视角变化监听器
        aMap.setOnCameraChangeListener(this);
        // 设置定位监听
        aMap.setLocationSource(this);
        // 开启定位图层
        aMap.setMyLocationEnabled(true);
        // 设置zh_cn为中文，en为英文
        if(SystemUtil.isZh(this)){
            aMap.setMapLanguage("zh_cn");
        } else {
            aMap.setMapLanguage("en");
        }

    }
    /**
     * 创建marker完成之后调用的
     */
    private void setUpMapAfterCreateMarker() {
        // 防止重复添加Listener监听
        if(isSetUpAfter){
            return;
        }
        showDialog();
        isSetUpAfter = true;
        isFirstEnter = false;
        // 设置点击marker事件监听器
        aMap.setOnMarkerClickListener(this);
        // 设置amap手势事件监听器
        aMap.setOnMapTouchListener(this);
        // 地图点击事件
        aMap.setOnMapClickListener(this);
    }

    /**
     * Drops the call while a request is in flight; otherwise hands off to getMengniuPois with the
     * given delay.
     */
    private void refreshData(LatLng newLatLng, long extraTime) {
        if (isRefreshing) return;
        getMengniuPois(newLatLng, extraTime);
    }

    /**
     * 移动到当前定位点
     */
    private void returnPositionLocation() {
        isNeedFresh = true;
        if (aMap.getCameraPosition().zoom >= 14) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(positionLatLng), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(positionLatLng, 14), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 给poi加上Marker
     */
    private void addPoiMarker() {
        if (markerList != null && markerList.size() > 0) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }

        for (MNPoi poi : poiList) {
            if (channelList.contains(poi.mengniu_first_channel) ||
                    (channelList.contains("未分类渠道") && poi.mengniu_first_channel == null)) {
                if (searchMNPoi != null) {
                    if (poi.poi_id.equals(searchMNPoi.task_poi_id) && poi.name.equals(searchMNPoi.name) &&
                            poi.address.equals(searchMNPoi.address)) {
                        Marker marker = AMapUtil.createMengNiuPoiMarker(mContext, poi, aMap);
                        markerList.add(marker);
                        // 选中搜索到的Poi并弹出任务列表
                        onMarkerClick(marker);
                    }
                } else {
                    Marker marker = AMapUtil.createMengNiuPoiMarker(mContext, poi, aMap);
                    markerList.add(marker);
                }
            }
        }
        // Hides the loading indicator and runs the one-time first-load setup, even when nothing
        // was drawn.
        tvGettingData.clearAnimation();
        rlGettingData.setVisibility(View.GONE);
        setUpMapAfterCreateMarker();
    }

    /**
     * 刷新数据
     *
     * @param latlng 地图中心点
     */
    private void getMengniuPois(final LatLng latlng, final long extraTime) {
        if (latlng == null)
            return;
        if (!DetectionUtil.isConnected(this)) {
            llNoInternet.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            isRefreshing = false;
            return;
        }
        // 系统定位信息为null
        if (aMapLocation == null) {
            isRefreshing = false;
            return;
        }
        requestRunnable = () -> {
            if (!isNeedFresh)
                return;
            if (isRefreshing)
                return;
            isRefreshing = true;
            //地图可见区域，以及中心点到左上角的直线距离
            rlGettingData.setVisibility(View.VISIBLE);
            AnimationUtil.breathingLampAnimation(tvGettingData, (long) 1000);

            // Screen point (0, 0) is the map's top-left corner, turned into a coordinate for the
            // radius.
            Point mPoint = new Point(0, 0);
            LatLng mLatLng = aMap.getProjection().fromScreenLocation(mPoint);
            double radius;
            // First load uses a fixed 10; later loads use the corner-to-centre distance, whose
            // metres are divided by 1000 to match. Example: 3500 m gives a radius of 3.5. The
            // distance is measured to mapCenterLatLng, not to the requested point.
            if (isFirstEnter) {
                radius = 10;
            } else {
                radius = AMapUtils.calculateLineDistance(mLatLng, mapCenterLatLng) / 1000f;
            }
            UAApiImpl.getUAApiImpl().nearbySmartTaskPoisOnMap(latlng, radius, null, new SSZQObserver(mActivity, safePd, llNoInternet) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {

                    rlGettingData.setVisibility(View.GONE);
                    List<MNPoi> list = (List<MNPoi>) errorInfo.object;
                    // Bounds are read at reply time, so stores that left the view while the
                    // request was running are dropped.
                    VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
                    LatLngBounds latLngBounds = visibleRegion.latLngBounds;
                    poiList.clear();
                    for (MNPoi poi : list) {
                        LatLng poiLatLng = new LatLng(poi.location.get(1), poi.location.get(0));
                        if (latLngBounds.contains(poiLatLng)) {
                            poiList.add(poi);
                            // A store counts as visited when any of its tasks has a non-zero
                            // recent visit timestamp; the loop stops at the first one.
                            List<Task> tasks = poi.tasks;
                            for (Task task : tasks) {
                                if (task.getRecent_visit_timestamp() != 0) {
                                    poi.isVisit = true;
                                    break;
                                }
                            }
                        }
                    }
                    isRefreshing = false;
                    addPoiMarker();
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                    isRefreshing = false;
                    rlGettingData.setVisibility(View.GONE);
                }
            });
        };
        // A delay of 0 still runs the request on a later turn of the main loop rather than inline.
        requestHandler.postDelayed(requestRunnable, extraTime);
    }

    /**
     * Back key, in order: close the popup, else hide search, else finish for boss users; other
     * users send the task to the background while the upload service runs, otherwise
     * outStackAllActivity is called. The key is consumed in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                User user = MyApplication.getUser_2();
                if (taskListPopupWindow != null && taskListPopupWindow.isShowing()) {
                    taskListPopupWindow.dismiss();
                } else if (searchFragment != null && searchFragment.isVisible()) {
                    cancel();
                } else if (user.isBoss()) {
                    finish();
                } else {
                    if(FileUploadService.isRunning){
                        moveTaskToBack(true);
                    } else {
                        MyApplication.outStackAllActivity();
                    }
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Upgrade dialog has priority and suppresses everything else; handler message 2 starts the
     * download once, guarded by isUploading. Otherwise, on first entry, more than 50 submitted
     * activities in the local store prompt the user, and message 2 opens settings. Example: 51
     * rows prompt, 50 do not.
     */
    private void showDialog(){
        // 如果需要更新优先显示更新的
        if (isNeedUpgrade) {
            if(isUploading){
                return;
            }
            Handler handler = new Handler(msg -> {
                if (msg.what == 2) {
                    if(isUploading){
                        return false;
                    }
                    isUploading = true;
                    startUpgrade();
                }
                return false;
            });
            mProgressBar = SSZQDialogView.showUpgradeDialog(MapActivity.this, upgradeContentText, upgradeLeftBtnText, handler);
            return;
        }

        if (isFirstEnter) {
            // 有50个以上的已经递交的数据库数据，显示清除数据
            if (DataSupport.where("status = ?", "submit").count(UserActivity.class) > 50) {
                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, "您本地有大量已递交的数据,是否进行清除？", "清除冗余数据有助于提高应用运行速度!", getString(R.string.cancel), "去清除", true, true, new Handler(msg -> {
                    if (msg.what == 2) {
                        startActivity(new Intent(mContext, SettingActivity.class));
                    }
                    return false;
                }));
            }
        }
    }

    /**
     * 获取未提交的任务和任务栏未提交的任务
     */
    private void getCount() {
        Location haveTagLocation = AMapUtil.getHaveTagLocation();
        String adCode;
        if(haveTagLocation != null){
            adCode = AMapUtil.getHaveTagLocation().getAdCode();
        } else {
            adCode = null;
        }
        if(adCode == null){
            return;
        }
        UserApiImpl.getUserApiImpl().getCountAndFreshmanUrl(adCode, 100051, new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                JsonObject object = (JsonObject) errorInfo.object;
                if(object == null || !object.has("my_processing_task_count")){
                    return;
                }
                int myProcessingTaskCount = object.get("my_processing_task_count").getAsInt();
                if(myProcessingTaskCount > 0){
                    tvUnSubmitUACount.setText(MessageFormat.format("{0}", myProcessingTaskCount));
                    tvUnSubmitUACount.setVisibility(View.VISIBLE);
                } else {
                    tvUnSubmitUACount.setVisibility(View.GONE);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
            }
        });
    }

    /**
     * Back presses are ignored once the activity is already finishing.
     */
    @Override
    public void onBackPressed() {
        if(!MapActivity.this.isFinishing()){
            super.onBackPressed();
        }
    }

    /**
     * Opens a multi-choice dialog preselected with the positions in itemList of the selected
     * channels; the array is sized to the selection count. Example: "MA" and "校园" selected give
     * selects = [2, 4].
     */
    private void clickChannel() {
        final Integer[] selects = new Integer[channelList.size()];
        if (channelList.size() > 0) {
            int index = 0;
            for (int i = 0, l = itemList.size(); i < l; i++)
                if (channelList.contains(itemList.get(i)))
                    selects[index++] = i;
        }
        new MaterialDialog.Builder(this)
                .widgetColor(ContextCompat.getColor(this, R.color.text_green))
                .negativeColor(ContextCompat.getColor(this, R.color.text_green))
                .positiveColor(ContextCompat.getColor(this, R.color.text_green))
                .neutralColor(ContextCompat.getColor(this, R.color.text_green))
                .title("").items(itemList)
                .itemsCallbackMultiChoice(selects, (dialog, which, text) -> {
                    // The selection is rebuilt from the reported indices, the button turns white
                    // only when every channel is selected, and markers are redrawn from poiList
                    // without a new request.
                    channelList.clear();
                    for (Integer aWhich : which) {
                        channelList.add(itemList.get(aWhich));
                    }
                    if (markerList != null && markerList.size() > 0) {
                        for (Marker marker : markerList) {
                            marker.remove();
                        }
                        markerList.clear();
                    }

                    if (channelList.size() == itemList.size()){
                        tvSelectChannel.setBackgroundResource(R.drawable.round_white_black);

                    } else {
                        tvSelectChannel.setBackgroundResource(R.drawable.round_yellow_black);
                    }
                    addPoiMarker();
                    return false;
                }).negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .show();
    }


    //获取几天前的日期
    public static Date getDateBefore(int day) {
        Date date = new Date(System.currentTimeMillis());
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return now.getTime();

    }
    /**
     * Formats with zero-padded fields, so this text sorts the same way the times do when compared
     * with text in the same format.
     */
    public static String ConvertToString(Date date){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date);
    }

    /**
     * Deletes each local user activity created before the start of yesterday, together with its
     * file directory, comparing create_time against the formatted cutoff.
     */
    public void deleteData(){
        String str = ConvertToString(getDateBefore(1));
        List<UserActivity> userActivity = DataSupport.where("create_time<?", str).find(UserActivity.class);
        if(userActivity.size() > 0){
            for(UserActivity ua : userActivity){
                UserActivityDBHelper.getInstance().deleteUserActivity(ua.getActivity_id());
                FileUtil.deleteDirWithFile(new File(ua.getFileDir()));
            }
        }
    }
}
