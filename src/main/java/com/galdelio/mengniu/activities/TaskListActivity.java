/*
 * Shows the currently processing tasks as a two-column grid and lets the user open a task's point
 * list. The base-class hooks run in order: initVariables registers with EventBus and creates the
 * list and progress dialog, initViews wires up the header, upload banner and grid, and loadData
 * fetches tasks into the shared taskList that the adapter displays. The upload banner is set from
 * stored state in onResume, and UAEvent posts keep it current until onDestroy unregisters.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.adapters.MNTaskAdapter;
import com.galdelio.mengniu.widgets.TaskHaveAttendanceItemDecoration;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.activities.UnUploadFileUAsActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Task;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.AnimationUtil;
import com.galdelio.sszq.common.widgets.GridSpacingItemDecoration;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskListActivity extends SSZQBaseActivity {

    /**
     * Shared with the adapter. The fetch callback appends to it rather than replacing it, so the
     * adapter keeps seeing the same list object.
     */
    private List<Task> taskList;
    MNTaskAdapter adapter;
    /**
     * Set to the task whose title matches the fixed title checked in getProjectsData, and stays
     * null when no task matches.
     */
    private Task attendanceTask;

    TextView tvBack;
    TextView tvTitle;
    RelativeLayout rlUploading;
    TextView tvUploading;

    RecyclerView rvTasks;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUAEvent(UAEvent event) {
        if (event == null) {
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
        // Paired with the unregister in onDestroy so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().register(this);

        taskList = new ArrayList<Task>();

        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_mn_task_list);

        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);
        findViewById(R.id.ivHeaderLine).setVisibility(View.GONE);

        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.ua_list);

        tvUploading = (TextView) findViewById(R.id.tvUploading);
        rlUploading = (RelativeLayout) findViewById(R.id.rlUploading);
        // Reacts only while the banner is enabled, which onResume does for the red waiting state.
        // The blue uploading state disables it.
        rlUploading.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                startActivity(new Intent(mContext, UnUploadFileUAsActivity.class));
            }
        });

        rvTasks = (RecyclerView) findViewById(R.id.rvTasks);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field only when the layout asks, which happens after the field
                // is assigned below. View type 0 fills both columns as a full-width row, and type
                // 1 takes one of the two.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 2;
                    case 1:
                        return 1;
                }
                return -1;
            }
        });

        rvTasks.setLayoutManager(gridLayoutManager);
        adapter = new MNTaskAdapter(taskList, this);
        rvTasks.setAdapter(adapter);
        // The position indexes taskList directly. This matches the adapter's items because both
        // use the same list object.
        adapter.setOnItemClickListener((position) -> {
            Task task = taskList.get(position);
            Intent intent = new Intent(this, TaskPoiListActivity.class);
            intent.putExtra("task", task);
            startActivity(intent);
        });
        ((DefaultItemAnimator) rvTasks.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void loadData() {
        // The same dialog is handed to the observer in getProjectsData.
        safePd.show();

        getProjectsData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果有自己有未上传的APP，或有继续上传的APP，则显示上传提示；否则不显示。
        if (UnUploadFileUA.getUnUploadUACount() > 0) {
            // Waiting uploads take priority over an upload in progress. The banner turns red and
            // becomes clickable so the user can open the pending list.
            rlUploading.setVisibility(View.VISIBLE);
            tvUploading.setText(R.string.have_ua_waiting_upload_file);
            rlUploading.setBackgroundResource(R.color.red);
            tvUploading.clearAnimation();
            rlUploading.setEnabled(true);
        } else if (FileUploadService.isHaveUploadingFile) {
            // Uses the same look as the haveUAsFilesUploading event, so the banner matches whether
            // the state came from a resume or from an event.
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

    private void getProjectsData() {
        // Requests processing tasks with the arguments 0, 50 and "publish_time". The observer
        // receives the resulting list in errInfo.object.
        SSZQUAApiImpl.getSSZQUApiImpl().getProcessingTasks(0, 50, "publish_time", new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errInfo) {
                List<Task> taskList = (ArrayList<Task>) errInfo.object;
                boolean isHaveAttendance = false;
                for (Task task : taskList) {
                    // Moves the first task with this title to the front, so [A, B, X] becomes [X,
                    // A, B]. The break right after the remove is required, because continuing a
                    // for-each over a list that was just changed would throw
                    // ConcurrentModificationException.
                    if (task.getTitle().equals("\u8003\u52e4")) {
                        attendanceTask = task;
                        taskList.remove(task);
                        taskList.add(0, attendanceTask);
                        isHaveAttendance = true;
                        break;
                    }
                }
                // Chooses the spacing to suit the layout: the attendance decoration when a task
                // was moved to the front, otherwise 15dp grid spacing over 2 columns.
                if (isHaveAttendance) {
                    rvTasks.addItemDecoration(new TaskHaveAttendanceItemDecoration(ScreenUtil.dp2px(mContext, 15)));
                } else {
                    rvTasks.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtil.dp2px(mContext, 15), true));
                }
                // Appends to the field list, not the local one, so the adapter's list grows. An
                // empty response only triggers a redraw.
                if (taskList.size() > 0) {
                    TaskListActivity.this.taskList.addAll(taskList);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void nextFailed(ErrorInfo errInfo) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the header back button: it closes with the slide-down
        // animation and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.out_to_bottom);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
