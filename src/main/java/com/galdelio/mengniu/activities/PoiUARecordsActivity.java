/*
 * Shows the paged list of activity records submitted for one task point, which the user can order
 * by role or by time, and opens a read-only preview of the record they tap. getRecords fetches
 * pages from the server into recordList, which the adapter holds directly, so every change is
 * followed by an adapter notify call. Tapping a record opens the preview from local storage, or
 * first downloads and saves its questions. Tapping a photo opens the photo wall, and the
 * isToPreviewPhotos flag stops onResume from reloading when the user returns from it.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.galdelio.mengniu.MyApplication;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.adapters.TaskPoiRecordAdapter;
import com.galdelio.mengniu.entities.PoiRecord;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.sszq.common.activities.PhotoWallActivity;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.activities.SmartQuestionEntranceActivity;
import com.galdelio.sszq.common.entities.Comment;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Evaluate;
import com.galdelio.sszq.common.entities.Paper;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.SmartQuestionDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 任务采点界面，显示该点的所有记录 Activity
 */

public class PoiUARecordsActivity extends SSZQBaseActivity {
    /**
     * Read from the "task_poi" intent extra, or from saved state after recreation. Its task_poi_id
     * keys every record request.
     */
    private SimpleTaskPoi taskPoi;
    ImageView ivBack;
    TextView tvByRole;
    TextView tvByTime;
    RecyclerView rvRecord;
    EasyRefreshLayout erl;
    LinearLayoutManager mLinearLayoutManager;
    TaskPoiRecordAdapter mAdapter;
    /**
     * The adapter is built on this same list object, so adapter positions index into it directly.
     */
    private List<PoiRecord> recordList;
    /**
     * Starts false, so the first load is in role order. It is sent to getPoiRecords as the
     * ordering flag.
     */
    private boolean isByTime;
    /**
     * Set after the photo wall is started so that the next onResume skips one reload. onResume
     * clears it.
     */
    private boolean isToPreviewPhotos;

