/*
 * Shows one store (POI) of a task: its name, its distance from the last saved location plus its
 * address, a header photo, KPI photos and a grid of KPI cells. It also lets the user open a map
 * app, the records list or feedback, or start an answering session. initVariables reads the intent
 * extras, initViews builds the views and requests the KPIs, and loadData fills in the distance,
 * asks the server whether the store may be entered and loads the photos. The start flow runs from
 * startUA through a location-picking screen and createSmartTaskActivity to
 * SmartQuestionEntranceActivity, and a 999 result from that screen is passed back to this screen's
 * caller.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.NumberUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.adapters.KPIsAdapter;
import com.galdelio.mengniu.adapters.KPIsPhotosAdapter;
import com.galdelio.mengniu.entities.PoiKPI;
import com.galdelio.mengniu.entities.StoreKPIs;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.PhotoWallActivity;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.activities.SmartQuestionEntranceActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.OpenOtherAppUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/*
    门店详情
 */
public class TaskPoiDetailActivity extends SSZQBaseActivity {

    TextView tvRecords;
    TextView tvPoiName;
    TextView tvAddress;
    SimpleDraweeView sdPoiPhoto;
    View photosTopLine;
    RecyclerView rvPhotos;
    RecyclerView rvKPIs;
    TextView tvFeedback;
    TextView tvNavi;
    TextView tvStart;
    ImageView ivBack;

    /**
     * Comes from the intent, or from saved state after a restart. Its poi_location list holds
     * longitude first, then latitude, as toNavigation reads it.
     */
    private SimpleTaskPoi taskPoi;
    /**
     * May be null. A null id turns the start button into a plain "record" button that opens the
     * records list.
     */
    private String taskId;

    /**
     * Request code for SmartQuestionEntranceActivity; onActivityResult watches it for result code
     * 999.
     */
    private static final int START_UA = 1;
    /**
     * Request code for the location-picking screen; its RESULT_OK result carries the LocationInfo
     * used to create the UA.
     */
    private static final int POSITION_ANSWER_LOCATION = 2;
    /**
     * Set from the isAllowAccess response and passed on to the location screen. A missing key
     * leaves it false.
     */
    private boolean enableDistanceLimit;
    /**
     * Keeps its earlier value, 0.0 at first, when the response has no distance_limit key. It
     * differs from the local String of the same name in loadData.
     */
    private double distanceLimit;
    /**
     * Set only after isAllowAccess succeeds, so a start tap before that reply opens the records
     * list instead.
     */
    private boolean isAllowAccessStore;

    /**
     * The adapter gets this same list, so the later addAll plus notifyDataSetChanged is enough to
     * show new photos.
     */
    private List<String> photoList;
    KPIsPhotosAdapter photosAdapter;

    /**
     * Shared with kpisAdapter in the same way. getKPIs appends the padded cells of every group to
     * it.
     */
    private List<PoiKPI> poiKpiList;
    KPIsAdapter kpisAdapter;

    @Override
    public void initVariables() {
        taskId = getIntent().getStringExtra("task_id");
        taskPoi = getIntent().getParcelableExtra("task_poi");
        // finish() only asks the activity to close, so the rest of this method still runs after
        // it.
        if (taskPoi == null) {
            finish();
        }
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);

        photoList = new ArrayList<>();
        poiKpiList = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Restores the POI stored by onSaveInstanceState, and this replaces the value read from
        // the intent.
        if (savedInstanceState != null) {
            taskPoi = savedInstanceState.getParcelable("task_poi");
        }

        setContentView(R.layout.act_poi_detail);

