/*
 * Shows the user's in-progress tasks in a pull-to-refresh list that can load more pages and be
 * sorted by publish time or by bonus. Tapping a task opens either an online detail screen or an
 * offline list. A banner at the top reports files still waiting to upload or uploading now:
 * onResume sets it from stored counts, and EventBus UAEvents update it while the screen is open.
 * The header scan button opens a scanner after a camera check, and onActivityResult turns the
 * scanned JSON into an entry request. initVariables registers with EventBus and onDestroy
 * unregisters.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.ViewUtil;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.TaskAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Task;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.AnimationUtil;
import com.galdelio.sszq.common.utils.CameraUtil;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SSZQTaskListActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult only handles
     * results that carry this code.
     */
    private static final int SCAN_CODE = 10;

    protected TextView tvBack;
    protected TextView tvScan;
    protected TextView tvTitle;
    protected RelativeLayout rlUploading;
    protected PullToRefreshSwipeMenuListView lvTasks;

    protected RelativeLayout rlWithoutUA;
    protected LinearLayout llNoInternet;
    protected LinearLayout llSort;
    protected TextView tvNoUA;

    protected TextView tvSortBonus;
    protected TextView tvSortTime;
    protected TextView tvUploading;

    /**
     * The same list instance is handed to TaskAdapter, and paging changes it in place with clear
     * and addAll so the adapter sees each change; replacing the reference would leave the adapter
     * showing stale data.
     */
    private List<Task> taskList;

    TaskAdapter mAdapter;
    /**
     * Holds either "publish_time" or "bonus". It is sent as the sort parameter of every fetch and
     * decides which sort tab is highlighted.
     */
    private String sortType = "publish_time";//排序方式

    /**
     * Runs on the main thread because it changes views. "allUAsAllFilesUploaded" hides the banner,
     * "haveUAsFilesUploading" shows it blue and pulsing, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUAEvent(UAEvent event) {
        if (event == null) return;

        if ("allUAsAllFilesUploaded".equals(event.getType())) {
            rlUploading.setVisibility(View.GONE);
            tvUploading.clearAnimation();
        } else if ("haveUAsFilesUploading".equals(event.getType())) {
            tvUploading.setText(R.string.have_file_uploading);
            rlUploading.setBackgroundResource(R.color.blue);
            // Disabling the banner stops its click listener from opening UnUploadFileUAsActivity
            // while an upload is running.
            rlUploading.setEnabled(false);
            rlUploading.setVisibility(View.VISIBLE);
            AnimationUtil.breathingLampAnimation(tvUploading);
        }
    }

    @Override
    public void initVariables() {
        // Shared by the network observers below and dismissed in onDestroy.
        safePd = new SafeProgressDialog(this);
        //EventBus
        EventBus.getDefault().register(this);

        this.taskList = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_task_list);
        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);
        findViewById(R.id.ivHeaderLine).setVisibility(View.GONE);

        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.ua_list);
        tvScan = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvScan.setBackgroundResource(R.drawable.button_scan);
        tvScan.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                //检查相机权限并跳转到扫码界面
                CameraUtil.checkCamera(mActivity, new Handler(msg -> {
                    if (msg.what == 0) {
                        Intent intent = new Intent(mContext, ScannerActivity.class);
                        startActivityForResult(intent, SCAN_CODE);
                    }
                    return false;
                }));
            }
        });
        ViewUtil.setMargins(tvScan, 0, 0, ScreenUtil.dp2px(SSZQTaskListActivity.this, 15), 0);

        tvNoUA = (TextView) findViewById(R.id.tvNoUA);
        tvSortBonus = (TextView) findViewById(R.id.tvSortBonus);
        tvSortTime = (TextView) findViewById(R.id.tvSortTime);
        tvUploading = (TextView) findViewById(R.id.tvUploading);

        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        llNoInternet.setBackgroundResource(R.color.bg_dark_gray);
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                loadData();
            }
        });
        rlWithoutUA = (RelativeLayout) findViewById(R.id.rlWithoutUA);
        rlUploading = (RelativeLayout) findViewById(R.id.rlUploading);
        rlUploading.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                startActivity(new Intent(mContext, UnUploadFileUAsActivity.class));
            }
        });

        tvSortTime.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // Tapping the tab that is already active only scrolls back to the top. Tapping the
                // other tab switches sortType, and changeSortTabsStyle then reloads the list.
                if (sortType.equals("publish_time")) {
                    lvTasks.smoothScrollToPosition(0);
                } else {
                    sortType = "publish_time";
                    changeSortTabsStyle();
                }
            }
        });
        tvSortBonus.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                if (sortType.equals("bonus")) {
                    lvTasks.smoothScrollToPosition(0);
                } else {
                    sortType = "bonus";
                    changeSortTabsStyle();
                }
            }
        });

        //初始化XListView
        lvTasks = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvTasks);
        lvTasks.setPullRefreshEnable(true);
        lvTasks.setPullLoadEnable(true);
        lvTasks.setXListViewListener(this);
        lvTasks.setOnItemClickListener((parent, view, position, id) -> {
            if (TimeUtil.isFastClick()) return;

            // Position 0 is never treated as a task, and position n maps to taskList index n-1.
            // With 3 tasks, position 3 gives index 2, while position 4 fails the size check and is
            // ignored.
            if (taskList.size() > 0 && position > 0 && taskList.size() >= position) {
                Task task = taskList.get(position - 1);
                clickTaskItem(task);
            }
        });

        mAdapter = new TaskAdapter(this, taskList);
        // On KitKat and later the adapter is wrapped for the swing-in animation. The wrapper still
        // holds mAdapter, so afterGetData can keep calling notifyDataSetChanged on mAdapter in
        // both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(mAdapter);
            mAnimAdapter.setAbsListView(lvTasks);
            lvTasks.setAdapter(mAnimAdapter);
        } else {
            lvTasks.setAdapter(mAdapter);
        }

        llSort = (LinearLayout) findViewById(R.id.llSort);
    }

    protected void clickTaskItem(Task task) {
        if (task == null) return;

        // Only type "online" goes to the routed detail screen, with the task id as activity_id and
        // uAType 2. Every other type, including null, opens OfflineUAListActivity with the whole
        // Task as an extra.
        if ("online".equals(task.getType())) {
            Intent intent = RouteUtil.getRouteIntent("UADetailActivity");
            intent.putExtra("activity_id", task.getTask_id());
            intent.putExtra("uAType", 2);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, OfflineUAListActivity.class);
            intent.putExtra("task", task);
            startActivity(intent);
        }
    }

    @Override
    public void loadData() {
        // Reloading goes through the list's DropDown, not a direct fetch. The retry row and sort
        // changes use the same path.
        lvTasks.DropDown();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Files waiting to upload take priority over an upload in progress. In that case the
        // banner is red and enabled, so a tap opens UnUploadFileUAsActivity to handle them.
        if (UnUploadFileUA.getUnUploadUACount() > 0) {
            rlUploading.setVisibility(View.VISIBLE);
            tvUploading.setText(R.string.have_ua_waiting_upload_file);
            rlUploading.setBackgroundResource(R.color.red);
            tvUploading.clearAnimation();
            rlUploading.setEnabled(true);
        } else if (FileUploadService.isHaveUploadingFile) {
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
        // Dismissing the dialog and unregistering from EventBus stop the destroyed activity from
        // keeping a window or receiving further events.
        safePd.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 切换tabs样式
     */
    protected void changeSortTabsStyle() {
        // Both tabs are reset to gray first so that only the active sort is shown in red. A
        // sortType matching neither case leaves both gray.
        tvSortBonus.setTextColor(ContextCompat.getColor(this, R.color.text_middle_gray));
        tvSortTime.setTextColor(ContextCompat.getColor(this, R.color.text_middle_gray));

        switch (sortType) {
            case "publish_time":
                tvSortTime.setTextColor(ContextCompat.getColor(this, R.color.red));
                break;
            case "bonus":
                tvSortBonus.setTextColor(ContextCompat.getColor(this, R.color.red));
                break;
        }
        lvTasks.DropDown();
    }

    @Override
    public void onRefresh() {
        //刷新
        getProjectsData(true);
    }

    @Override
    public void onLoadMore() {
        //加载更多
        getProjectsData(false);
    }

    private void afterGetData() {
        //如果列表为空，显示提示
        if (taskList.size() == 0) {
            tvNoUA.setText(R.string.without_task);
            rlWithoutUA.setVisibility(View.VISIBLE);
        } else {
            rlWithoutUA.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取任务
     * @param isRefresh
     * */
    private void getProjectsData(final boolean isRefresh) {
        // A refresh sends skip -1. Load-more uses the current list size as the offset, with a page
        // size of 10. With 20 tasks loaded, load-more asks for skip 20 and count 10.
        int skip = -1;
        if (!isRefresh) {
            skip = taskList.size();
        }
        SSZQUAApiImpl.getSSZQUApiImpl().getProcessingTasks(skip, 10, sortType, new SSZQObserver(mActivity, safePd, llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // The observer delivers the page as errorInfo.object, cast straight to a list of
                // Task.
                List<Task> list = (ArrayList<Task>) errorInfo.object;
                if (isRefresh) {
                    // Clearing before addAll makes a refresh replace the list instead of appending
                    // to it. Re-enabling load-more undoes an earlier end-of-list state.
                    taskList.clear();
                    lvTasks.stopRefresh();
                    lvTasks.setPullLoadEnable(true);
                } else {
                    lvTasks.stopLoadMore();
                    // A short page, for example 7 items against the page size of 10, is taken as
                    // the end of the data. Load-more is switched off and a toast tells the user
                    // there is nothing more.
                    if (list.size() < 10) {
                        lvTasks.setPullLoadEnable(false);
                        showToast(getString(R.string.no_more_task), Toast.LENGTH_SHORT);
                    }
                }
                taskList.addAll(list);
                afterGetData();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // On failure only the loading indicator stops and taskList stays as it was. The
                // observer was given llNoInternet, and tapping that view calls loadData to retry.
                if (isRefresh) {
                    lvTasks.stopRefresh();
                } else {
                    lvTasks.stopLoadMore();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner returns its text under the "result" extra, and the text is parsed as JSON. A
        // missing bundle returns quietly.
        if (resultCode == RESULT_OK && requestCode == SCAN_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            String scanResult = bundle.getString("result");
            try {
                JSONObject jsonObject = new JSONObject(scanResult);
                // "_id" is read before the type is checked, so a code without "_id" throws
                // JSONException and shows the error toast whatever its type.
                String id = jsonObject.getString("_id");

                // Only the "input_answer" type leads to a request; valid JSON of any other type is
                // silently ignored.
                if (jsonObject.getString("type").equals("input_answer")) {
                    // The dialog is shown before the call and passed to the observer along with
                    // the activity. No error view is passed, so a failure shows no retry row.
                    safePd.show();
                    SSZQUserApiImpl.getSSZQUserApiImpl().scanQRCodeToEntry(id, new SSZQObserver(mActivity, safePd, null) {
                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            showToast(getString(R.string.scan_qrcode_success));
                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {
                        }
                    });
                }
            } catch (JSONException e) {
                showToast(getString(R.string.error_qrcode));
                e.printStackTrace();
            }
        }
    }
}
