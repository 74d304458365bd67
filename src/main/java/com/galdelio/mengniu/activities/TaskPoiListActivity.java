/*
 * Shows a task's stores near the user as a pull-to-refresh list, fetched from the server ten at a
 * time around the last saved location, optionally filtered by a typed key, then re-sorted locally
 * by distance. Refresh, load-more, the search icon, the Enter key, the clear button and the
 * offline banner all lead to getUAsData, which replaces or extends taskPoiList, the list shared
 * with the adapter. Tapping a row opens the store detail, and the bottom button opens a location
 * picker whose result becomes a new-store form through a server call. A banner about pending or
 * uploading files is set in onResume and then updated by event-bus messages, which depends on the
 * register in initVariables and the unregister in onDestroy.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.NumberUtil;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.adapters.TaskPoiAdapter;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.activities.UnUploadFileUAsActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.entities.Task;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.AnimationUtil;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示该任务下附近的待巡店
 * 数据按当前位置从网络获取
 * 底部按钮为添加新店,点击后跳转到新店定位页面
 * 上传提示条点击后跳转到未上传文件列表界面
 */
public class TaskPoiListActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Request code used for both the detail page and the store location picker, so
     * onActivityResult tells their results apart only by result code.
     */
    public static final int TO_POI_DETAIL = 101;
    protected TextView tvBack;
    protected TextView tvTitle, tvNoUA, tvClearSearch;
    protected EditText etSearchKey;
    protected PullToRefreshSwipeMenuListView lvUAs;
    /**
     * Current filter text, sent with every refresh and load-more until it is cleared; null or
     * empty means no filter.
     */
    private String searchKey;
    protected LinearLayout llNoInternet, llBottom;
    protected TextView tvReported, tvUploading;
    protected RelativeLayout rlWithoutUA, rlUploading;
    protected ImageView ivSearch;

    /**
     * The same instance is passed to the adapter, so it is only changed in place with clear and
     * addAll and never reassigned.
     */
    private List<SimpleTaskPoi> taskPoiList;
    protected TaskPoiAdapter mAdapter;
    /**
     * Location for the current paging run: it is read from shared preferences only on refresh and
     * reused on load-more, so later pages are asked for around the same point. It stays null until
     * the first refresh, and indexes 0 and 1 are sent as the two coordinates.
     */
    private List<Double> currentLocation;
    protected Task mTask;

    /**
     * Keeps the upload banner in step with bus events and runs on the main thread because it
     * touches views. "allUAsAllFilesUploaded" hides the banner, "haveUAsFilesUploading" shows it
     * blue, disabled and pulsing, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUAEvent(UAEvent event) {
        if(event == null) {
            return;
        }
        if ("allUAsAllFilesUploaded".equals(event.getType())) {
            rlUploading.setVisibility(View.GONE);
            tvUploading.clearAnimation();
        } else if ("haveUAsFilesUploading".equals(event.getType())) {
            tvUploading.setText(R.string.have_file_uploading);
            rlUploading.setBackgroundResource(R.color.blue);
            rlUploading.setEnabled(false);
            rlUploading.setVisibility(View.VISIBLE);
            AnimationUtil.breathingLampAnimation(tvUploading);
        }
    }

    @Override
    public void initVariables() {
        // The task comes in as a Parcelable extra under "task"; without it the activity is
        // finished.
        mTask = getIntent().getParcelableExtra("task");
        if (mTask == null) {
            finish();
        }
        safePd = new SafeProgressDialog(this);
        taskPoiList = new ArrayList<>();
        // Needed for onUAEvent to receive anything; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_offline_uas);

        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_dark_gray);
        findViewById(R.id.ivHeaderLine).setVisibility(View.GONE);
        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        if (mTask != null) {
            tvTitle.setText(mTask.getTitle());
        }
        tvNoUA = (TextView) findViewById(R.id.tvNoUA);
        tvUploading = (TextView) findViewById(R.id.tvUploading);

        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        llNoInternet.setBackgroundResource(R.color.bg_dark_gray);
        // Tapping the offline banner retries with a full refresh.
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                getUAsData(true);
            }
        });

        llBottom = (LinearLayout) findViewById(R.id.llBottom);

        rlWithoutUA = (RelativeLayout) findViewById(R.id.rlWithoutUA);
        rlUploading = (RelativeLayout) findViewById(R.id.rlUploading);
        rlUploading.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Opens the list of records whose files still wait for upload. The banner is
                // enabled only in its red pending state, so this does not fire while it is blue.
                startActivity(new Intent(mContext, UnUploadFileUAsActivity.class));
            }
        });

        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // The field text is stored as the key before the check, so an empty field also
                // clears the filter but sends no request until the next refresh. No request is
                // sent either when no view has focus.
                String temp = etSearchKey.getText().toString();
                searchKey = temp;
                if (TextUtils.isEmpty(searchKey)) {
                    return;
                }
                if (getCurrentFocus() == null) {
                    return;
                }
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                getUAsData(true);
            }
        });
        tvClearSearch = (TextView) findViewById(R.id.tvClearSearch);
        tvClearSearch.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (getCurrentFocus() == null) {
                    return;
                }
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The key is reset to null before refreshing, so the next request is unfiltered.
                searchKey = null;
                etSearchKey.setText("");
                safePd.show();
                getUAsData(true);
            }
        });
        tvReported = (TextView) findViewById(R.id.tvReported);
        tvReported.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                reportNewStore();
            }
        });
        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        if (!TextUtils.isEmpty(searchKey)) {
            etSearchKey.setText(searchKey);
        }
        // Enter on key-down runs the same search and returns true to consume the key. Returning
        // false when nothing has focus leaves the key to normal handling, and an empty key is
        // consumed without a request.
        etSearchKey.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //隐藏键盘
                if (getCurrentFocus() == null)
                    return false;
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchKey = etSearchKey.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    return true;
                }
                safePd.show();
                getUAsData(true);
                return true;
            }
            return false;
        });
        lvUAs = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvUAs);
        lvUAs.setPullRefreshEnable(true);
        lvUAs.setPullLoadEnable(true);
        lvUAs.setXListViewListener(this);
        // 监听list item条目单击事件
        lvUAs.setOnItemClickListener((parent, view, position, id) -> {
            if (TimeUtil.isFastClick()) {
                return;
            }
            // The code treats position 0 as the list header, so row n maps to index n-1. For
            // example, with 3 items positions 1 to 3 open a detail page, while 0, or 4 and above,
            // do nothing.
            if (taskPoiList.size() > 0 && position > 0 && taskPoiList.size() >= position) {
                SimpleTaskPoi taskPoi = taskPoiList.get(position - 1);
                toTaskPoiDetailPage(taskPoi);
            }
        });
        mAdapter = new TaskPoiAdapter(this, taskPoiList);
        // The swing-in animation wrapper is used only from API 19 on; older devices get the plain
        // adapter over the same list.
        if (Build.VERSION.SDK_INT >= 19) {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(mAdapter);
            mAnimAdapter.setAbsListView(lvUAs);
            lvUAs.setAdapter(mAnimAdapter);
        } else {
            lvUAs.setAdapter(mAdapter);
        }

        // The add-new-store bar shows only when the task allows new stores.
        if (mTask != null && mTask.isAllow_add_new_store()) {
            llBottom.setVisibility(View.VISIBLE);
        } else {
            llBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        lvUAs.DropDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns early if the banner views are not bound yet. A non-zero pending count takes
        // priority and shows a red, clickable banner. Otherwise an active upload shows the blue,
        // disabled, pulsing banner, and if there is neither, the banner is hidden and its
        // animation stopped.
        if(rlUploading == null || tvUploading == null) {
            return;
        }
        if(UnUploadFileUA.getUnUploadUACount() > 0) {
            rlUploading.setVisibility(View.VISIBLE);
            tvUploading.setText(R.string.have_ua_waiting_upload_file);
            rlUploading.setBackgroundResource(R.color.red);
            tvUploading.clearAnimation();
            rlUploading.setEnabled(true);
        } else if(FileUploadService.isHaveUploadingFile) {
            rlUploading.setVisibility(View.VISIBLE);
            tvUploading.setText(R.string.have_file_uploading);
            rlUploading.setBackgroundResource(R.color.blue);
            AnimationUtil.breathingLampAnimation(tvUploading);
            rlUploading.setEnabled(false);
        } else {
            rlUploading.setVisibility(View.GONE);
            tvUploading.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        getUAsData(true);
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the next page, starting at the current item count.
        getUAsData(false);
    }


    /**
     * 按当前位置从网络获取附近的巡店数据
     * @param isRefresh true为刷新,false为加载更多
     */
    protected void getUAsData(boolean isRefresh) {
        // -1 is sent as the offset on refresh. On load-more the offset is the number of items
        // already held, for example 20 after two full pages.
        int number = -1;
        if(isRefresh) {
            currentLocation = SharedPreferencesUtil.getLastLocation();
        } else {
            number = taskPoiList.size();
        }
        // Without a location or a task, no request is sent; the dialog and the list indicator are closed.
        if(currentLocation == null || mTask == null) {
            safePd.dismiss();
            if (isRefresh) {
                lvUAs.stopRefresh();
            } else {
                lvUAs.stopLoadMore();
            }
            return;
        }
        UAApiImpl.getUAApiImpl().getNearbySmartTaskPois(
                mTask.getTask_id(),
                currentLocation.get(0),
                currentLocation.get(1),
                number,
                10,
                "distance",
                1000.0,
                searchKey,
                new SSZQObserver(mActivity, safePd, llNoInternet) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // On refresh the old items are dropped and load-more is turned on again.
                        // On load-more an empty page turns it off and shows a "no more" toast.
                        List<SimpleTaskPoi> list = (List<SimpleTaskPoi>) errorInfo.object;
                        if (isRefresh) {
                            taskPoiList.clear();
                            lvUAs.stopRefresh();
                            lvUAs.setPullLoadEnable(true);
                        } else {
                            if(list.size() == 0) {
                                lvUAs.setPullLoadEnable(false);
                                showToast(getString(R.string.no_more_ua), 0);
                            }
                            lvUAs.stopLoadMore();
                        }
                        if (list != null && list.size() > 0) {
                            taskPoiList.addAll(list);
                        }
                        // Fewer than ten items in total marks the last page, so pull-to-load is
                        // turned off. For example, a first page of 7 turns it off, while 10 leaves
                        // it on until an empty page arrives.
                        if (taskPoiList.size() < 10) {
                            lvUAs.setPullLoadEnable(false);
                        }
                        // 按与当前位置的距离重新排序整个列表
                        List<SimpleTaskPoi> temp = new ArrayList<>(taskPoiList);
                        // Sorting uses the location saved now, which can differ from the one the
                        // request used, and runs only when it holds exactly two values; otherwise
                        // server order is kept.
                        List<Double> lastLocation = SharedPreferencesUtil.getLastLocation();
                        if (lastLocation != null && lastLocation.size() == 2) {
                            Collections.sort(temp, new Comparator<SimpleTaskPoi>() {
                                @Override
                                public int compare(SimpleTaskPoi lhs, SimpleTaskPoi rhs) {
                                    // Stores without coordinates sort before all located stores,
                                    // and two such stores compare equal. The others are ordered by
                                    // NumberUtil.getDistance from the saved point, ascending.
                                    if (lhs.poi_location.size() == 0) {
                                        return rhs.poi_location.size() == 0 ? 0 : -1;
                                    }
                                    if (rhs.poi_location.size() == 0) {
                                        return 1;
                                    }
                                    double distanceLHS = NumberUtil.getDistance(lastLocation.get(0), lastLocation.get(1), lhs.poi_location.get(0), lhs.poi_location.get(1));
                                    double distanceRHS = NumberUtil.getDistance(lastLocation.get(0), lastLocation.get(1), rhs.poi_location.get(0), rhs.poi_location.get(1));
                                    return Double.compare(distanceLHS, distanceRHS);
                                }
                            });
                            // The sorted copy is written back into the same instance the adapter
                            // holds.
                            taskPoiList.clear();
                            taskPoiList.addAll(temp);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The empty-state view shows only when the whole list, not just the last
                        // page, is empty.
                        if (taskPoiList.size() == 0) {
                            rlWithoutUA.setVisibility(View.VISIBLE);
                        } else {
                            rlWithoutUA.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        // On failure only the list's indicator is stopped; items already shown
                        // stay.
                        if (isRefresh) {
                            lvUAs.stopRefresh();
                        } else {
                            lvUAs.stopLoadMore();
                        }
                    }
                });
    }

    /**
     * 新店汇报
     */
    private void reportNewStore() {
        if (mTask == null) {
            return;
        }
        // The picker's RESULT_OK result is handled in onActivityResult as a new-store request.
        startActivityForResult(new Intent(mContext, StoreLocationActivity.class), TO_POI_DETAIL);
    }

    /**
     * 去到巡店详情界面
     */
    private void toTaskPoiDetailPage(SimpleTaskPoi poi) {
        if (mTask == null) {
            finish();
        }
        // The detail page gets the tapped item and the task id, and it can answer with result code
        // 999 to reload this list.
        Intent intent = new Intent(this, TaskPoiDetailActivity.class);
        intent.putExtra("task_poi", poi);
        intent.putExtra("task_id", mTask.getTask_id());
        startActivityForResult(intent, TO_POI_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 999 from either screen reloads the list and skips the new-store flow.
        if(requestCode == TO_POI_DETAIL && resultCode == 999) {
            lvUAs.DropDown();
            return;
        }
        if (requestCode == TO_POI_DETAIL) {
            if (resultCode != RESULT_OK) {
                return;
            }
            safePd.show();
            // Only a location with an address and non-zero coordinates starts a new-store form.
            // Otherwise the dialog is closed and nothing happens.
            LocationInfo locationInfo = data.getParcelableExtra("location_info");
            if (locationInfo == null || locationInfo.address == null || locationInfo.lat == 0 || locationInfo.lng == 0) {
                safePd.dismiss();
                return;
            }
            // The server creates a new-store record for this address and task and returns its id
            // as a string. That id goes to the screen routed by name, together with user type 2
            // and the chosen location; failures need no extra handling here.
            SSZQUAApiImpl.getSSZQUApiImpl().getNewStorePaper(false, locationInfo.address, mTask.getTask_id(), mTask.getTitle(),new SSZQObserver(mActivity,safePd,llNoInternet) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    String uaId = (String) errorInfo.object;
                    Intent intent = RouteUtil.getRouteIntent("SmartQuestionsAnswerActivity");
                    intent.putExtra("activity_id", uaId);
                    intent.putExtra("userType",2);
                    intent.putExtra("location_info", locationInfo);
                    startActivity(intent);
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                }
            });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same "task" key as the launch extra, and read back in
        // onRestoreInstanceState.
        if (mTask != null) {
            savedInstanceState.putParcelable("task", mTask);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mTask = savedInstanceState.getParcelable("task");
        }
    }

}