        photosTopLine = findViewById(R.id.photosTopLine);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });

        tvRecords = (TextView) findViewById(R.id.tvRecords);
        tvRecords.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                Intent intent = new Intent(mContext, PoiUARecordsActivity.class);
                intent.putExtra("task_id", taskId);
                intent.putExtra("task_poi",taskPoi);
                startActivity(intent);
            }
        });

        tvPoiName = (TextView) findViewById(R.id.tvPoiName);
        if (taskPoi != null && !TextUtils.isEmpty(taskPoi.name)) {
            tvPoiName.setText(taskPoi.name);
        }

        tvAddress = (TextView) findViewById(R.id.tvAddress);
        sdPoiPhoto = (SimpleDraweeView) findViewById(R.id.sdPoiPhoto);
        // Loads a thumbnail of the first header photo at the pixel size of 80dp. Tapping it opens
        // the full image.
        if (taskPoi != null && taskPoi.header_photos.size() > 0) {
            int size = ScreenUtil.dp2px(this, 80);
            Uri uri = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(taskPoi.header_photos.get(0), size));
            sdPoiPhoto.setImageURI(uri);
            sdPoiPhoto.setOnClickListener(v ->
                    SSZQDialogView.showBigImageDialog(mActivity, null, taskPoi.header_photos.get(0), null));
        }

        tvNavi = (TextView) findViewById(R.id.tvNavi);
        tvNavi.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toNavigation();
            }
        });

        tvStart = (TextView) findViewById(R.id.tvStart);
        tvStart.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Both the server's permission and a task id are needed to start answering.
                // Otherwise the button falls back to the records list.
                if (isAllowAccessStore && taskId != null) {
                    startUA();
                } else {
                    Intent intent = new Intent(mContext, PoiUARecordsActivity.class);
                    intent.putExtra("task_id", taskId);
                    intent.putExtra("task_poi",taskPoi);
                    startActivity(intent);
                }
            }
        });

        rvPhotos = (RecyclerView) findViewById(R.id.rvPhotos);
        LinearLayoutManager ll_manager = new LinearLayoutManager(this);
        ll_manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPhotos.setLayoutManager(ll_manager);

        // Each photo gets a 10dp gap on its right, and only the first also gets 10dp on its left.
        // So the row has equal margins at both ends and between items.
        rvPhotos.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = 0;
                outRect.right = ScreenUtil.dp2px(mContext, 10);
                outRect.top = 0;
                outRect.bottom = 0;
                //第一个
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = ScreenUtil.dp2px(mContext, 10);
                }
            }
        });
        photosAdapter = new KPIsPhotosAdapter(this, photoList);
        photosAdapter.setOnItemClickListener((itemView, position) -> {
            Intent intent = new Intent(mContext, PhotoWallActivity.class);
            // The cast holds because photoList was created as an ArrayList in initVariables.
            intent.putStringArrayListExtra("photos", (ArrayList<String>) photoList);
            startActivity(intent);
        });
        rvPhotos.setAdapter(photosAdapter);

        rvKPIs = (RecyclerView) findViewById(R.id.rvKPIs);
        GridLayoutManager gl_manager = new GridLayoutManager(this, 3);
        rvKPIs.setLayoutManager(gl_manager);
        kpisAdapter = new KPIsAdapter(this, poiKpiList);
        rvKPIs.setAdapter(kpisAdapter);

        tvFeedback = (TextView) findViewById(R.id.tvFeedback);
        tvFeedback.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, FeedbackActivity.class);
            intent.putExtra("task_poi", taskPoi);
            startActivity(intent);
        });

        // A later isAllowAccess success rewrites this label anyway, with "start record" or
        // "record".
        if (taskId == null) {
            tvStart.setText(R.string.record);
        }

        // KPIs are requested here, while the photos and access rules are requested in loadData.
        getKPIs();
    }

    @Override
    public void loadData() {
        startLocationService();

        // The address line is filled only when both the saved location and the POI location have
        // exactly two values. Otherwise tvAddress keeps whatever the layout gives it.
        List<Double> location = SharedPreferencesUtil.getLastLocation();
        if (location != null && location.size() == 2 && taskPoi != null && taskPoi.poi_location.size() == 2) {
            double distance = NumberUtil.getDistance(location.get(0), location.get(1),
                    taskPoi.poi_location.get(0), taskPoi.poi_location.get(1));
            String distanceLimit;
            // Locale.US forces a '.' separator, so Double.valueOf can parse the formatted text in
            // any device locale.
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            // Distances above 1000 are divided by 1000 and labelled km, others are labelled m. For
            // example, 1534.2 formats to "1.53" and 250.5 formats to "250.50", which parses to
            // 250.5. Both then go through doubleTrans before the unit is added.
            if (distance > 1000) {
                distanceLimit = NumberUtil.doubleTrans(Double.valueOf(df.format(distance / 1000))) + getString(R.string.km);
            } else {
                distanceLimit = NumberUtil.doubleTrans(Double.valueOf(df.format(distance))) + getString(R.string.m);
            }
            tvAddress.setText(String.format("%s | ", distanceLimit));
            tvAddress.append(taskPoi.address);
        }

        // The dialog is passed to the isAllowAccess observer below, while the photos request gets
        // none.
        safePd.show();

        UAApiImpl.getUAApiImpl().isAllowAccess(taskId, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                JsonObject jsonObject = (JsonObject) errorInfo.object;
                // A missing key counts as false, so an empty response leaves both distance checks
                // and store access off.
                isAllowAccessStore = jsonObject.has("allow_access_store") && jsonObject.get("allow_access_store").getAsBoolean();
                enableDistanceLimit = jsonObject.has("enable_distance_limit") && jsonObject.get("enable_distance_limit").getAsBoolean();
                if (jsonObject.has("distance_limit")) {
                    distanceLimit = jsonObject.get("distance_limit").getAsDouble();
                }

                // The start button becomes visible only on success. On failure it keeps the
                // visibility the layout sets.
                tvStart.setVisibility(View.VISIBLE);
                if (isAllowAccessStore) {
                    tvStart.setText(R.string.start_record);
                } else {
                    tvStart.setText(R.string.record);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });

        // Photo keys are appended. When the result is empty, the photo row and its top line stay
        // hidden.
        UAApiImpl.getUAApiImpl().getKPIsPhotos(taskPoi.task_poi_id, new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                List<String> photoKeyList = (List<String>) errorInfo.object;
                photoList.addAll(photoKeyList);
                if (photoList.size() > 0) {
                    rvPhotos.setVisibility(View.VISIBLE);
                    photosTopLine.setVisibility(View.VISIBLE);
                    photosAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Turns the server's KPI groups into one flat list for a three-column grid. Each group is
     * padded to a multiple of three cells and each cell is marked as being in its group's first or
     * last row. Groups with null or empty items are dropped.
     */
    private void getKPIs() {
        UAApiImpl.getUAApiImpl().getKPIs(taskPoi.task_poi_id, new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                JsonObject jsonObject = (JsonObject) errorInfo.object;
                JsonArray jsonArray = jsonObject.getAsJsonArray("store_kpis");
                Type kpiType = new TypeToken<List<StoreKPIs>>() {
                }.getType();
                List<StoreKPIs> kpiList = SSZQNetWork.getGson().fromJson(jsonArray.toString(), kpiType);
                List<PoiKPI> newPoiKPIList = new ArrayList<>();
                int group_count = kpiList.size();
                for (int i = 0; i < group_count; i++) {
                    StoreKPIs storeKPIs = kpiList.get(i);
                    if (storeKPIs.items != null && storeKPIs.items.size() > 0) {
                        int needAdd = 0;
                        //补空
                        if (storeKPIs.items.size() % 3 == 0) {
                            needAdd = 0;
                        } else {
                            needAdd = 3 - storeKPIs.items.size() % 3;
                        }
                        for (int j = 0; j < needAdd; j++) {
                            PoiKPI empty = new PoiKPI();
                            empty.isEmpty = true;
                            storeKPIs.items.add(empty);
                        }
                        int kpi_size = storeKPIs.items.size();
                        for (int j = 0; j < kpi_size; j++) {
                            PoiKPI poiKPI = storeKPIs.items.get(j);
                            // The title is copied onto every cell, padding included, so each cell
                            // carries its group's name.
                            poiKPI.title = storeKPIs.title;
                            // A group of at most three cells fills one row, which is both its
                            // first and its last row.
                            if (kpi_size <= 3) {
                                poiKPI.isFirstThree = true;
                                poiKPI.isLastThree = true;
                            } else if (j == 0 || j == 1 || j==2) {
                                poiKPI.isFirstThree = true;
                            } else {
                                // The last group's cells after the first row get no flags at all,
                                // so none of them is marked as being in the last row. Their title
                                // is still set, because it is copied before this point.
                                if (i == group_count - 1) {
                                    continue;
                                }
                                // After padding kpi_size is always a multiple of three, so the %
                                // checks below always take the == 0 branch. For 6 cells, indexes
                                // 3, 4 and 5 are all marked as last-row cells.
                                if (j == kpi_size - 1) {
                                    poiKPI.isLastThree = true;
                                } else if (j == kpi_size - 2) {
                                    if (kpi_size % 3 == 0 || kpi_size % 3 >= 2) {
                                        poiKPI.isLastThree = true;
                                    }
                                } else if (j == kpi_size - 3) {
                                    if (kpi_size % 3 == 0) {
                                        poiKPI.isLastThree = true;
                                    }
                                }
                            }
                        }
                        newPoiKPIList.addAll(storeKPIs.items);
                    }
                }
                // Appends to the shared list, then refreshes the adapter's own data before it
                // redraws.
                poiKpiList.addAll(newPoiKPIList);
                kpisAdapter.updateUnEmptyKPIList();
                kpisAdapter.notifyDataSetChanged();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void startUA() {
        // Looks in the local LitePal database for the newest UA of this task and POI that is still
        // "answering".
        UserActivity ua = DataSupport.where("task = ? and poi_id = ? and status = ?",
                taskId, taskPoi.task_poi_id, "answering").findLast(UserActivity.class);
        if (ua != null) {
            safePd.show();
            safePd.setCancelable(false);
            SSZQUAApiImpl.getSSZQUApiImpl().getActivityStatus(ua.getActivity_id(), new SSZQObserver(mActivity, null, null) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    String status = (String) errorInfo.object;
                    // The server already has this UA as submitted. So its files in "waiting" are
                    // set to "uploading", the upload service is started, and a fresh UA is begun
                    // through the location screen.
                    if ("submit".equals(status)) {
                        UploadFile file = new UploadFile();
                        file.setStatus("uploading");
                        file.updateAll("activity_id = ? and status = ?", ua.getActivity_id(), "waiting");
                        startService(new Intent(getApplicationContext(), FileUploadService.class));
                        safePd.dismiss();
                        positionAnswerLocation();
                    } else {
                        // Any other server status reopens the unfinished UA instead of creating a
                        // new one.
                        toAnswerEntrancePage(ua.getActivity_id());
                    }
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                    safePd.dismiss();
                }
            });
        } else {
            // With no local answering UA, a new one starts directly from the location screen.
            positionAnswerLocation();
        }
    }

    private void positionAnswerLocation() {
        Intent intent = new Intent();
        // The location screen is found by action name inside the current app package, not by
        // class.
        intent.setPackage(SSZQBaseApplication.currentPackage);
        intent.setAction("StoreLocationActivity");
        //与 poi_location 顺序相反
        double[] poiLocation = new double[2];
        // Swaps poi_location's longitude-first order so that the extra is sent latitude first.
        poiLocation[0] = taskPoi.poi_location.get(1);
        poiLocation[1] = taskPoi.poi_location.get(0);
        intent.putExtra("enable_distance_limit", enableDistanceLimit);
        intent.putExtra("distance_limit", distanceLimit);
        intent.putExtra("poiLocation", poiLocation);
        // On RESULT_OK, onActivityResult passes the chosen location to createSmartTaskActivity.
        startActivityForResult(intent, POSITION_ANSWER_LOCATION);
    }

    /**
     * Creates a UA on the server for this task and POI at the given location, then opens its
     * entrance page with the id the server returns.
     */
    private void createSmartTaskActivity(LocationInfo locationInfo) {
        //创建UA
        if (!safePd.isShowing()) {
            safePd.show();
            safePd.setCancelable(false);
        }
        SSZQUAApiImpl.getSSZQUApiImpl().createSmartTaskActivity(locationInfo, taskId, taskPoi.task_poi_id,
                new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        String activity_id = (String) errorInfo.object;
                        toAnswerEntrancePage(activity_id);
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {

                    }
                });
    }

    /**
     * Dismisses the progress dialog before leaving, whichever path led here. isPreview false opens
     * the entrance for real answering.
     */
    private void toAnswerEntrancePage(String activity_id) {
        safePd.dismiss();
        Intent intent = new Intent(mContext, SmartQuestionEntranceActivity.class);
        intent.putExtra("activity_id", activity_id);
        intent.putExtra("isPreview", false);
        startActivityForResult(intent, START_UA);
    }

    protected void toNavigation() {
        List<String> appList = OpenOtherAppUtil.queryMapApp(mContext);
        // With no map app, a prompt is shown. Missing POI or user coordinates end the method
        // silently.
        if (appList.size() == 0) {
            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_unpass, null,
                    getString(R.string.no_map_app), null,
                    getString(R.string.confirm), true, true, null);
        } else {
            if (taskPoi.poi_location == null || taskPoi.poi_location.size() != 2) {
                return;
            }
            double srcLat = taskPoi.poi_location.get(1);
            double srcLng = taskPoi.poi_location.get(0);

            boolean hasAMap = false;
            boolean hasBaiduMap = false;
            // aMap is preferred when both apps are present. If neither name is in the list,
            // nothing opens.
            for (String name : appList) {
                if (name.equals("aMap")) {
                    hasAMap = true;
                } else if (name.equals("baiduMap")) {
                    hasBaiduMap = true;
                }
            }
            List<Double> location = SharedPreferencesUtil.getLastLocation();
            if (location == null || location.size() != 2) {
                return;
            }
            if (hasAMap) {
                // Passes the POI's latitude and longitude, then the user's, taken from the
                // longitude-first saved location.
                OpenOtherAppUtil.openMapApp(mContext, "aMap",
                        String.valueOf(srcLat), String.valueOf(srcLng), String.valueOf(location.get(1)), String.valueOf(location.get(0)));
            } else if (hasBaiduMap) {
                // For Baidu Maps, both points are first sent to getBaiduLatLng as user longitude,
                // user latitude, POI longitude, POI latitude.
                UserApiImpl.getUserApiImpl().getBaiduLatLng(String.valueOf(location.get(0)), String.valueOf(location.get(1)),
                        String.valueOf(srcLng), String.valueOf(srcLat), new Observer<List<String>>() {
                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                SSZQNetWork.isNetWorkErr(e, mActivity, null, false);
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(List<String> latLngList) {
                                // Only a four-value reply opens the map. Indexes 3, 2, 1, 0 are
                                // read in reverse, which gives the same order as the aMap call if
                                // the reply keeps the input order.
                                if (latLngList.size() == 4) {
                                    OpenOtherAppUtil.openMapApp(mContext, "baiduMap", latLngList.get(3),
                                            latLngList.get(2), latLngList.get(1), latLngList.get(0));
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 999 from the entrance page is passed up to this screen's caller, and then this
        // screen closes.
        if (requestCode == START_UA && resultCode == 999) {
            setResult(999);
            finish();
        } else if (requestCode == POSITION_ANSWER_LOCATION && resultCode == RESULT_OK) {
            // Only RESULT_OK is handled here, so data is read only when the location screen
            // reports success.
            LocationInfo locationInfo = data.getParcelableExtra("location_info");
            createSmartTaskActivity(locationInfo);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. The progress dialog is dismissed before the
        // activity finishes.
        if (keyCode == 4) {
            safePd.dismiss();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the POI so that initViews can restore it when the activity is recreated.
        outState.putParcelable("task_poi", taskPoi);
    }
}