    @Override
    public void initVariables() {
        taskPoi = getIntent().getParcelableExtra("task_poi");
        recordList = new ArrayList<>();
        // Non-cancelable, and handed to every SSZQObserver below.
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // When the activity is recreated, the saved task point replaces the one read from the
            // intent.
            taskPoi = savedInstanceState.getParcelable("task_poi");
        }
        setContentView(R.layout.act_ua_poi_records);
        rvRecord = findViewById(R.id.rvRecord);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mLinearLayoutManager.setAutoMeasureEnabled(true);
        rvRecord.setLayoutManager(mLinearLayoutManager);
        rvRecord.setHasFixedSize(true);
        rvRecord.setNestedScrollingEnabled(false);
        mAdapter = new TaskPoiRecordAdapter(this, recordList);
        mAdapter.setOnItemListener(new TaskPoiRecordAdapter.OnItemListener() {
            @Override
            public void onClickItem(int position) {
                PoiRecord record = recordList.get(position);
                getPreviewUAData(record);
            }

            @Override
            public void onClickPhoto(int photoIndex, int position) {
                PoiRecord record = recordList.get(position);
                // When the previews are null or number exactly three, the photo list is fetched
                // from the server by activity id. Otherwise the previews already held are shown
                // with no network call.
                if (record.preview_photos == null || record.preview_photos.size() == 3) {
                    getAllPhotos(record.activity_id, photoIndex);
                } else {
                    Intent intent = new Intent(mContext, PhotoWallActivity.class);
                    // The cast requires preview_photos to be an ArrayList at runtime, or this
                    // throws ClassCastException.
                    intent.putStringArrayListExtra("photos", (ArrayList<String>) record.preview_photos);
                    startActivity(intent);
                    isToPreviewPhotos = true;
                }
            }
        });
        rvRecord.setAdapter(mAdapter);
        erl = findViewById(R.id.erl);
        erl.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                // Load-more appends a page, skipping as many records as are already loaded.
                getRecords(false);
            }

            @Override
            public void onRefreshing() {
                getRecords(true);
            }
        });
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> finish());
        //按角色查看
        tvByRole = findViewById(R.id.tvByRole);
        tvByRole.setOnClickListener(v -> {
            // A tap on the tab that is already active returns early, so the list is not reloaded.
            if (!isByTime) {
                return;
            }
            isByTime = false;
            switchList();
        });
        //按时间查看
        tvByTime = findViewById(R.id.tvByTime);
        tvByTime.setOnClickListener(v -> {
            if (isByTime) {
                return;
            }
            isByTime = true;
            switchList();
        });
    }

    /**
     * Restyles the two tabs for the current ordering, then reloads from the first page, because
     * the loaded pages were in the other order.
     */
    protected void switchList() {
        if (isByTime) {
            //按照时间
            tvByTime.setBackgroundResource(R.drawable.check_my_ua_right);
            tvByTime.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvByRole.setBackgroundResource(R.color.transparent);
            tvByRole.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        } else {
            //按角色
            tvByRole.setBackgroundResource(R.drawable.check_my_ua_left);
            tvByRole.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvByTime.setBackgroundResource(R.color.transparent);
            tvByTime.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        }
        getRecords(true);
    }

    /**
     * Left empty because loading happens in onResume, which also reloads after returning from any
     * screen other than the photo wall.
     */
    @Override
    public void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the photo wall keeps the loaded pages and scroll position instead of
        // refetching.
        if (isToPreviewPhotos) {
            isToPreviewPhotos = false;
            return;
        }
        safePd.show();
        getRecords(true);
    }

    /**
     * Pages by skip count. A refresh skips 0 and replaces the list. A load-more skips
     * recordList.size(). For example, with 20 records loaded, it requests from 20, and a 7-item
     * reply is inserted at range (20, 7).
     */
    private void getRecords(final boolean isRefresh) {
        int skipCount;
        if (isRefresh) {
            skipCount = 0;
        } else {
            skipCount = recordList.size();
        }
        // i keeps the insert position, which the callback uses for notifyItemRangeInserted.
        final int i = skipCount;
        UAApiImpl.getUAApiImpl().getPoiRecords(isByTime, taskPoi.task_poi_id, skipCount, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                List<PoiRecord> list = (List<PoiRecord>) errorInfo.object;
                // The list is cleared only on success, so a failed refresh leaves the old records
                // on screen.
                if (isRefresh) {
                    recordList.clear();
                }
                recordList.addAll(list);
                if (isRefresh) {
                    mAdapter.notifyDataSetChanged();
                    erl.refreshComplete();
                } else {
                    mAdapter.notifyItemRangeInserted(i, list.size());
                    erl.closeLoadView();
                }
                // A page shorter than 10 counts as the last one, so load-more is turned off. A
                // full page of 10 keeps it on, even if nothing remains.
                if (list.size() < 10) {
                    erl.setLoadMoreModel(LoadModel.NONE);
                } else {
                    erl.setLoadMoreModel(LoadModel.COMMON_MODEL);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // On failure only the refresh or load indicator is closed, and the list stays as
                // it was.
                if (isRefresh) {
                    erl.refreshComplete();
                } else {
                    erl.closeLoadView();
                }
            }
        });
        // This runs as soon as the request is issued, before any reply, so it only redraws the
        // current contents.
        mAdapter.notifyDataSetChanged();
    }

    private void getPreviewUAData(final PoiRecord record) {
        safePd.show();
        // A UserActivity row already stored locally for this activity_id means its questions were
        // saved earlier, so the network fetch is skipped.
        boolean isExist = DataSupport.isExist(UserActivity.class, "activity_id = ?", record.activity_id);
        if (isExist) {
            toBrowse(record);
            return;
        }
        // On failure nothing further happens here, and no preview opens.
        SSZQUAApiImpl.getSSZQUApiImpl().getSmartQuestions(record.activity_id, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                List<SmartQuestion> list = (List<SmartQuestion>) errorInfo.object;
                saveDataAndToBrowse(record, list);
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    private void saveDataAndToBrowse(final PoiRecord record, final List<SmartQuestion> smartQuestionList) {
        // The Handler is created on the calling thread, so its callback runs there after the
        // background save. It dismisses the dialog and opens the preview only once saving is done.
        final Handler handler = new Handler(msg -> {
            safePd.dismiss();
            toBrowse(record);
            return false;
        });
        new Thread(()->{
            // This key links the saved UserActivity and its questions as one preview record.
            final String task = "record_" + record.activity_id;
            UserActivity userActivity = new UserActivity();
            userActivity.setTask(task);
            userActivity.setActivity_id(record.activity_id);
            userActivity.setTitle(record.title);
            userActivity.setSubmit_time(record.submit_time);
            userActivity.setPaper(record.paper);
            userActivity.setStatus(record.status);
            userActivity.setIs_preview_data(true);
            userActivity.setTask_publish_version(record.task_publish_version);
            // This overrides the status copied from the record two lines above, so the stored
            // status is always "submit".
            userActivity.setStatus("submit");
            userActivity.setTask_flag("smart_survey");
            Paper paper = record.paper;
            // This changes the record's own Paper object in place, not a copy.
            paper.setActivity_id(record.activity_id);
            paper.setIs_training_paper(false);
            // The activity row is saved before its questions. The existence check in
            // getPreviewUAData relies on the activity row alone.
            UserActivityDBHelper.getInstance().saveOrUpdateUA(userActivity.getActivity_id(), userActivity);
            SmartQuestionDBHelper.getInstance().saveSmartQuestions(null, task, userActivity.getActivity_id(),
                    true, smartQuestionList);
            // The message only signals completion, and its what value is not read.
            handler.sendEmptyMessage(0);
        }).start();
    }

    private void toBrowse(final PoiRecord record) {
        // Defaults to "none". Likes are scanned before unlikes, so a user listed in both ends up
        // as "unlike". The comment taken is the user's first one.
        String evaluate_level = "none";
        String evaluate_comment = null;
        // The current user must be set, or the equals calls below throw.
        String user_id = MyApplication.getUser_2().getUser_id();
        for (Evaluate evaluate : record.likes) {
            if (user_id.equals(evaluate.user_id)) {
                evaluate_level = "like";
                break;
            }
        }
        for (Evaluate evaluate : record.unlikes) {
            if (user_id.equals(evaluate.user_id)) {
                evaluate_level = "unlike";
                break;
            }
        }
        for (Comment comment : record.comments) {
            if (user_id.equals(comment.getUser_id())) {
                evaluate_comment = comment.getContent();
                break;
            }
        }
        // The dialog is dismissed here because the cached path in getPreviewUAData reaches this
        // method without going through the Handler.
        safePd.dismiss();
        final Intent intent = new Intent(mContext, SmartQuestionEntranceActivity.class);
        intent.putExtra("activity_id", record.activity_id);
        intent.putExtra("isPreview", true);
        intent.putExtra("isEvaluate", true);
        intent.putExtra("evaluate_level", evaluate_level);
        intent.putExtra("evaluate_comment", evaluate_comment);
        startActivity(intent);
    }

    private void getAllPhotos(String ua_id, final int photoIndex) {
        SSZQUAApiImpl.getSSZQUApiImpl().getUAAllPhotos(ua_id, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                List<String> photos = (List<String>) errorInfo.object;
                Intent intent = new Intent(mContext, PhotoWallActivity.class);
                intent.putStringArrayListExtra("photos", (ArrayList<String>) photos);
                startActivity(intent);
                // Like the local-photo branch, this marks the return from the photo wall so
                // onResume does not reload.
                isToPreviewPhotos = true;
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the task point so initViews can restore it when the activity is recreated.
        outState.putParcelable("task_poi", taskPoi);
    }
}
