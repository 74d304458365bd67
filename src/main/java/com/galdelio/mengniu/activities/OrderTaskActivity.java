/*
 * Lists an order task's stores near the last saved position in a pull-to-refresh list and acts on
 * a tapped store according to its status for the current user. loadData, a cancelled claim and a
 * successful claim result all call DropDown on the list; the list's refresh and load-more
 * callbacks reach getTaskPois. taskPoiList is shared by the adapter, the paging in getTaskPois and
 * the tap handler. Claims and new-store reports go to the claim screen under TO_CLAIM_SHOP and
 * return through onActivityResult, which may go straight on to ShopPlaceOrderActivity. orderTaskId
 * is passed to both the claim screen and the order screen, and updateTime goes to the order
 * screen.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.mengniu.MyApplication;
import com.galdelio.mengniu.R;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.activities.SSZQClaimShopActivity;
import com.galdelio.sszq.common.activities.ShopPlaceOrderActivity;
import com.galdelio.sszq.common.adapters.OrderTaskListModeAdapter;
import com.galdelio.sszq.common.constants.ActivityActionNames;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.TaskPoi;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * An order task's stores around the user's last position: a store nobody holds is claimed, a
 * store the user claimed gets an order or its claim cancelled.
 */
public class OrderTaskActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * One request code covers both a claim and a new-store report, so onActivityResult treats both
     * results the same way.
     */
    private static final int TO_CLAIM_SHOP = 1;

    private String orderTaskId, updateTime, userId;
    /**
     * This list object is handed to the adapter. It is only cleared and appended in place, never
     * replaced, so the adapter always sees the current rows.
     */
    private List<TaskPoi> taskPoiList = new ArrayList<>();
    /**
     * The saved position; index 1 is passed to the request before index 0.
     */
    private List<Double> currentLocation;
    private OrderTaskListModeAdapter mAdapter;

    TextView tvBack;
    TextView tvReportNewStore;
    TextView tvEmpty;
    PullToRefreshSwipeMenuListView lvPois;

    @Override
    public void initVariables() {
        orderTaskId = getIntent().getStringExtra("activity_id");
        updateTime = getIntent().getStringExtra("updateTime");
        // The current user's id decides each store's status, both in the adapter and in
        // clickTaskPoi.
        userId = MyApplication.getUser_2().getUser_id();
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_order_task);
        tvBack = findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        // A new store is reported through the claim screen's second mode, for the same result as a claim.
        tvReportNewStore = findViewById(R.id.tvDefaultHeaderRight);
        tvReportNewStore.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                Intent intent = RouteUtil.getRouteIntent(ActivityActionNames.CLAIM_SHOP_ACTIVITY);
                intent.putExtra("activity_id", orderTaskId);
                intent.putExtra(SSZQClaimShopActivity.IS_CREATE_NEW_POI, true);
                startActivityForResult(intent, TO_CLAIM_SHOP);
            }
        });
        tvEmpty = findViewById(R.id.tvEmpty);
        lvPois = findViewById(R.id.lvPois);
        lvPois.setXListViewListener(this);
        // The status column shows whether the user, nobody or someone else holds each store.
        mAdapter = new OrderTaskListModeAdapter(this, userId, taskPoiList);
        lvPois.setAdapter(mAdapter);
        lvPois.setOnItemClickListener((parent, view, position, id) -> {
            // Row 0 is the list header, so position 1 is the first store.
            if (position > 0 && taskPoiList.size() >= position) {
                clickTaskPoi(taskPoiList.get(position - 1));
            }
        });
    }

    @Override
    public void loadData() {
        lvPois.DropDown();
    }

    @Override
    public void onRefresh() {
        getTaskPois(true);
    }

    @Override
    public void onLoadMore() {
        getTaskPois(false);
    }

    private void getTaskPois(boolean isRefresh) {
        // On load-more, skipCount is the number of stores already shown, so the next page follows
        // them. For example, with 20 rows loaded the request skips 20.
        int skipCount = 0;
        // A refresh reads the position again; load-more keeps it so the pages stay in one order.
        if (isRefresh) {
            currentLocation = SharedPreferencesUtil.getLastLocation();
        } else {
            skipCount = taskPoiList.size();
        }
        // Without a saved position nothing is requested. The refresh and load-more indicators are
        // stopped so the list does not stay spinning.
        if (currentLocation == null) {
            lvPois.stopRefresh();
            lvPois.stopLoadMore();
            return;
        }
        SSZQUAApiImpl.getSSZQUApiImpl().getOrderTaskPois(null, orderTaskId, currentLocation.get(1),
                currentLocation.get(0), skipCount, 1000.0, null, new SSZQObserver(mActivity, null, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // Unchecked cast: the response object is taken to be the page of stores.
                        List<TaskPoi> list = (List<TaskPoi>) errorInfo.object;
                        if (isRefresh) {
                            // The rows are cleared only when the new page arrives, so the old rows
                            // stay visible during a refresh.
                            taskPoiList.clear();
                        }
                        taskPoiList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        lvPois.stopRefresh();
                        lvPois.stopLoadMore();
                        // An empty page is the end of the list.
                        lvPois.setPullLoadEnable(list.size() > 0);
                        // The empty view depends on the whole list, not this page. A load-more
                        // that returns nothing while rows are shown keeps it hidden.
                        tvEmpty.setVisibility(taskPoiList.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        // A failure keeps the rows and the load-more state as they were. No
                        // progress dialog is passed to the observer here.
                        lvPois.stopRefresh();
                        lvPois.stopLoadMore();
                    }
                });
    }

    private void clickTaskPoi(TaskPoi taskPoi) {
        // Only UN_CLAIM and CLAIMED stores react to a tap.
        switch (taskPoi.getPoiStatusToUser(userId)) {
            case TaskPoi.UN_CLAIM:
                Intent intent = RouteUtil.getRouteIntent(ActivityActionNames.CLAIM_SHOP_ACTIVITY);
                intent.putExtra("activity_id", orderTaskId);
                intent.putExtra(TaskPoi.TASK_POI, taskPoi);
                startActivityForResult(intent, TO_CLAIM_SHOP);
                break;
            // The left button cancels the claim. The right button opens the order screen with the
            // store's poi_id sent as private_poi_id.
            case TaskPoi.CLAIMED:
                SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, taskPoi.getPoi().getName(),
                        R.string.claimed, getString(R.string.cancel_claim), getString(R.string.to_place_order),
                        true, true, new Handler(msg -> {
                            if (msg.what == SSZQDialogView.CLICK_LEFT) {
                                cancelClaim(taskPoi);
                            } else if (msg.what == SSZQDialogView.CLICK_RIGHT) {
                                toPlaceOrder(taskPoi.getPoi().getPoi_id(), taskPoi.getPoi().getName());
                            }
                            return false;
                        }));
                break;
            default:
                // Held by someone else or closed to claims: the row's status says so.
                break;
        }
    }

    private void cancelClaim(TaskPoi taskPoi) {
        safePd.show();
        SSZQUAApiImpl.getSSZQUApiImpl().cancelClaim(orderTaskId, taskPoi.getPoi().getPoi_id(),
                new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // Reloads from the first page so the store shows as unclaimed again.
                        lvPois.DropDown();
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {

                    }
                });
    }

    /**
     * The extras match the ones onActivityResult forwards from the claim screen, so a tap and a
     * claim result open the same order screen.
     */
    private void toPlaceOrder(String privatePoiId, String poiName) {
        Intent intent = new Intent(mContext, ShopPlaceOrderActivity.class);
        intent.putExtra("activity_id", orderTaskId);
        intent.putExtra("private_poi_id", privatePoiId);
        intent.putExtra("poi_name", poiName);
        intent.putExtra("updateTime", updateTime);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A claim changes the store's status; the claim screen may also ask to order at once.
        if (requestCode == TO_CLAIM_SHOP && resultCode == RESULT_OK) {
            lvPois.DropDown();
            // The claim screen supplies the store's id and name in the same extras that
            // toPlaceOrder sends on.
            if (data.getBooleanExtra(SSZQClaimShopActivity.IS_TO_PLACE_ORDER, false)) {
                toPlaceOrder(data.getStringExtra("private_poi_id"), data.getStringExtra("poi_name"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
