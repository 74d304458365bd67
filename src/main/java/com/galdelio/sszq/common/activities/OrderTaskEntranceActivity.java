/*
 * Shows a paged, pull-to-refresh list of order tasks that the user can switch between all order
 * tasks and their own orders. The two tabs set isMyOrder and start a refresh. Refresh and
 * load-more both go to one of two API calls, and their Observer callbacks share getOrdersNext,
 * getOrdersError and getOrdersCompleted. Those callbacks change orderList in place, and
 * notifyDataSetChanged on the adapter built over it shows the result. isRefresh is set before each
 * request and decides whether results replace or extend the list.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.UAAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The list view calls onRefresh and onLoadMore through the IXListViewListener interface this class
 * implements.
 */
public class OrderTaskEntranceActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    ImageView ivBack;
    TextView tvOrderTask, tvMyOrder;
    TextView tvEmpty;
    RelativeLayout rlEmpty;
    PullToRefreshSwipeMenuListView lvOrders;
    UAAdapter adapter;
    /**
     * False means the general order-task tab, which is the tab shown at start.
     */
    private boolean isMyOrder = false;
    /**
     * Holds the mode of the most recent request; the shared callbacks read it when the response
     * arrives.
     */
    private boolean isRefresh = false;
    /**
     * Built into the adapter at startup and afterwards only cleared and appended to, never
     * reassigned.
     */
    private List<UserActivity> orderList = new ArrayList<>();

    @Override
    public void initVariables() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_order_task_entrance);

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvOrderTask = findViewById(R.id.tvOrderTask);
        // Both tabs go through switchOrderTaskType, which ignores a tap on the tab already
        // selected.
        tvOrderTask.setOnClickListener(v -> switchOrderTaskType(false));
        tvMyOrder = findViewById(R.id.tvMyOrder);
        tvMyOrder.setOnClickListener(v -> switchOrderTaskType(true));
        tvEmpty = findViewById(R.id.tvEmpty);
        rlEmpty = findViewById(R.id.rlEmpty);
        lvOrders = findViewById(R.id.lvOrders);
        adapter = new UAAdapter(OrderTaskEntranceActivity.this, orderList);
        lvOrders.setXListViewListener(this);

        // On KitKat and later the adapter is wrapped in a swing-in animation adapter;
        // notifyDataSetChanged is still called on the inner adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(adapter);
            mAnimAdapter.setAbsListView(lvOrders);
            lvOrders.setAdapter(mAnimAdapter);
        } else {
            lvOrders.setAdapter(adapter);
        }
        lvOrders.setOnItemClickListener((parent, view, position, id) -> {
            // position 0 is the list header, so items start at 1
            if (orderList.size() > 0 && position > 0 && orderList.size() >= position) {
                UserActivity ua = orderList.get(position - 1);

                // Own orders open the confirm screen marked as already placed; other tasks open a
                // screen looked up by route name and also pass the update time.
                if (isMyOrder) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ShopPlaceOrderConfirmActivity.class);
                    intent.putExtra("isPlacedOrder", true);
                    intent.putExtra("activity_id", ua.getActivity_id());
                    startActivity(intent);
                } else {
                    Intent intent = RouteUtil.getRouteIntent("OrderTaskActivity");
                    intent.putExtra("activity_id", ua.getActivity_id());
                    intent.putExtra("updateTime", ua.getUpdate_time());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Starts the first load through the list's own pull-down.
        lvOrders.DropDown();
    }

    private void switchOrderTaskType(boolean isChangeToMyOrder) {
        // Returns early on the current tab, so no duplicate request is sent.
        if (this.isMyOrder == isChangeToMyOrder) {
            return;
        }
        this.isMyOrder = isChangeToMyOrder;
        if (!this.isMyOrder) {
            tvOrderTask.setBackgroundResource(R.drawable.check_my_ua_left);
            tvOrderTask.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvMyOrder.setBackgroundResource(R.color.transparent);
            tvMyOrder.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        } else {
            tvOrderTask.setBackgroundResource(R.color.transparent);
            tvOrderTask.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            tvMyOrder.setBackgroundResource(R.drawable.check_my_ua_right);
            tvMyOrder.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
        // Reloads from the start, so the old tab's items are replaced when the response arrives.
        onRefresh();
    }

    protected void refreshListWithChangeUAType() {
        // The empty message depends on which tab is active.
        if (orderList.size() == 0) {
            if (isMyOrder) {
                tvEmpty.setText(R.string.without_my_order_task);
            } else {
                tvEmpty.setText(R.string.without_order_task);
            }
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            rlEmpty.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        if (isMyOrder) {
            getMyOrderTasks();
        } else {
            getOrderTasks();
        }
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        if (isMyOrder) {
            getMyOrderTasks();
        } else {
            getOrderTasks();
        }
    }

    /**
     * Runs after onNext. A refresh re-enables load-more, and the size check then turns it off
     * again when fewer than 10 items are held. For example, a refresh returning 7 items ends with
     * load-more off. The check uses the total list size, not the size of the last page.
     */
    private void getOrdersCompleted(){
        refreshListWithChangeUAType();
        if (isRefresh) {
            lvOrders.stopRefresh();
            lvOrders.setPullLoadEnable(true);
        } else {
            lvOrders.stopLoadMore();
        }
        if (orderList.size() < 10) {
            lvOrders.setPullLoadEnable(false);
        }
    }

    /**
     * Stops both indicators because either one may be running. The list and empty view are left as
     * they were.
     */
    private void getOrdersError(Throwable e){
        e.printStackTrace();
        lvOrders.stopRefresh();
        lvOrders.stopLoadMore();
        SSZQNetWork.isNetWorkErr(e, mActivity, null, false);
    }

    private void getOrdersNext(ErrorInfo errorInfo){
        if (errorInfo.getType().equals("success")) {
            List<UserActivity> list = (ArrayList<UserActivity>) errorInfo.object;
            // The list is cleared only after a successful response, so a failed refresh keeps the
            // old items.
            if (isRefresh) {
                orderList.clear();
            } else if (list.size() == 0) {
                lvOrders.setPullLoadEnable(false);
                showToast(getString(R.string.no_more_ua), 0);
            }
            if (list.size() > 0) {
                for (UserActivity userActivity : list) {
                    // files of this activity still waiting to be uploaded
                    int count = DataSupport.where("activity_id = ? and status = ?",
                            userActivity.getActivity_id(),
                            "uploading").count(UploadFile.class);
                    if (count > 0) {
                        userActivity.setUploadedAllFiles(false);
                    } else {
                        userActivity.setUploadedAllFiles(true);
                    }
                }
                orderList.addAll(list);
            }
        } else {
            showToast(errorInfo.getPromptMsg(mContext), 0);
            SSZQNetWork.isInvalidAccessToken(mContext, errorInfo);
        }
    }

    private void getOrderTasks() {
        // A refresh passes -1 as the skip value. Load-more skips the items already held, so with
        // 20 loaded the next request is skip 20 with page size 10.
        int skipNumber = -1;
        if (!isRefresh) {
            skipNumber = orderList.size();
        }
        SSZQUAApiImpl.getSSZQUApiImpl().getOrderTaskUAs(skipNumber, 10, new Observer<ErrorInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ErrorInfo errorInfo) {
                getOrdersNext(errorInfo);
            }

            @Override
            public void onError(Throwable e) {
                getOrdersError(e);
            }

            @Override
            public void onComplete() {
                getOrdersCompleted();
            }
        });
    }

    private void getMyOrderTasks() {
        int skipNumber = -1;
        if (!isRefresh) {
            skipNumber = orderList.size();
        }
        // Same paging and callbacks as getOrderTasks, but for the user's own orders.
        SSZQUAApiImpl.getSSZQUApiImpl().getMyOrderTaskList(skipNumber, 10, new Observer<ErrorInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ErrorInfo errorInfo) {
                getOrdersNext(errorInfo);
            }

            @Override
            public void onError(Throwable e) {
                getOrdersError(e);
            }

            @Override
            public void onComplete() {
                getOrdersCompleted();
            }
        });
    }
}
