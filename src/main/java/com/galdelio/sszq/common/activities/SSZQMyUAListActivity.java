/*
 * Shows the signed-in user's activities in a pull-to-refresh swipe-menu list, with two tabs:
 * in-progress ("progressing") and completed ("completed"). Subclasses supply the adapter, the
 * route view and item clicks. Each refresh or load-more calls getMyUAs, which syncs timeout status
 * and upload state into local storage and filters the rows through processingUAData. Swipe-menu
 * actions either give up an activity (server call, then local row and file deletion) or re-upload
 * its files. A re-upload fetches image and audio tokens and starts uploadFiles only after both
 * flags are set. EventBus events and onResume keep the upload banner current.
 */
package com.galdelio.sszq.common.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.FileUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.view.swipeMenuListView.SwipeMenuItem;
import com.galdelio.common.view.swipeMenuListView.SwipeMenuLayout;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.UAAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.MsgEvent;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.AnimationUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public abstract class SSZQMyUAListActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Backing list for the adapter; every list callback indexes into it, so it must stay in step
     * with what the adapter shows.
     */
    protected List<UserActivity> userActivityList;
    protected UAAdapter uAAdapter;
    protected PullToRefreshSwipeMenuListView lvUAs;
    /**
     * isAnswering picks the tab: true requests "progressing" activities and enables the swipe
     * menu, false requests "completed" ones.
     */
    protected boolean isAnswering, isFirstGetData;

    protected LinearLayout llNoInternet;
    protected RelativeLayout rlWithoutUA, rlUploading;
    protected TextView tvNoUA, tvUploading, tvAnswering, tvCommit, tvRoute;
    protected ImageView ivTakeActivityCancel;

    private ProgressDialog progressDialog;
    private Handler progressHandler;
    /**
     * Set by progressHandler when any put reports failure; reset by uploadFiles before each batch
     * so an earlier failure doesn't hide a later success toast.
     */
    private boolean isUploadFailed;

    private File audioFile;
    private List<File> imgList;
    private String imgToken, audioToken;
    /**
     * Set by the token callbacks, or set directly when there is nothing of that kind to upload;
     * whichever callback sees both true starts uploadFiles.
     */
    private boolean isGotImgToken, isGotAudioToken;

    /**
     * Gives the re-upload state its start values before any lifecycle method runs, so imgList is
     * never null.
     */
    public SSZQMyUAListActivity() {
        isGotImgToken = false;
        isGotAudioToken = false;
        imgList = new ArrayList<>();
    }

    @Override
    public void initVariables() {
        // Opens on the in-progress tab; the item click handlers change it later.
        isAnswering = true;
        safePd = new SafeProgressDialog(this);
        userActivityList = new ArrayList<>();
        // Paired with the unregister in onDestroy; without it onUAEvent and onMsgEvent would never
        // be called.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_ua);
        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        llNoInternet.setBackgroundResource(R.color.bg_dark_gray);
        // Tapping the no-network bar calls loadData again.
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                loadData();
            }
        });

        rlWithoutUA = (RelativeLayout) findViewById(R.id.rlWithoutUA);
        tvNoUA = (TextView) findViewById(R.id.tvNoUA);
        lvUAs = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvUAs);

        ivTakeActivityCancel = (ImageView) findViewById(R.id.ivMyUACancel);
        ivTakeActivityCancel.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // The cancel icon and the back key both close with the same slide-to-bottom exit
                // animation.
                finish();
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        });

        tvAnswering = (TextView) findViewById(R.id.tvAnswering);
        tvAnswering.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // Both tab buttons only flip isAnswering and let switchMyUA restyle the tabs and
                // refetch.
                isAnswering = true;
                switchMyUA();
            }
        });

        tvCommit = (TextView) findViewById(R.id.tvCommit);
        tvCommit.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                isAnswering = false;
                switchMyUA();
            }
        });

        tvUploading = (TextView) findViewById(R.id.tvUploading);
        rlUploading = (RelativeLayout) findViewById(R.id.rlUploading);
        rlUploading.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                startActivity(new Intent(mContext, UnUploadFileUAsActivity.class));
            }
        });

        tvRoute = (TextView) findViewById(R.id.tvRoute);

        // The list is set up after all views are bound, because initListView's callbacks use
        // llNoInternet, tvNoUA and rlWithoutUA.
        initListView();
        initRouteView();
    }

    @Override
    public void loadData() {
        // 标记为首次获取数据
        isFirstGetData = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so the list is fetched again each time the screen comes back.
        lvUAs.DropDown();
        // Banner priority: activities still waiting for upload give a red, tappable bar that opens
        // UnUploadFileUAsActivity. A running upload with none waiting gives a blue, pulsing,
        // untappable bar. Otherwise the bar is hidden.
        if (UnUploadFileUA.getUnUploadUACount() > 0) {
            rlUploading.setVisibility(View.VISIBLE);
            rlUploading.setBackgroundResource(R.color.red);
            tvUploading.setText(R.string.have_ua_waiting_upload_file);
            tvUploading.clearAnimation();
            rlUploading.setEnabled(true);
        } else if (FileUploadService.isHaveUploadingFile) {
            rlUploading.setVisibility(View.VISIBLE);
            rlUploading.setBackgroundResource(R.color.blue);
            tvUploading.setText(R.string.have_file_uploading);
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
        // Both dialogs are dismissed so none stays attached to the destroyed window.
        safePd.dismiss();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUAEvent(UAEvent event) {
        if (event == null) return;

        // "updateUA" reloads only while the screen is visible. "singleUAAllFilesUploaded" marks
        // that one row as fully uploaded.
        if (event.getType().equals("updateUA") && isVisible) {
            loadData();
        } else if (event.getType().equals("singleUAAllFilesUploaded")) {
            String activityId = event.getUserActivity().getActivity_id();
            refreshListItem(activityId);
        }

        // The waiting-upload count is checked before the event type, so a red banner wins over the
        // "allUAsAllFilesUploaded" and "haveUAsFilesUploading" events while any activity still
        // waits.
        if (UnUploadFileUA.getUnUploadUACount() > 0) {
            rlUploading.setVisibility(View.VISIBLE);
            rlUploading.setBackgroundResource(R.color.red);
            tvUploading.setText(R.string.have_ua_waiting_upload_file);
            tvUploading.clearAnimation();
            rlUploading.setEnabled(true);
        } else if (event.getType().equals("allUAsAllFilesUploaded")) {
            rlUploading.setVisibility(View.GONE);
            tvUploading.clearAnimation();
        } else if (event.getType().equals("haveUAsFilesUploading")) {
            rlUploading.setVisibility(View.VISIBLE);
            rlUploading.setBackgroundResource(R.color.blue);
            tvUploading.setText(R.string.have_file_uploading);
            AnimationUtil.breathingLampAnimation(tvUploading);
            rlUploading.setEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event == null) return;
        // Shows the customer-service hint only while this screen is visible.
        if (event.getType().equals("new_mq_msg") && isVisible) {
            ivHintCS.setVisibility(View.VISIBLE);
        }
    }

    protected void initListView() {
        initUAAdapter();

        // Below API 19 the adapter is set directly. From 19 on it is wrapped in a swing-in
        // animation adapter that needs the list view to drive its animations.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            lvUAs.setAdapter(uAAdapter);
        } else {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(uAAdapter);
            mAnimAdapter.setAbsListView(lvUAs);
            lvUAs.setAdapter(mAnimAdapter);
        }

        // step 1. create a MenuCreator
        SwipeMenuItem item = new SwipeMenuItem(mContext);
        item.setTitleColor(Color.WHITE);
        item.setTitleSize(16);
        item.setBackground(R.color.red);
        item.setWidth(ScreenUtil.dp2px(mContext, 120));
        item.setMarginBottom(ScreenUtil.dp2px(SSZQMyUAListActivity.this, 8));
        lvUAs.setMenuCreator((menu, position) -> {
            if (position >= 0) {
                UserActivity ua = userActivityList.get(position);

                // "answering" rows get a give-up action and "submit" rows a submit-again action.
                // Any other status, for example "timeout", gets a null title, so the row gets no
                // menu at all.
                switch (ua.getStatus()) {
                    case "answering":
                        item.setTitle(getString(R.string.give_up));
                        break;
                    case "submit":
                        item.setTitle(getString(R.string.submit_again));
                        break;
                    default:
                        item.setTitle(null);
                }
            }

            if (!TextUtils.isEmpty(item.getTitle())) {
                menu.addMenuItem(item);
            }
        });

        // step 2. listener item click event
        lvUAs.setOnMenuItemClickListener((position, menu, index) -> {
            // Negative positions are ignored. Index 0 is the only action the menu ever adds.
            if (position < 0) return;

            // index means which item clicked
            UserActivity ua = userActivityList.get(position);
            if (index == 0) {
                int type;
                String title, left, right;
                // type 2 (re-upload) is chosen for "submit" rows and type 1 (give up) for all
                // others. type is effectively final, so the dialog handler can capture it.
                if (ua.getStatus().equals("submit")) {
                    type = 2;
                    title = getString(R.string.upload_file_again);
                    left = getString(R.string.cancel);
                    right = getString(R.string.confirm);
                } else {
                    type = 1;
                    title = getString(R.string.is_give_up_ua);
                    left = getString(R.string.let_me_think);
                    right = getString(R.string.give_up_ua);
                }

                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null,
                        title, left, right, true, true, new Handler(msg -> {
                            // Only message what 2 from the prompt dialog runs the action; any
                            // other message leaves the activity untouched.
                            if (msg.what == 2) {
                                switch (type) {
                                    case 1:
                                        giveUpUA(ua);
                                        break;
                                    case 2:
                                        uploadFileAgain(ua);
                                        break;
                                }
                            }
                            return false;
                        }));
            }
        });

        // Pull actions are routed to this class's onRefresh and onLoadMore, which both go to
        // getMyUAs.
        lvUAs.setPullRefreshEnable(true);
        lvUAs.setPullLoadEnable(true);
        lvUAs.setXListViewListener(this);
        lvUAs.setOnItemClickListener((parent, view, position, id) -> {
            // List positions are one ahead of userActivityList indexes, so position 0 is skipped.
            // For example, position 1 maps to element 0, and position equal to size maps to the
            // last element.
            if (userActivityList.size() > 0 && position > 0 && userActivityList.size() >= position) {
                UserActivity ua = userActivityList.get(position - 1);
                clickItem(position, ua);
            }
        });

        lvUAs.setCanOpenMenu(true);

        // A long press offers a re-upload only for "submit" rows and returns true to consume the
        // press. All other rows return false.
        lvUAs.setOnItemLongClickListener((parent, view, position, id) -> {
            if (userActivityList.size() > 0 && position > 0 && userActivityList.size() >= position) {
                UserActivity ua = userActivityList.get(position - 1);
                if ("submit".equals(ua.getStatus())) {
                    SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null,
                            getString(R.string.upload_file_again), getString(R.string.cancel),
                            getString(R.string.confirm), true, true,
                            new Handler(msg -> {
                                if (msg.what == 2) {
                                    uploadFileAgain(ua);
                                }
                                return false;
                            }));

                    return true;
                }
            }

            return false;
        });
    }

    /**
     * Subclass handles a tap. position is the raw list position, one ahead of ua's index in
     * userActivityList.
     */
    protected abstract void clickItem(int position, UserActivity ua);

    /**
     * Subclass must assign uAAdapter here; initListView wraps it or sets it on the list right
     * after.
     */
    protected abstract void initUAAdapter();

    protected abstract void initRouteView();

    protected void giveUpUA(UserActivity ua) {
        // The wait dialog is made non-cancelable so the user can't act on the list while the
        // give-up request is pending.
        safePd.show();
        safePd.setCancelable(false);
        SSZQUAApiImpl.getSSZQUApiImpl().giveUpUA(ua.getActivity_id(),
                new SSZQObserver(mActivity, null, llNoInternet) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // This Handler runs the list changes on the thread that created it after
                        // the background cleanup finishes. The row is removed only after the local
                        // data is gone, and initListView rebuilds the adapter and listeners from
                        // the shortened list.
                        Handler handler = new Handler(msg -> {
                            safePd.dismiss();
                            userActivityList.remove(ua);
                            initListView();
                            // An empty list after removal shows the "no answering activity"
                            // placeholder, since give-up is only offered on the in-progress tab.
                            if (userActivityList.size() == 0) {
                                tvNoUA.setText(R.string.without_my_answering_ua);
                                rlWithoutUA.setVisibility(View.VISIBLE);
                            }
                            return false;
                        });

                        // The database row and the activity's picture and sound directories are
                        // deleted off the calling thread. Each directory is deleted only if it
                        // exists.
                        new Thread(() -> {
                            UserActivityDBHelper.getInstance().deleteUserActivity(ua.getActivity_id());
                            // 删除用户相关文件
                            File img = new File(SSZQBaseApplication.BASE_PICS + "/" + ua.getActivity_id());
                            if (img.exists()) {
                                FileUtil.deleteDirWithFile(new File(SSZQBaseApplication.BASE_PICS + "/" + ua.getActivity_id()));
                            }

                            File sound = new File(SSZQBaseApplication.SOUNDS_DIR_FILE + ua.getActivity_id());
                            if (sound.exists()) {
                                FileUtil.deleteDirWithFile(new File(SSZQBaseApplication.SOUNDS_DIR_FILE + ua.getActivity_id()));
                            }

                            handler.sendEmptyMessage(0);
                        }).start();
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        // On failure only the wait dialog is closed; the row and local files are
                        // kept.
                        safePd.dismiss();
                    }
                });
    }

    private void uploadFileAgain(UserActivity ua) {
        // Pictures come from the activity's own file directory; audio is looked up under
        // BASE_SOUNDS/<activity_id>/amr.
        String picFileAdr = ua.getFileDir();
        String audioFileAdr = SSZQBaseApplication.BASE_SOUNDS + "/" + ua.getActivity_id() + "/amr";

        double picsSize = 0;
        double audioSize = 0;

        // A size whose read throws stays 0, so a failure on both reads is reported as nothing to
        // upload.
        try {
            picsSize = FileUtil.getFileOrFilesSize(picFileAdr, 1);
            audioSize = FileUtil.getFileOrFilesSize(audioFileAdr, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 没有需要上传的文件
        if (picsSize + audioSize == 0) {
            showToast(getString(R.string.no_file_need_to_upload));
            return;
        }

        safePd.show();

        // 清除上一次上传留下的状态
        imgList.clear();
        audioFile = null;
        isGotImgToken = false;
        isGotAudioToken = false;

        // The image token is requested only when there are pictures. Otherwise its flag is set
        // straight away, so the audio token callback alone can trigger uploadFiles.
        if (picsSize > 0) {
            FileUtil.GetFiles(imgList, picFileAdr);
            SSZQUserApiImpl.getSSZQUserApiImpl().getImageToken(true, new SSZQObserver(mActivity, safePd, null) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    isGotImgToken = true;
                    imgToken = (String) errorInfo.object;
                    if (isGotAudioToken) {
                        uploadFiles();
                    }
                }

                // A failed token request leaves its flag false, so uploadFiles never runs for this
                // attempt.
                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                }
            });
        } else {
            isGotImgToken = true;
        }

        if (audioSize > 0) {
            List<File> audioFileList = new ArrayList<>();
            // Only the first file returned from the audio directory is uploaded, and its name is
            // sent with the token request.
            audioFile = (File) FileUtil.GetFiles(audioFileList, audioFileAdr).get(0);
            SSZQUserApiImpl.getSSZQUserApiImpl().getMediaToken(true, audioFile.getName(), new SSZQObserver(mActivity, safePd, llNoInternet) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    isGotAudioToken = true;
                    audioToken = (String) errorInfo.object;
                    if (isGotImgToken) {
                        uploadFiles();
                    }
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                }
            });
        } else {
            isGotAudioToken = true;
        }
    }

    private void initProgressDialog() {
        // Built once and reused, so later re-uploads keep the same dialog and progressHandler;
        // uploadFiles resets its progress and max each time.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(getString(R.string.uploading_again));

            progressHandler = new Handler(msg -> {
                // Each finished put adds one step, whatever its result. The dialog closes when
                // progress reaches max, and the success toast shows only if every put succeeded.
                // For example, 3 images and 1 audio file give max 4, and the dialog closes after
                // the 4th callback.
                if (msg.what != 1) {
                    isUploadFailed = true;
                }
                progressDialog.setProgress(progressDialog.getProgress() + 1);
                if (progressDialog.getMax() == progressDialog.getProgress()) {
                    progressDialog.dismiss();
                    if (!isUploadFailed) {
                        showToast(getString(R.string.upload_again_success));
                    }
                }
                return false;
            });
        }
    }

    private void uploadFiles() {
        // max counts one step per image plus one for the audio file, matching the number of put
        // callbacks progressHandler will receive.
        int max = 0;
        if (imgList != null) {
            max += imgList.size();
        }

        if (audioFile != null) {
            max += 1;
        }

        initProgressDialog();
        isUploadFailed = false;
        progressDialog.setProgress(0);
        progressDialog.setMax(max);
        // The wait dialog shown during the token requests is swapped for the horizontal progress
        // dialog here.
        safePd.dismiss();
        progressDialog.show();
        // 创建上传对象
        UploadManager uploadManager = new UploadManager();

        // 上传图片
        if (imgList != null) {
            for (File file : imgList) {
                // Each put's completion posts 1 on success or 0 on failure to progressHandler,
                // which advances the progress bar. The image key is the file name.
                uploadManager.put(file, file.getName(), imgToken, (key, info, res) -> progressHandler.sendEmptyMessage(info.isOK() ? 1 : 0), null);
            }
        }

        // 上传音频
        if (audioFile != null) {
            uploadManager.put(audioFile, audioFile.getName(), audioToken, (key, info, res) -> progressHandler.sendEmptyMessage(info.isOK() ? 1 : 0), null);
        }
    }

    private void getMyUAs(boolean isRefresh) {
        // A refresh sends skip -1 and replaces the list. Load-more sends the current list size as
        // the offset. Each page asks for 30 items from the current tab's filter.
        int skip = isRefresh ? -1 : userActivityList.size();
        String filterTag = isAnswering ? "progressing" : "completed";

        SSZQUAApiImpl.getSSZQUApiImpl().getMyUAs(skip, 30, filterTag,
                new SSZQObserver(mActivity, safePd, llNoInternet) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        List<UserActivity> list = (ArrayList<UserActivity>) errorInfo.object;
                        // A refresh empties the list before adding. An empty load-more page turns
                        // pull-load off and tells the user there is nothing more.
                        if (isRefresh) {
                            if (userActivityList != null) {
                                userActivityList.clear();
                            } else {
                                userActivityList = new ArrayList<>();
                            }
                        } else {
                            if (list.size() == 0) {
                                lvUAs.setPullLoadEnable(false);
                                showToast(getString(R.string.no_more_ua), Toast.LENGTH_SHORT);
                            }
                        }

                        // 同步超时状态并标记附件是否全部上传
                        for (UserActivity ua : list) {
                            // The "timeout" test is on the status, and the new status is written to
                            // every local row with this activity_id.
                            if (ua.getStatus().equals("timeout")) {
                                UserActivity userActivity = new UserActivity();
                                userActivity.setStatus("timeout");
                                // The update only writes the status column, because only that
                                // field of the blank UserActivity is set.
                                userActivity.updateAll("activity_id = ?", ua.getActivity_id());
                            }

                            // An activity counts as fully uploaded only when no local UploadFile
                            // row for it still has status "uploading"; this flag drives the
                            // per-row upload display.
                            List<UploadFile> uploadFileList = DataSupport.where("activity_id = ? and status = ?",
                                    ua.getActivity_id(), "uploading").find(UploadFile.class);

                            if (uploadFileList.size() > 0) {
                                ua.setUploadedAllFiles(false);
                            } else {
                                ua.setUploadedAllFiles(true);
                            }
                        }

                        // Only rows kept by processingUAData are added, so the list can grow by
                        // fewer items than the server returned.
                        userActivityList.addAll(processingUAData(list));

                        // A refresh turns pull-load back on, undoing an earlier end-of-list
                        // disable.
                        if (isRefresh) {
                            lvUAs.stopRefresh();
                            lvUAs.setPullLoadEnable(true);
                        } else {
                            lvUAs.stopLoadMore();
                        }

                        // Fewer than 10 rows in total turns pull-load off. For example, a refresh
                        // that keeps 7 rows leaves load-more disabled.
                        if (userActivityList.size() < 10) {
                            lvUAs.setPullLoadEnable(false);
                        }
                        uAAdapter.notifyDataSetChanged();

                        // The empty placeholder text depends on the tab: "no answering activity"
                        // or "no finished activity".
                        if (userActivityList.size() == 0) {
                            if (isAnswering) {
                                tvNoUA.setText(R.string.without_my_answering_ua);
                            } else {
                                tvNoUA.setText(R.string.without_my_finish_ua);
                            }

                            rlWithoutUA.setVisibility(View.VISIBLE);
                        } else {
                            rlWithoutUA.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        if (isRefresh) {
                            lvUAs.stopRefresh();
                        } else {
                            lvUAs.stopLoadMore();
                        }
                    }
                });
    }

    protected void switchMyUA() {
        // The swipe menu is enabled only on the in-progress tab. The selected tab gets the rounded
        // background and white text, the other transparent and black.
        if (isAnswering) {
            lvUAs.setCanOpenMenu(true);
            tvAnswering.setBackgroundResource(R.drawable.check_my_ua_left);
            tvAnswering.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvCommit.setBackgroundResource(R.color.transparent);
            tvCommit.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        } else {
            lvUAs.setCanOpenMenu(false);
            tvCommit.setBackgroundResource(R.drawable.check_my_ua_right);
            tvCommit.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvAnswering.setBackgroundResource(R.color.transparent);
            tvAnswering.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        }

        // Refetches for the newly selected tab through the list's pull-down.
        lvUAs.DropDown();
    }

    private List<UserActivity> processingUAData(List<UserActivity> list) {
        List<UserActivity> newList = new ArrayList<>();
        // On the in-progress tab, recycled activities are dropped. Online activities always stay
        // with selectType 3. Others get selectType 1 for "answering" or "redo" and 2 otherwise.
        if (isAnswering) {
            for (UserActivity u : list) {
                if (!u.is_recycle()) {
                    // 设置列表中答题按钮的显示类型
                    // 处理在线活动
                    if (u.getType().equals("online")) {
                        u.selectType = 3;
                        newList.add(u);
                    } else {
                        if (u.getStatus().equals("answering") || u.getStatus().equals("redo")) {
                            u.selectType = 1;
                        } else {
                            u.selectType = 2;
                        }

                        // 去除已超时的活动
                        if (u.getStatus().equals("answering")) {
                            // The trailing "Z" becomes " UTC" so the " Z" zone field of the
                            // pattern can parse it. An "answering" activity stays only if its end
                            // time is still in the future; a parse failure drops it.
                            String time = u.getEnd_time().replace("Z", " UTC");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
                            try {
                                Date d = sdf.parse(time);
                                Date nowDate = new Date();
                                if (d.getTime() - nowDate.getTime() > 0) {
                                    newList.add(u);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            newList.add(u);
                        }
                    }
                }
            }
        } else {
            // The completed tab keeps every returned activity unchanged, recycled ones included,
            // and sets no selectType.
            for (int i = 0; i < list.size(); i++) {
                UserActivity u = list.get(i);
                newList.add(u);
            }
        }

        return newList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same exit animation as the cancel icon and consumes the
        // key; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.out_to_bottom);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRefresh() {
        getMyUAs(true);
    }

    @Override
    public void onLoadMore() {
        getMyUAs(false);
    }

    private void refreshListItem(String activityId) {
        // Unlike onResume, this shows the red waiting banner without re-enabling clicks, and
        // otherwise hides the banner.
        int count = UnUploadFileUA.getUnUploadUACount();
        if (count > 0) {
            rlUploading.setVisibility(View.VISIBLE);
            tvUploading.setText(R.string.have_ua_waiting_upload_file);
            rlUploading.setBackgroundResource(R.color.red);
            tvUploading.clearAnimation();
        } else {
            rlUploading.setVisibility(View.GONE);
            tvUploading.clearAnimation();
        }

        // Stops at the first row with a matching activity_id. That row is flagged as fully
        // uploaded, and only its on-screen view is redrawn instead of the whole list.
        for (int i = 0, l = userActivityList.size(); i < l; i++) {
            UserActivity userActivity = userActivityList.get(i);
            if (userActivity.getActivity_id().equals(activityId)) {
                userActivity.setUploadedAllFiles(true);
                int visiblePosition = lvUAs.getFirstVisiblePosition();
                if (i - visiblePosition >= 0) {
                    // Data index i is list position i + 1, so its child index is i + 1 minus the
                    // first visible position. A null child means the row is off screen; its flag
                    // is still set for the next bind.
                    View childView = lvUAs.getChildAt(i - visiblePosition + 1);
                    if (childView != null) {
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) childView;
                        View v = swipeMenuLayout.getContentView();
                        uAAdapter.updateView(v, i);
                    }
                }
                break;
            }
        }
    }
}
