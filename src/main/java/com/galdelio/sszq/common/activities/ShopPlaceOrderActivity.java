/*
 * Shows an order task's goods in a four-column grid, lets the user set a quantity per item through
 * a keypad popup, and passes the order on to a confirmation screen. loadData reuses the locally
 * stored task when its update time matches the one in the intent and otherwise fetches it from the
 * server; both paths end in afterGetData, which builds goodsList from the order-table rows and
 * puts a title row before each filter-type group. Keypad results arrive on keypadHandler, which
 * updates the running totals for the row stored in clickRowPosition. Confirming saves the
 * non-title rows on a worker thread and then opens the confirmation screen, whose RESULT_OK closes
 * this one too.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.question.OrderGoodsAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.OrderContent;
import com.galdelio.sszq.common.entities.OrderRow;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.OrderContentDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQAppApiImpl;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.widgets.GridDividerItemDecoration;
import com.galdelio.sszq.common.widgets.ItemHeaderDecoration;
import com.galdelio.sszq.common.widgets.PlaceOrderKeypadPopupWindow;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class ShopPlaceOrderActivity extends SSZQBaseActivity {

    /**
     * Request code matched in onActivityResult.
     */
    private static final int TO_CONFIRM_ORDER = 1;

    /**
     * Running totals that keypadHandler keeps in step with the row counts; totalCount also decides
     * whether leaving asks first and whether confirming is allowed.
     */
    private int totalCount = 0;
    private double totalPrice = 0.00D;
    /**
     * Shared with the adapter and both item decorations, so each change to it needs an adapter
     * notification.
     */
    private List<OrderRow> goodsList = new ArrayList<>();

    private String orderTaskId, privatePoiId, poiName;
    private long startAnswerTime, questionPrimaryKey;
    /**
     * Per-task folder for goods images, given to the adapter, the keypad popup and the downloads.
     */
    private String goodsResPath;
    /**
     * Set on each goods tap and read by keypadHandler, so a keypad result applies to the most
     * recently tapped row.
     */
    private int clickRowPosition;
    /**
     * Starts as the intent's value and is replaced by the server's value after a fetch.
     */
    private String updateTime;
    private UserActivity userActivity;
    private OrderContent orderContent;

    ImageView ivMask;
    TextView tvBack;
    TextView tvTitle;
    TextView tvDetail;
    TextView tvTotalPrice;
    TextView tvConfirm;
    RecyclerView rvGoods;
    OrderGoodsAdapter mAdapter;

    PlaceOrderKeypadPopupWindow popWindow;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);

        orderTaskId = getIntent().getStringExtra("activity_id");
        privatePoiId = getIntent().getStringExtra("private_poi_id");
        poiName = getIntent().getStringExtra("poi_name");
        updateTime = getIntent().getStringExtra("updateTime");

        // One folder per task id; mkdirs creates it with any missing parents and leaves an
        // existing one as it is.
        goodsResPath = SSZQBaseApplication.DOWNLOAD_FILE + "/" + orderTaskId;
        new File(goodsResPath).mkdirs();

        // Snapshot of the server time on entry, passed on as startAnswerTime when confirming.
        startAnswerTime = SSZQBaseApplication.serverTime;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_shop_place_order);

        ivMask = (ImageView) findViewById(R.id.ivMask);
        // The mask covers the screen while the keypad is open; tapping it closes the keypad, and
        // the popup's dismiss listener also hides the mask.
        ivMask.setOnClickListener(v -> {
            if (popWindow.isShowing()) {
                popWindow.dismiss();
            }

            ivMask.setVisibility(View.GONE);
        });

        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_light);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Same path as the hardware back key, so leaving with items chosen asks first.
                finishActivity();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(poiName);

        tvDetail = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvDetail.setBackgroundResource(R.drawable.ic_help);
        tvDetail.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                Intent intent = new Intent(mContext, SimpleUADetailActivity.class);
                intent.putExtra("activity_id", orderTaskId);
                startActivity(intent);
            }
        });

        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // totalCount is the sum of all row counts, so zero means no goods were picked.
                if (totalCount == 0) {
                    showToast(getString(R.string.un_choose_any_goods));
                    return;
                }

                confirmOrder();
            }
        });

        rvGoods = (RecyclerView) findViewById(R.id.rvGoods);
        mAdapter = new OrderGoodsAdapter(this, goodsList, goodsResPath);
        // Four columns; the span sizes below and positionType in afterGetData both depend on this
        // count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // title rows span the full width, goods take one cell
                switch (mAdapter.getItemViewType(position)) {
                    case 0:
                        return 4;
                    case 1:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
        ((DefaultItemAnimator) rvGoods.getItemAnimator()).setSupportsChangeAnimations(false);
        rvGoods.setLayoutManager(gridLayoutManager);
        rvGoods.addItemDecoration(new ItemHeaderDecoration(this, goodsList));
        rvGoods.addItemDecoration(new GridDividerItemDecoration(this, goodsList));
        rvGoods.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((itemView, position) -> {
            switch (mAdapter.getItemViewType(position)) {
                case 0:
                    // A title row carries its group's filter_types, so the toast shows the group's
                    // first filter type.
                    showToast((String) goodsList.get(position).getFilter_types().get(0));
                    break;
                case 1:
                    OrderRow row = goodsList.get(position);
                    clickRowPosition = position;
                    showKeypad(row);
                    break;
            }
        });

        refreshTotal();
    }

    @Override
    public void loadData() {
        safePd.show();

        // Only update_time is selected because this lookup only decides whether the stored copy is
        // current; the full task is loaded through UserActivityDBHelper if it is.
        UserActivity ua = DataSupport.select("update_time").
                where("activity_id=?", orderTaskId).
                findLast(UserActivity.class);
        if (ua == null) {
            getUserActivityForServer();
        } else {
            // Bound to the looper of the thread running loadData, so the worker thread hands its
            // result back there instead of calling afterGetData or the server request itself.
            Handler getUADataHandler = new Handler(msg -> {
                if (msg.what == 0) {
                    afterGetData();
                } else if (msg.what == 1) {
                    // update_time不一致，从服务端获取数据
                    getUserActivityForServer();
                }

                return false;
            });

            final UserActivity finalUa = ua;
            new Thread(() -> {
                // 判断上次加载的UserActivity与最近加载的update_time是否相同，相同则不用重新获取数据
                if (finalUa.getUpdate_time().equals(updateTime)) {
                    userActivity = UserActivityDBHelper.getInstance().getUserActivity(orderTaskId);
                    getUADataHandler.sendEmptyMessage(0);
                } else {
                    // update_time不一致，说明数据不是最新，则清空本地数据，从服务端重新获取新的数据
                    UserActivityDBHelper.getInstance().deleteUserActivity(orderTaskId);
                    getUADataHandler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    private void getUserActivityForServer() {
        // safePd, shown in loadData, is passed to the observer; on success afterGetData dismisses
        // it.
        SSZQUAApiImpl.getSSZQUApiImpl().getOrderTaskDetail(orderTaskId, new SSZQObserver(mActivity, safePd, null) {

            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                userActivity = (UserActivity) errorInfo.object;
                // Keeps the update time in step with the data now held in memory.
                updateTime = userActivity.getUpdate_time();
                afterGetData();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    private void afterGetData() {
        // Only the first question of type order_table is used; its id goes to the confirmation
        // screen as questionPrimaryKey.
        for (Question question : userActivity.getPaper().getQuestions()) {
            if (question.getType().equals("order_table")) {
                questionPrimaryKey = question.getId();
                orderContent = OrderContentDBHelper.getInstance().clearOrderContentTemplateWithOrderTask(orderTaskId, question.getOrder_content());
                break;
            }
        }

        if (userActivity.getFileDir() != null) {
            new File(userActivity.getFileDir()).mkdirs();
        }

        // Example: row A with no filter types, B and C with "Drinks" and D with "Food" give
        // goodsList A, title Drinks, B, C, title Food, D, or the two groups in the other order,
        // since groups follow HashMap iteration order.
        List<OrderRow> orderRowList = orderContent.getRows();
        List<String> imgList = new ArrayList<>();
        HashMap<String, List<OrderRow>> hashMap = new HashMap<>();
        int rowCount = orderRowList.size();
        for (int i = 0; i < rowCount; i++) {
            OrderRow row = orderRowList.get(i);
            // Image keys are kept unique so each file is requested once.
            if (!imgList.contains(row.getGoods_image())) {
                imgList.add(row.getGoods_image());
            }

            if (row.getFilter_types() != null && row.getFilter_types().size() > 0) {
                // group rows by their first filter type, each group headed by a title row
                String key = (String) row.getFilter_types().get(0);
                if (hashMap.containsKey(key)) {
                    hashMap.get(key).add(row);
                } else {
                    List<OrderRow> list = new ArrayList<>();
                    OrderRow titleRow = new OrderRow();
                    titleRow.isTitle = true;
                    // The title row shares the group's filter types list, which item clicks read
                    // back from goodsList.
                    titleRow.setFilter_types(row.getFilter_types());
                    list.add(titleRow);
                    list.add(row);
                    hashMap.put(key, list);
                }
            } else {
                goodsList.add(row);
            }
        }

        for (Map.Entry<String, List<OrderRow>> entry : hashMap.entrySet()) {
            goodsList.addAll(entry.getValue());
        }

        // positionType is each goods row's column within its group: the count restarts after every
        // title, so five rows give 0, 1, 2, 3, 0. Rows before any title count from the start of
        // the list.
        int index = 0;
        for (OrderRow orderRow : goodsList) {
            if (orderRow.isTitle) {
                index = 0;
                continue;
            }

            orderRow.positionType = index % 4;
            ++index;
        }
        mAdapter.notifyDataSetChanged();

        // On the local path no observer runs, so the dialog shown in loadData is dismissed here.
        safePd.dismiss();

        // Downloads start after the list is shown. Files already on disk are skipped, and download
        // errors are logged and remove the partial file.
        downloadGoodsImgs(imgList);
    }

    private void refreshTotal() {
        // The format strings receive the price as a double and the count as an int.
        tvTotalPrice.setText(getString(R.string.total_price, totalPrice));
        tvConfirm.setText(getString(R.string.order_task_confirm, totalCount));
    }

    private void downloadGoodsImgs(List<String> imgList) {
        if (imgList == null || imgList.size() == 0) {
            return;
        }

        for (String key : imgList) {
            // Images are stored under their key inside goodsResPath, the folder the adapter and
            // keypad are also given.
            File file = new File(goodsResPath + "/" + key);
            if (!file.exists()) {
                SSZQAppApiImpl.getAppApiImpl().downloadFile(FileUriUtil.getQiNiuFileUrl(key), file, new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        file.delete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
    }

    /**
     * msg.arg1 carries the new quantity for the tapped row; only what 0 is handled.
     */
    private Handler keypadHandler = new Handler(msg -> {
        if (msg.what == 0) {
            int count = msg.arg1;
            // The old count must be read before setCount below, since totals change by the
            // difference: going from 2 to 5 at price 3.5 adds 3 to totalCount and 10.5 to
            // totalPrice.
            int oldCount = goodsList.get(clickRowPosition).getCount();
            totalCount += count - oldCount;
            totalPrice += (count - oldCount) * goodsList.get(clickRowPosition).getPrice();
            refreshTotal();

            goodsList.get(clickRowPosition).setCount(count);
            mAdapter.notifyItemChanged(clickRowPosition);
        }

        return false;
    });

    private void showKeypad(OrderRow orderRow) {
        // Created on first use and then reused; setData switches it to the tapped row each time.
        if (popWindow == null) {
            popWindow = new PlaceOrderKeypadPopupWindow(this, goodsResPath, keypadHandler);
            popWindow.setOnDismissListener(() -> {
                ivMask.setVisibility(View.GONE);
            });
        }

        popWindow.setData(orderRow);
        popWindow.showAtLocation((View) findViewById(R.id.rlMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Shown together with the popup and hidden again by the dismiss listener or a mask tap.
        ivMask.setVisibility(View.VISIBLE);
    }

    private void finishActivity() {
        // With nothing chosen there is nothing to lose, so the screen closes without asking.
        if (totalCount > 0) {
            SSZQDialogView.showPromptDialog(this,
                    R.drawable.bg_prompt,
                    null,
                    getString(R.string.give_place_order),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    false, true, new Handler(msg -> {
                        // Only a message with what 2 from the prompt closes the screen; any other
                        // reply keeps it open.
                        if (msg.what == 2) {
                            finish();
                        }

                        return false;
                    }));
        } else {
            finish();
        }
    }

    private void confirmOrder() {
        // Bound to the calling thread's looper, so the confirmation screen is started there once
        // the worker thread has saved.
        Handler toConfirmOrderHandler = new Handler(msg -> {
            Intent intent = new Intent(mContext, ShopPlaceOrderConfirmActivity.class);
            intent.putExtra("ua_name", userActivity.getTitle());
            intent.putExtra("activity_id", orderTaskId);
            intent.putExtra("questionPrimaryKey", questionPrimaryKey);
            intent.putExtra("private_poi_id", privatePoiId);
            intent.putExtra("startAnswerTime", startAnswerTime);
            intent.putExtra("file_dir", userActivity.getFileDir());
            startActivityForResult(intent, TO_CONFIRM_ORDER);

            return false;
        });

        new Thread(() -> {
            // Title rows are built locally in afterGetData and are left out of the save.
            List<OrderRow> list = new ArrayList<>();
            for (OrderRow row : goodsList) {
                if (!row.isTitle) {
                    list.add(row);
                }
            }

            // Saving before the message is sent means the confirmation screen opens only after the
            // rows are stored.
            DataSupport.saveAll(list);

            toConfirmOrderHandler.sendEmptyMessage(0);
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open keypad and otherwise acts like the header back button;
            // returning true keeps the default back handling from running.
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
            } else {
                finishActivity();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The confirmation screen's RESULT_OK ends this screen too; any other result leaves it
        // open.
        if (requestCode == TO_CONFIRM_ORDER && resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
