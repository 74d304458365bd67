/*
 * Shows a task's offline UAs, fetched from the server around the last saved location, in a list
 * that supports pull-to-refresh and load-more. A pull down or a tap on the no-internet panel calls
 * getUAs(true), which re-reads the location and replaces the list. Pulling up calls getUAs(false),
 * which appends the next page using the current count as the offset. After each reply the
 * load-more switch and the empty-state view are set again. Tapping a row opens the UA detail
 * screen through RouteUtil.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.OffLineUAAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Task;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 线下任务的门店UA列表
 * Lists the offline UAs of the "task" extra near the last saved location, nearest first, in pages
 * of 10. Tapping one opens its detail screen.
 */
public class OfflineUAListActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Search radius sent with every request.
     */
    private static final double RADIUS = 1000.0;

    /**
     * Null only when the "task" extra is missing; later code checks it for null before use.
     */
    protected Task mTask;
    protected PullToRefreshSwipeMenuListView lvUAs;
    protected LinearLayout llNoInternet;
    protected RelativeLayout rlWithoutUA;
    /**
     * Loaded UAs in display order; its size is the offset for the next page and the upper bound
     * for row clicks.
     */
    private List<UserActivity> uaList;
    private OffLineUAAdapter mAdapter;
    /**
     * Set only on refresh and reused by load-more; anything other than exactly two values stops
     * the request.
     */
    private List<Double> currentLocation;

    @Override
    public void initVariables() {
        mTask = getIntent().getParcelableExtra("task");
        // finish does not return from this method, so uaList and safePd are still created for a
        // missing task.
        if (mTask == null) {
            finish();
        }
        uaList = new ArrayList<>();
        // Handed to each SSZQObserver, and dismissed directly when getUAs sends no request.
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_offline_ua_list);
        TextView tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        if (mTask != null) {
            tvTitle.setText(mTask.getTitle());
        }
        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                getUAs(true);
            }
        });
        rlWithoutUA = (RelativeLayout) findViewById(R.id.rlWithoutUA);
        lvUAs = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvUAs);
        lvUAs.setPullRefreshEnable(true);
        lvUAs.setPullLoadEnable(true);
        lvUAs.setXListViewListener(this);
        // The adapter holds uaList itself, so it is only changed in place.
        mAdapter = new OffLineUAAdapter(this, mTask != null && mTask.isAllow_add_new_store(),
                mTask != null && mTask.isUse_poi_bonuses(), uaList);
        lvUAs.setAdapter(mAdapter);
        lvUAs.setOnItemClickListener((parent, view, position, id) -> {
            // A fast repeat tap, as judged by TimeUtil.isFastClick, is dropped.
            if (TimeUtil.isFastClick()) {
                return;
            }
            // Row 0 is the list header, so position 1 maps to index 0.
            if (position > 0 && position <= uaList.size()) {
                toUADetailActivity(uaList.get(position - 1));
            }
        });
    }

    @Override
    public void loadData() {
        lvUAs.DropDown();
    }

    @Override
    public void onRefresh() {
        getUAs(true);
    }

    @Override
    public void onLoadMore() {
        getUAs(false);
    }

    /**
     * A refresh sends -1 and re-reads the location; loading more sends the loaded count as the
     * offset and keeps the refresh location, so pages stay on the same result set.
     */
    private void getUAs(final boolean isRefresh) {
        // -1 marks a refresh; otherwise the offset is the count already loaded, e.g. 20 after two
        // full pages.
        int number = -1;
        if (isRefresh) {
            // The location is read only here, so a load-more before any refresh finds
            // currentLocation null and stops at the check below.
            currentLocation = SharedPreferencesUtil.getLastLocation();
        } else {
            number = uaList.size();
        }
        // A missing task, a missing location or a location without exactly two values ends the
        // call early. The dialog is dismissed and the matching pull indicator stopped so the list
        // does not keep spinning.
        if (mTask == null || currentLocation == null || currentLocation.size() != 2) {
            safePd.dismiss();
            if (isRefresh) {
                lvUAs.stopRefresh();
            } else {
                lvUAs.stopLoadMore();
            }
            return;
        }
        // After the two coordinates come the offset, a page size of 10, sorting by "distance",
        // RADIUS and a null parameter.
        SSZQUAApiImpl.getSSZQUApiImpl().getOfflineUAs(mTask.getTask_id(), currentLocation.get(0),
                currentLocation.get(1), number, 10, "distance", RADIUS, null,
                new SSZQObserver(mActivity, safePd, llNoInternet) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // The reply object is handed on raw; its "activities" array holds the UAs.
                        JsonArray jsonArray = ((JsonObject) errorInfo.object).getAsJsonArray("activities");
                        Type type = new TypeToken<List<UserActivity>>() {
                        }.getType();
                        // The shared Gson from SSZQNetWork maps the array to UserActivity objects.
                        List<UserActivity> list = SSZQNetWork.getGson().fromJson(jsonArray, type);
                        // A refresh replaces the list and turns load-more back on, since an
                        // earlier short or empty page may have switched it off.
                        if (isRefresh) {
                            uaList.clear();
                            lvUAs.stopRefresh();
                            lvUAs.setPullLoadEnable(true);
                        } else {
                            lvUAs.stopLoadMore();
                            // An empty page on load-more marks the end: load-more is switched off
                            // and a toast says there are no more.
                            if (list.size() == 0) {
                                lvUAs.setPullLoadEnable(false);
                                showToast(getString(R.string.no_more_ua), 0);
                            }
                        }
                        uaList.addAll(list);
                        // Fewer than 10 in total means the first page was not full.
                        if (uaList.size() < 10) {
                            // For example, a refresh returning 7 rows leaves 7 and disables
                            // load-more, while one returning 10 keeps it on.
                            lvUAs.setPullLoadEnable(false);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The empty-state view follows the whole list, not the last page, so an
                        // empty load-more keeps it hidden.
                        if (uaList.size() == 0) {
                            rlWithoutUA.setVisibility(View.VISIBLE);
                        } else {
                            rlWithoutUA.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        // On failure only the pull indicator is stopped; uaList and the load-more
                        // switch stay as they were.
                        if (isRefresh) {
                            lvUAs.stopRefresh();
                        } else {
                            lvUAs.stopLoadMore();
                        }
                    }
                });
    }

    /**
     * Offline UAs open the detail screen with uAType 7 for order tasks and 0 otherwise.
     */
    private void toUADetailActivity(UserActivity ua) {
        // The detail screen is looked up by name through RouteUtil rather than by class.
        Intent intent = RouteUtil.getRouteIntent("UADetailActivity");
        intent.putExtra("activity_id", ua.getActivity_id());
        intent.putExtra("status", ua.getStatus());
        intent.putExtra("updateTime", ua.getUpdate_time());
        intent.putExtra("isPaid", ua.isPaid());
        if ("order".equals(ua.getTask_flag())) {
            intent.putExtra("uAType", 7);
        } else {
            intent.putExtra("uAType", 0);
        }
        startActivity(intent);
    }
}
