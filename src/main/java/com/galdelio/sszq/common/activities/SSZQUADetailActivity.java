/*
 * Shows the detail screen for one user task and drives what can be done with it from there:
 * loading it, grabbing it, previewing or answering it, uploading a late answer, commenting,
 * playing its audio and video, and downloading its PDF. initVariables reads the intent extras,
 * initViews binds views and click handlers, and loadData attaches the comment adapter. onResume
 * then picks a locally stored record, a JSON copy in SharedPreferences, or a server fetch, and
 * each path ends in initData, which renders the record. Most methods share userActivity, uAId,
 * uAType, uAStatus, isTimeout, todaySchedule and answerStatus, so the order in which initData
 * fills them matters. Subclasses supply navigation, distance, sharing, account binding and online
 * grabbing, and EventBus messages update the state while the screen is open.
 */
package com.galdelio.sszq.common.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.listener.SimpleTextWatcher;
import com.galdelio.common.util.DetectionUtil;
import com.galdelio.common.util.NumberUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.StringUtil;
import com.galdelio.common.view.InScrollViewListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.CommentAdapter;
import com.galdelio.sszq.common.entities.Comment;
import com.galdelio.sszq.common.entities.DescriptionVideo;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Poi;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.ResourceFile;
import com.galdelio.sszq.common.entities.TimeSchedule;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.MsgEvent;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQAppApiImpl;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.services.UploadScanCodeService;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.OpenOtherAppUtil;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tendcloud.tenddata.TCAgent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * Base detail screen. It listens for root layout changes to tell when the soft keyboard closes,
 * and for proximity readings to route audio between speaker and earpiece.
 */
public abstract class SSZQUADetailActivity extends SSZQBaseActivity implements View.OnLayoutChangeListener, SensorEventListener {

    /**
     * Intent extra key for the screen mode. Its value is one of the constants below and defaults
     * to UNGRAB_OFF_LINE_UA when absent.
     */
    public static final String UA_TYPE = "uAType";
    /**
     * Screen modes stored in uAType. Together with the task's status, they pick which server
     * endpoint getUADetail calls and whether grabUA grabs directly or hands off to grabSurveyUA.
     */
    public static final int UNGRAB_OFF_LINE_UA = 0;
    public static final int UNGRAB_ON_LINE_UA = 1;
    public static final int UNGRAB_ON_LINE_UA_FOR_TASK_ID = 2;
    public static final int GRABBED_OFF_LINE_UA = 3;
    public static final int GRABBED_ON_LINE_UA = 4;
    /**
     * REVIEW_UA is the request code for every answer or preview page opened from here. REVIEW_GRAB
     * is the result code meaning the task was grabbed there, and CHOOSE_ORDER_TASK_SHOP is the
     * request code whose RESULT_OK opens answering directly.
     */
    public static final int REVIEW_UA = 5;
    public static final int REVIEW_GRAB = 6;
    public static final int UNGRAB_ORDER_TASK_UA = 7;
    public static final int CHOOSE_ORDER_TASK_SHOP = 8;

    /**
     * Results of isPermissionAnswerTime for the current time against an answer window: before it,
     * after it, or inside it.
     */
    protected static final int TIME_BEFORE = 0;
    protected static final int TIME_AFTER = 1;
    protected static final int TIME_OK = 2;

    protected ScrollView scrollView;

    protected TextView tvLeft;
    protected TextView tvRight;
    protected TextView tvLeftBottom;
    protected TextView tvRightBottom;
    protected TextView tvTitle;

    protected TextView tvUARestriction;
    protected TextView tvUAName;
    protected TextView tvReward;
    protected TextView tvRewardUnit;
    protected TextView tvPoiName;
    protected TextView tvAddress;
    protected TextView tvStrategyMakeMoney;
    protected ImageView ivPromptImg;
    protected RelativeLayout rlToNavigation;
    protected LinearLayout lllReward;

    protected LinearLayout llBtns;
    protected LinearLayout llNoInternet;

    protected TextView tvPrompt;
    protected ImageView ivMask;
    protected InScrollViewListView lvComments;

    protected TextView tvCommentCount;
    protected TextView tvSetComment;
    protected TextView tvSend;
    protected EditText etComment;
    protected RelativeLayout rlSetComment;

    protected ImageView ivLine;
    protected ImageView ivTallyLine;

    /**
     * Current screen mode. It changes after a grab, when an online grab result arrives, or when an
     * answer page reports a grab.
     */
    protected int uAType;

    protected LinearLayout llTally;

    protected SimpleDraweeView sdVideo;
    protected TextView tvDuration;
    protected TextView tvTime;
    protected TextView tvSeeMoreTimes;
    protected RelativeLayout rlPlayVideo;
    protected RelativeLayout rlPDFDownload;
    protected TextView tvFileName;
    protected TextView tvFileSize;
    protected TextView tvReviewTraining;

    protected List<Comment> comments;
    protected CommentAdapter commentAdapter;

    /**
     * Set while an online grab result is being fetched, so repeated grab_success events start only
     * one request. A failed fetch clears it again.
     */
    protected boolean isGrabbed;
    /**
     * True when the task's end time has passed or it was recycled. setStatusData sets it and
     * setButtonData reads it to hide the whole button bar.
     */
    protected boolean isTimeout;
    protected String uAId;
    protected String uAStatus;
    protected boolean isPaid;
    /**
     * The task being shown. Every render, click and upload path reads it. It is null until the
     * first load finishes, and several click handlers check for that.
     */
    protected UserActivity userActivity;
    /**
     * The answer window that applies today: either built from the fixed permission window, or the
     * schedule entry whose start date is today. It is set in initData and used by setButtonData
     * and toAnswerPage.
     */
    protected TimeSchedule todaySchedule;
    /**
     * Update time of the shown task. For an opening task, onResume compares it with the stored
     * record to decide whether that record is stale.
     */
    protected String uAUpdateTime;

    protected Sensor mSensor;
    protected SensorManager mSensorManager;
    protected AudioManager audioManager;
    /**
     * When true, the next onResume only clears it and skips reloading, so coming back from sharing
     * keeps the current screen.
     */
    protected boolean isShare;
    protected RelativeLayout rlAudioBg;
    protected LinearLayout llAudioPlay;
    protected TextView tvAudioDuration;
    protected SimpleDraweeView sdAudio;
    protected MediaPlayer mPlayer;
    /**
     * Last result of isPermissionAnswerTime, computed only for answering tasks in setButtonData.
     * Its -1 default sends the right button straight to the answer page.
     */
    protected int answerStatus = -1;
    /**
     * When true, isPassed shows no review dialog.
     */
    protected boolean isShowBindingDialog;
    protected ResourceFile pdfFile;
    /**
     * True until the first successful server load. The "get money" prompt in setButtonData shows
     * only while it is still true.
     */
    protected boolean isFirstGetData = true;
    protected RelativeLayout rlUARestriction;

    /**
     * Handles task events on the main thread. An updateOnlineUAId event switches the screen to the
     * grabbed online task with the event's id. An updateUA event reloads from the server, but only
     * while the screen is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUAEvent(UAEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType().equals("updateOnlineUAId")) {
            uAType = GRABBED_ON_LINE_UA;
            uAId = event.getUserActivity().getActivity_id();
        } else if (event.getType().equals("updateUA") && isVisible) {
            getUADetail();
        }
    }

    /**
     * Handles message events on the main thread. grab_success is handled even when the screen is
     * hidden, so the grab result is still fetched and rendered. The other events matter only while
     * visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType().equals("grab_success")) {
            grabbedResultOfOnLine();
            return;
        }

        if (!isVisible) {
            return;
        }

        // A new customer-service message shows the unread marker on the service entry.
        if (event.getType().equals("new_mq_msg")) {
            ivHintCS.setVisibility(View.VISIBLE);
        } else if (event.getType().equals("grab_failed")) {
            // Marking the grab as handled means a later grab_success for the same attempt does not
            // start a result request.
            isGrabbed = true;
            safePd.dismiss();
            showToast(event.getMessage().getContent(), 0);
        }

    }

    /**
     * Reads the intent extras that identify the task and its expected state. onResume later
     * compares these against the local copy. A missing mode extra gives 0, which is
     * UNGRAB_OFF_LINE_UA.
     */
    @Override
    public void initVariables() {
        uAId = getIntent().getStringExtra("activity_id");
        uAStatus = getIntent().getStringExtra("status");
        uAUpdateTime = getIntent().getStringExtra("updateTime");
        isPaid = getIntent().getBooleanExtra("isPaid", false);
        uAType = getIntent().getIntExtra(UA_TYPE, 0);

        safePd = new SafeProgressDialog(this);
        // The progress dialog cannot be cancelled, so the user waits for each network or database
        // step that shows it.
        safePd.setCancelable(false);

        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // The proximity sensor and audio manager are looked up only when the sensor service
        // exists. onResume, onPause and onSensorChanged rely on the same null checks.
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Binds all views and attaches click handlers. None of the handlers depend on task data
        // until they run, so binding can happen before the task is loaded.
        setContentView(R.layout.act_ua_detail);

        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);
        tvLeft = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_dark);
        tvLeft.setOnClickListener(new MyOnClickListener(){
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });

        tvRight = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        // The share button exists only for two specific package names. Other builds hide it.
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian") ||
                SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")) {
            tvRight.setBackgroundResource(R.drawable.button_share);
            tvRight.setOnClickListener(new MyOnClickListener(){
                @Override
                public void OnceOnClick(View v) {
                    showSharePopupWindow();
                }
            });
        } else {
            tvRight.setVisibility(View.GONE);
        }

        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(getString(R.string.ua_detail));

        tvUARestriction = (TextView) findViewById(R.id.tvUARestriction);
        tvUAName = (TextView) findViewById(R.id.tvFirst);
        tvReward = (TextView) findViewById(R.id.tvReward);
        tvRewardUnit = (TextView) findViewById(R.id.tvRewardUnit);
        tvPoiName = (TextView) findViewById(R.id.tvPoiName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvStrategyMakeMoney = (TextView) findViewById(R.id.tvStrategyMakeMoney);
        ivPromptImg = (ImageView) findViewById(R.id.ivPromptImg);

        tvLeftBottom = (TextView) findViewById(R.id.tvLeftBottom);
        // The left bottom button always opens the answer page in preview mode, which skips the
        // training, distance and time-window checks.
        tvLeftBottom.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toAnswerPage(true);
            }
        });

        tvRightBottom = (TextView) findViewById(R.id.tvRightBottom);
        tvRightBottom.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                clickRightBottom();
            }
        });

        rlToNavigation = (RelativeLayout) findViewById(R.id.rlToNavigation);
        rlToNavigation.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toNavigation();
            }
        });

        lllReward = (LinearLayout) findViewById(R.id.llReward);

        llBtns = (LinearLayout) findViewById(R.id.llBtns);
        llNoInternet = (LinearLayout)findViewById(R.id.llNoInternet);
        llNoInternet.setBackgroundResource(R.color.bg_dark_gray);
        // Tapping the no-internet view retries the server load.
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                getUADetail();
            }
        });


        //阴影
        ivMask = (ImageView)findViewById(R.id.ivMask);

        lvComments = (InScrollViewListView) findViewById(R.id.lvComments);
        lvComments.setFocusable(false);
        tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
        tvSetComment = (TextView) findViewById(R.id.tvSetComment);

        rlSetComment = (RelativeLayout) findViewById(R.id.rlSetComment);
        etComment = (EditText) findViewById(R.id.etComment);
        // Switches the send button between its inactive and active look depending on whether the
        // trimmed text is empty. tvSend is bound a few lines later, but the watcher reads it only
        // when the text changes, by which time it is set.
        etComment.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String comment = etComment.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    tvSend.setBackgroundResource(R.drawable.button_send_comment0);
                    tvSend.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_gray));
                } else {
                    tvSend.setBackgroundResource(R.drawable.button_send_comment1);
                    tvSend.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                }
            }
        });

        tvSend = (TextView) findViewById(R.id.tvSend);
        // Blank or whitespace-only input is not sent. Otherwise the untrimmed text goes to
        // setComment.
        tvSend.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                String commentStr = etComment.getText().toString();
                if (TextUtils.isEmpty(commentStr.trim())) {
                    return;
                }
                setComment(commentStr);
            }
        });

        // Commenting requires a third-party account id on the current user. Without one, the
        // subclass's binding flow runs instead of the input box.
        tvSetComment.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (TextUtils.isEmpty(SSZQBaseApplication.getUser_2().getThird_party_account_id())) {
                    bindingCanAddComment();
                } else {
                    showCommentView();
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The root view's layout changes drive onLayoutChange, which detects the keyboard closing.
        findViewById(R.id.rlMain).addOnLayoutChangeListener(this);

        ivLine = (ImageView) findViewById(R.id.ivLine);


        rlCS = (RelativeLayout) findViewById(R.id.rlCS);
        rlCS.setVisibility(View.GONE);
        ivHintCS = (ImageView) findViewById(R.id.ivHintCS);


        llTally = (LinearLayout) findViewById(R.id.llTally);
        // Opens the schedule page. isTally is true only when the task has a fixed permission start
        // time. The schedule list is passed as a parcelable ArrayList, so the list returned by
        // getTime_schedules must be an ArrayList for the cast to work.
        llTally.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (userActivity == null) {
                    finish();
                    return;
                }
                Intent intent = new Intent(mContext, TallyPlanActivity.class);
                if (TextUtils.isEmpty(userActivity.getPermission_start_answer_time())) {
                    intent.putExtra("isTally", false);
                } else {
                    intent.putExtra("isTally", true);
                }
                intent.putParcelableArrayListExtra("timeSchedules", (ArrayList<TimeSchedule>) userActivity.getTime_schedules());
                startActivity(intent);
            }
        });
        ivTallyLine = (ImageView) findViewById(R.id.ivTallyLine);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvSeeMoreTimes = (TextView) findViewById(R.id.tvSeeMoreTimes);

        rlUARestriction = (RelativeLayout)findViewById(R.id.rlUARestriction);

        llAudioPlay = (LinearLayout)findViewById(R.id.llAudioPlay);
        rlAudioBg = (RelativeLayout)findViewById(R.id.rlAudioBg);
        sdAudio = (SimpleDraweeView)findViewById(R.id.sdAudio);
        tvAudioDuration = (TextView)findViewById(R.id.tvAudioDuration);

        rlPDFDownload = (RelativeLayout)findViewById(R.id.rlPDFDownload);
        rlPDFDownload.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (pdfFile == null) {
                    return;
                }
                downloadFile(pdfFile);
            }
        });
        tvFileName = (TextView)findViewById(R.id.tvFileName);
        tvFileSize = (TextView)findViewById(R.id.tvFileSize);
        tvReviewTraining = (TextView)findViewById(R.id.tvReviewTraining);
        // Opens the completed training paper for review. The task is saved to the local database
        // on a worker thread if not already stored, because the answer page reads it from there.
        // The Handler, created on the main thread, opens the page once the save is done.
        tvReviewTraining.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                safePd.show();
                @SuppressLint("HandlerLeak") Handler handler = new Handler(msg -> {
                    safePd.dismiss();
                    String path = "AnswerActivity";
                    Intent intent = RouteUtil.getRouteIntent(path);
                    intent.putExtra("activity_id", userActivity.getActivity_id());
                    intent.putExtra("isPreview", true);
                    intent.putExtra("isPreviewTraining", true);
                    startActivityForResult(intent, REVIEW_UA);
                    return false;
                });
                new Thread(() -> {
                    if (!DataSupport.isExist(UserActivity.class, "activity_id=?", userActivity.getActivity_id())) {
                        UserActivityDBHelper.getInstance().saveUserActivity(userActivity);
                    }
                    handler.sendEmptyMessage(1);
                }).start();
            }
        });

        tvPrompt = (TextView)findViewById(R.id.tvPrompt);
        sdVideo = (SimpleDraweeView)findViewById(R.id.sdVideo);
        tvDuration = (TextView)findViewById(R.id.tvDuration);
        rlPlayVideo = (RelativeLayout)findViewById(R.id.rlPlayVideo);
        // On Wi-Fi the video plays right away. On other connections a confirmation dialog is shown
        // first, and only message 2 from that dialog starts playback.
        rlPlayVideo.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (DetectionUtil.isWifiConnected(mContext)) {
                    toPlayVideo(FileUriUtil.getQiNiuFileUrl(userActivity.getDescription_video().getVideo_key()));
                } else {
                    SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, getString(R.string.connect_not_wifi),
                            getString(R.string.cancel), getString(R.string.confirm), true, true,
                            new Handler(msg -> {
                                if (msg.what == 2) {
                                    toPlayVideo(FileUriUtil.getQiNiuFileUrl(userActivity.getDescription_video().getVideo_key()));
                                }
                                return false;
                            }));
                }
            }
        });
    }

    /**
     * Plays the file through the server's video endpoint: the file URL is appended as the url
     * query parameter to the base URL.
     */
    private void toPlayVideo(String url) {
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("url", SSZQNetWork.getBaseUrl() + "video?url=" + url);
        startActivity(intent);
    }

    /**
     * The comments list is shared by reference with the adapter. setComment and getComments change
     * it in place and then notify the adapter.
     */
    @Override
    public void loadData() {
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, comments);
        lvComments.setAdapter(commentAdapter);
    }

    /**
     * Restores or reloads the task each time the screen shows. Message 1 renders the record
     * already in userActivity and loads comments, and message 2 fetches from the server. Sensor
     * registration here is paired with onPause, and a server time of 0 means the shared clock has
     * not started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSensorManager != null) {
            mSensorManager.registerListener(this,mSensor,SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (SSZQBaseApplication.serverTime == 0) {
            SSZQBaseApplication.startTimer(null);
        }
        if (isShare) {
            isShare = false;
            return;
        }

        @SuppressLint("HandlerLeak") Handler handler = new Handler(msg -> {
            if (msg.what == 1) {
                initData();
                getComments();
                safePd.dismiss();
            } else if (msg.what == 2) {
                getUADataForServer();
            }
            return false;
        });
        safePd.show();
        // Only status, update time and paid flag are read here, on the main thread, to decide
        // whether the full stored record can be reused.
        UserActivity ua = DataSupport.select("status", "update_time", "paid")
                .where("activity_id = ?", uAId).findLast(UserActivity.class);
        if (ua != null) {
            // The stored record is reused only if it still matches the intent. For an opening task
            // the update times must be equal. Otherwise both status and paid flag must match. For
            // example, intent status submit with stored status answering deletes the record and
            // refetches. A null intent status always refetches.
            new Thread(() -> {
                if (uAStatus != null) {
                    if ("opening".equals(uAStatus)) {
                        if (ua.getUpdate_time().equals(uAUpdateTime)) {
                            userActivity = UserActivityDBHelper.getInstance().getSimpleUserActivity(uAId);
                            handler.sendEmptyMessage(1);
                        } else {
                            UserActivityDBHelper.getInstance().deleteUserActivity(uAId);
                            handler.sendEmptyMessage(2);
                        }
                        return;
                    } else if (uAStatus.equals(ua.getStatus()) && ua.isPaid() == isPaid){
                        userActivity = UserActivityDBHelper.getInstance().getSimpleUserActivity(uAId);
                        handler.sendEmptyMessage(1);
                        return;
                    }
                }
                UserActivityDBHelper.getInstance().deleteUserActivity(uAId);
                handler.sendEmptyMessage(2);
            }).start();
        } else {
            // With no stored record, a JSON copy saved in SharedPreferences under the task id is
            // parsed, written into the database, and then removed, so the next resume finds it in
            // the database instead.
            if (SharedPreferencesUtil.contains(uAId)) {
                new Thread(()-> {
                    String uaStr = SharedPreferencesUtil.getString(uAId, null);
                    userActivity = SSZQNetWork.getGson().fromJson(uaStr, UserActivity.class);
                    UserActivityDBHelper.getInstance().saveUserActivity(userActivity);
                    SharedPreferencesUtil.remove(uAId);
                    handler.sendEmptyMessage(1);
                }).start();
            } else {
                getUADataForServer();
            }
        }
    }

    /**
     * Loads the task and its comments from the server. Nothing happens while returning from
     * sharing or when no task id is known.
     */
    private void getUADataForServer() {
        if (!isShare && !TextUtils.isEmpty(uAId)) {
            getUADetail();
            getComments();
        }
    }

    /**
     * Hides the keyboard, pauses audio, stops proximity updates, and puts the audio mode back to
     * normal, because onSensorChanged may have switched it to in-communication.
     */
    @Override
    @SuppressLint("WrongViewCast")
    protected void onPause() {
        super.onPause();
        // Playback is paused at position 0 so the next start plays from the beginning; the player
        // stays prepared.
        inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.rlMain).getWindowToken(), 0);
        if (mPlayer != null && mPlayer.isPlaying()) {
            try {
                mPlayer.pause();
                mPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Unregisters from EventBus and frees the player. mPlayer is set to null so
     * startOrStopPlayVoice and initMediaPlayer treat it as absent or create a new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Handles the main action button according to the task's status. The label set in
     * setButtonData and this dispatch must stay in step.
     */
    private void clickRightBottom() {
        if (userActivity == null) {
            return;
        }

        if ("opening".equals(userActivity.getStatus())) {
            // A find_poi task is saved locally on a worker thread before the new-store page opens,
            // since that page is opened only with the task id.
            if ("find_poi".equals(userActivity.getTask_flag())) {
                @SuppressLint("HandlerLeak") Handler handler = new Handler(msg -> {
                    safePd.dismiss();
                    Intent intent = RouteUtil.getRouteIntent("NewStorePositionActivity");
                    intent.putExtra("activity_id", userActivity.getActivity_id());
                    startActivity(intent);
                    return false;
                });
                new Thread(() -> {
                    UserActivityDBHelper.getInstance().saveUserActivity(userActivity);
                    handler.sendEmptyMessage(0);
                }).start();
            } else if ("order".equals(userActivity.getTask_flag())){
                Intent intent = RouteUtil.getRouteIntent("OrderTaskActivity");
                intent.putExtra("activity_id", userActivity.getActivity_id());
                intent.putExtra("updateTime", userActivity.getUpdate_time());
                startActivity(intent);
            } else {
                grabUA();
            }
        } else {
            // A passed but unpaid task sends the user to account binding in the two specific
            // packages, and to settings in the others.
            if ("passed".equals(userActivity.getStatus()) && !userActivity.isPaid()) {
                Intent intent;
                if (SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian") ||
                        SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")){
                    intent = RouteUtil.getRouteIntent("BindingActivity");
                } else {
                    intent = RouteUtil.getRouteIntent("SettingActivity");
                }
                startActivity(intent);
                return;
            }

            // answerStatus comes from setButtonData and is computed only for answering tasks, so
            // other statuses use -1 or an earlier value. For example, an answering task whose
            // window closed at 10:00, viewed at 11:00, gives TIME_AFTER.
            switch (answerStatus) {
                case -1:
                    toAnswerPage(false);
                    break;
                case TIME_BEFORE:
                    notInAnswerTime();
                    break;
                case TIME_AFTER:
                    if ("answering".equals(userActivity.getStatus())) {
                        // The upload label is set only when SharedPreferencesUtil.isCommitUA
                        // reported a saved answer, so the label text itself is used to choose
                        // between uploading and the out-of-time dialog.
                        if (tvRightBottom.getText().equals(getString(R.string.upload_answer))) {
                            uploadAnswerWithTimeAfter();
                        } else {
                            notInAnswerTime();
                        }
                    } else if ("redo".equals(userActivity.getStatus())) {
                        notInAnswerTime();
                    }
                    break;
                case TIME_OK:
                    toAnswerPage(false);
            }
        }
    }

    /**
     * Out-of-window dialog. Message 1 opens a preview and message 2 opens the schedule page with
     * the same extras as the tally row.
     */
    private void notInAnswerTime() {
        SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null, getString(R.string.not_in_answer_time),
                getString(R.string.preview), getString(R.string.to_look), true, true, new Handler(msg -> {
                    if (msg.what == 1) {
                        toAnswerPage(true);
                    } else if (msg.what == 2) {
                        Intent intent = new Intent(mContext, TallyPlanActivity.class);
                        if (TextUtils.isEmpty(userActivity.getPermission_start_answer_time())) {
                            intent.putExtra("isTally", false);
                        } else {
                            intent.putExtra("isTally", true);
                        }
                        intent.putParcelableArrayListExtra("timeSchedules", (ArrayList<TimeSchedule>) userActivity.getTime_schedules());
                        startActivity(intent);
                    }
                    return false;
                }));
    }

    /**
     * Posts a comment. On success the list is not reloaded: a local Comment holding only the
     * user's nickname and the text is appended, the count is updated, the view scrolls to the top,
     * the input is cleared, and the keyboard is hidden. Nothing extra is done on failure here.
     */
    private void setComment(final String commentStr) {
        SSZQUAApiImpl.getSSZQUApiImpl().setComment(uAId, commentStr,
                new SSZQObserver(mActivity, safePd, llNoInternet) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        Comment comment = new Comment();
                        comment.setNickname(SSZQBaseApplication.getUser_2().getNickname());
                        comment.setContent(commentStr);
                        comments.add(comment);
                        commentAdapter.notifyDataSetChanged();

                        ivLine.setVisibility(View.VISIBLE);
                        tvCommentCount.setText(getString(R.string.comment_count, "" + comments.size()));

                        scrollView.fullScroll(ScrollView.FOCUS_UP);

                        etComment.setText("");
                        inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.rlMain).getWindowToken(), 0);
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                    }
                });
    }

    /**
     * Replaces the shown comments with the server list. An empty list hides the divider and shows
     * the no-comment text instead of a count.
     */
    private void getComments() {

        // comments are only loaded for offline tasks
        if (uAType == UNGRAB_OFF_LINE_UA || uAType == GRABBED_OFF_LINE_UA) {
            SSZQUAApiImpl.getSSZQUApiImpl().getComments(uAId, new SSZQObserver(mActivity, safePd, llNoInternet) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    List<Comment> list = (List<Comment>) errorInfo.object;
                    comments.clear();
                    comments.addAll(list);
                    if (comments.size() > 0) {
                        ivLine.setVisibility(View.VISIBLE);
                        tvCommentCount.setText(getString(R.string.comment_count, "" + comments.size()));
                    } else {
                        ivLine.setVisibility(View.GONE);
                        tvCommentCount.setText(getString(R.string.no_comment));
                    }

                    commentAdapter.notifyDataSetChanged();
                    scrollView.smoothScrollTo(0, 20);
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {

                }
            });
        }
    }

    /**
     * Fetches the task from the endpoint that matches uAType. The order-task mode has its own
     * endpoint and returns early. Grabbed offline, ungrabbed offline and grabbed online tasks
     * share the detail endpoint. The two ungrabbed online modes use the template endpoints, which
     * also treat an invalid template id as final.
     */
    private void getUADetail() {
        safePd.show();
        if (uAType == UNGRAB_ORDER_TASK_UA) {
            SSZQUAApiImpl.getSSZQUApiImpl().getOrderTaskDetail(uAId, new SSZQObserver(mActivity, safePd, llNoInternet) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    // Each success stores the record, refreshes the update time that onResume
                    // compares against, and renders it.
                    userActivity = (UserActivity) errorInfo.object;
                    uAUpdateTime = userActivity.getUpdate_time();
                    initData();
                    // Cleared after the first render, so the first-load-only prompt in
                    // setButtonData does not come back on reloads.
                    isFirstGetData = false;
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                    if (errorInfo == null) return;  // no network: the observer shows its view
                    // These error types mean the task can no longer be shown, so the screen
                    // closes. Other errors leave it open.
                    if (errorInfo.getType().equals("activity_grabbed")
                            || errorInfo.getType().equals("activity_timeout")
                            || errorInfo.getType().equals("task_limit_out")
                            || errorInfo.getType().equals("task_deleted")
                            || errorInfo.getType().equals("activity_paused")) {
                        finish();
                    }
                }
            });
            return;
        }

        if (uAType == GRABBED_OFF_LINE_UA || uAType == UNGRAB_OFF_LINE_UA || uAType == GRABBED_ON_LINE_UA) {
            SSZQUAApiImpl.getSSZQUApiImpl().getUADetail(uAId, new SSZQObserver(mActivity, safePd, llNoInternet) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    userActivity = (UserActivity) errorInfo.object;
                    uAUpdateTime = userActivity.getUpdate_time();
                    initData();
                    isFirstGetData = false;

                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                    if (errorInfo == null) return;  // no network: the observer shows its view
                    if (errorInfo.getType().equals("activity_grabbed")
                            || errorInfo.getType().equals("activity_timeout")
                            || errorInfo.getType().equals("task_limit_out")
                            || errorInfo.getType().equals("task_deleted")
                            || errorInfo.getType().equals("activity_paused")) {
                        finish();
                    }
                }
            });

        } else if (uAType == UNGRAB_ON_LINE_UA) {
            SSZQUAApiImpl.getSSZQUApiImpl().getUATemplateDetail(uAId, new SSZQObserver(mActivity, safePd, llNoInternet) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    userActivity = (UserActivity) errorInfo.object;
                    uAUpdateTime = userActivity.getUpdate_time();
                    initData();
                    isFirstGetData = false;
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                    if (errorInfo == null) return;  // no network: the observer shows its view
                    if (errorInfo.getType().equals("invalid_activity_template_id")
                            || errorInfo.getType().equals("activity_grabbed")
                            || errorInfo.getType().equals("activity_timeout")
                            || errorInfo.getType().equals("task_limit_out")
                            || errorInfo.getType().equals("task_deleted")
                            || errorInfo.getType().equals("activity_paused")) {
                        finish();
                    }
                }
            });

        } else if (uAType == UNGRAB_ON_LINE_UA_FOR_TASK_ID) {
            SSZQUAApiImpl.getSSZQUApiImpl().getOnlineTaskTemplate(uAId, new SSZQObserver(mActivity, safePd, llNoInternet) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    userActivity = (UserActivity) errorInfo.object;
                    uAUpdateTime = userActivity.getUpdate_time();
                    initData();
                    isFirstGetData = false;
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                    if (errorInfo == null) return;  // no network: the observer shows its view
                    if (errorInfo.getType().equals("invalid_activity_template_id")
                            || errorInfo.getType().equals("activity_grabbed")
                            || errorInfo.getType().equals("activity_timeout")
                            || errorInfo.getType().equals("task_limit_out")
                            || errorInfo.getType().equals("task_deleted")
                            || errorInfo.getType().equals("activity_paused")) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Grabs an ungrabbed offline task directly. Both ungrabbed online modes go to the subclass's
     * grabSurveyUA, and no other mode does anything here.
     */
    private void grabUA() {
        safePd.show();

        if (uAType == UNGRAB_OFF_LINE_UA) {
            SSZQUAApiImpl.getSSZQUApiImpl().grabUA(userActivity.getActivity_id(), new SSZQObserver(mActivity, safePd, llNoInternet) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    // The returned record replaces the template, so the id, status and update time
                    // now describe the grabbed task.
                    userActivity = (UserActivity) errorInfo.object;
                    uAUpdateTime = userActivity.getUpdate_time();
                    uAId = userActivity.getActivity_id();
                    uAStatus = userActivity.getStatus();

                    // If a training paper must be done first, its dialog replaces the success
                    // dialog.
                    if (isNeedSubmitTraining()) return;

                    String text;
                    // With no window and no schedules, the message gives whole hours until the end
                    // time, truncated. For example, an end 30.9 hours after server time gives 30.
                    if (TextUtils.isEmpty(userActivity.getPermission_start_answer_time())
                            && (userActivity.getTime_schedules() == null || userActivity.getTime_schedules().size() <= 0)) {
                        int h = (int) ((TimeUtil.UTCTimeToTimeMillis(userActivity.getEnd_time()) - SSZQBaseApplication.serverTime) / 1000 / 3600);
                        text = getString(R.string.grab_offline_success, h);
                    } else {
                        text = getString(R.string.grab_offline_with_time_limit_success);
                    }

                    // Message 1, continue grabbing, closes this screen. Any other message
                    // re-renders the now-grabbed task here.
                    SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_success, null,
                            text, getString(R.string.go_on_grab), getString(R.string.i_know),
                            false, true, new Handler(msg -> {
                                if (msg.what == 1) {
                                    finish();
                                } else {
                                    initData();
                                }
                                return false;
                            }));
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                    if (errorInfo == null) return;  // no network: the observer shows its view
                    if (errorInfo.getType().equals("activity_grabbed")
                            || errorInfo.getType().equals("activity_timeout")
                            || errorInfo.getType().equals("task_limit_out")
                            || errorInfo.getType().equals("task_deleted")
                            || errorInfo.getType().equals("activity_paused")
                            || errorInfo.getType().equals("activity_paused")) {
                        // When the task is gone, message 2 clears the stack with
                        // outStackUnMapActivity and opens the list of ungrabbed offline tasks.
                        SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_fail, null,
                                getString(R.string.activity_grabbed),
                                null, getString(R.string.go_on_grab),
                                false, true, new Handler(msg -> {
                                    if (msg.what == 2) {
                                        SSZQBaseApplication.outStackUnMapActivity();
                                        Intent intent = RouteUtil.getRouteIntent("UnGrabUAListActivity");
                                        intent.putExtra("uaType", "offline");
                                        startActivity(intent);
                                        finish();
                                    }
                                    return false;
                                }));
                    } else {
                        showToast(errorInfo.getPromptMsg(mContext), 0);
                        // A prompt equal to the can-not-grab text also closes the screen after the
                        // toast.
                        if (errorInfo.getPromptMsg(mContext).equals(getString(R.string.can_not_grab_the_ua))) {
                            finish();
                        }
                    }
                }
            });
        } else if (uAType == UNGRAB_ON_LINE_UA || uAType == UNGRAB_ON_LINE_UA_FOR_TASK_ID) {
            grabSurveyUA();
        }
    }

    /**
     * Fetches the outcome of an online grab. isGrabbed stops more requests until this one fails.
     * On success the screen switches to the grabbed online mode with the returned id. While hidden
     * it only re-renders. While visible it first checks for a required training paper and then
     * shows the success dialog.
     */
    protected void grabbedResultOfOnLine() {
        if (isGrabbed) {
            return;
        }
        isGrabbed = true;
        SSZQUAApiImpl.getSSZQUApiImpl().grabbedResult(uAId, new SSZQObserver(mActivity, safePd, llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                userActivity = (UserActivity) errorInfo.object;
                uAUpdateTime = userActivity.getUpdate_time();
                uAType = GRABBED_ON_LINE_UA;
                uAId = userActivity.getActivity_id();
                if (isVisible) {
                    if (isNeedSubmitTraining()) return;

                    SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_success, null,
                            getString(R.string.grab_online_success),
                            getString(R.string.go_on_grab), getString(R.string.i_know),
                            false, true, new Handler(msg -> {
                                if (msg.what == 1) {
                                    finish();
                                } else {
                                    initData();
                                }
                                return false;
                            }));
                } else {
                    initData();
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // Clearing the flag lets a later grab_success event try again.
                isGrabbed = false;
                if (errorInfo == null) return;  // no network: the observer shows its view
                if (errorInfo.getType().equals("activity_not_exist")) {
                    showToast(mContext.getString(R.string.grabbed_result_is_null), 0);
                }
            }
        });
    }

    /**
     * Renders the whole task into the views. userActivity must be set before this is called.
     */
    protected void initData() {

        // Only offline tasks that are not order tasks show the location row, and only when a POI
        // exists. All other tasks also hide the comment section and the tally divider.
        if ("offline".equals(userActivity.getType()) && !"order".equals(userActivity.getTask_flag())) {
            Poi poi = userActivity.getPoi();
            if (poi != null) {
                rlToNavigation.setVisibility(View.VISIBLE);
                tvAddress.setText(userActivity.getPoi().getAddress());
                tvPoiName.setText(userActivity.getPoi().getName());
            } else {
                rlToNavigation.setVisibility(View.GONE);
            }
        } else {
            rlToNavigation.setVisibility(View.GONE);
            findViewById(R.id.llComment).setVisibility(View.GONE);
            ivTallyLine.setVisibility(View.GONE);
        }

        // The tally section is shown only when there is a fixed permission start time or at least
        // one schedule entry.
        if (TextUtils.isEmpty(userActivity.getPermission_start_answer_time())
                && (userActivity.getTime_schedules() == null || userActivity.getTime_schedules().size() <= 0)) {
            llTally.setVisibility(View.GONE);
        } else {
            llTally.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(userActivity.getPermission_start_answer_time())) {
                // Without a fixed window, the first schedule entry whose start falls on today's
                // date is chosen, using the device calendar with the server time as now. For
                // example, server now on day 12 and entries starting on days 11, 12 and 13 pick
                // the day-12 entry.
                Date date = new Date(SSZQBaseApplication.serverTime);
                Calendar nowCal = Calendar.getInstance();
                nowCal.setTime(date);
                String time = null;

                for (TimeSchedule timeSchedule : userActivity.getTime_schedules()) {
                    Calendar scheduleCal = TimeUtil.convertStringToCalendar(timeSchedule.getStart_time(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    if (scheduleCal != null && nowCal.get(Calendar.YEAR) == scheduleCal.get(Calendar.YEAR)
                            && nowCal.get(Calendar.MONTH) == scheduleCal.get(Calendar.MONTH)
                            && nowCal.get(Calendar.DAY_OF_MONTH) == scheduleCal.get(Calendar.DAY_OF_MONTH)) {
                        time = TimeUtil.getPermissionTime(this, timeSchedule.getStart_time(),
                                timeSchedule.getEnd_time(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        todaySchedule = timeSchedule;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(time)) {
                    tvTime.setText(time);
                } else {
                    tvTime.setText(R.string.today_no_plan);
                }
            } else {
                // A fixed window becomes a TimeSchedule, so the button and time checks treat it
                // like a daily entry.
                todaySchedule = new TimeSchedule();
                todaySchedule.setStart_time(userActivity.getPermission_start_answer_time());
                todaySchedule.setEnd_time(userActivity.getPermission_stop_answer_time());
                String time = TimeUtil.getPermissionTime(this,
                        userActivity.getPermission_start_answer_time(),
                        userActivity.getPermission_stop_answer_time(),
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                tvTime.setText(time);
            }
            if (userActivity.getTime_schedules() != null && userActivity.getTime_schedules().size() > 0) {
                tvSeeMoreTimes.setVisibility(View.VISIBLE);
            } else {
                tvSeeMoreTimes.setVisibility(View.GONE);
            }
        }

        // Text between [[ and ]] in the title and description is styled red at 18sp by
        // StringUtil.changeStrStyle.
        SpannableStringBuilder style = StringUtil.changeStrStyle(userActivity.getTitle(), "[[", "]]",
                Color.RED, ScreenUtil.sp2px(this, 18), true , true);
        tvUAName.setText(style);

        SpannableStringBuilder style1 = StringUtil.changeStrStyle(userActivity.getDescription(), "[[", "]]",
                Color.RED, ScreenUtil.sp2px(this, 18), true , true);
        tvStrategyMakeMoney.setText(style1);


        // setStatusData must run before setButtonData, because the status path
        // (formatRemainingTime, the timeout status, or the recycle flag) sets isTimeout, and
        // setButtonData reads it.
        setStatusData();
        setRewardData();
        setButtonData();

        showShareDialog();

        String poiName = null;
        if (userActivity.getPoi() != null) {
            poiName = userActivity.getPoi().getName();
        }
        // The customer-service info gets the POI name, or null when there is no POI, plus the
        // title.
        setCSInfo(poiName, userActivity.getTitle());

        // Audio controls appear only when the audio description has a key. The click handler is
        // reattached on every render.
        if (userActivity.getDescription_audio() != null && !TextUtils.isEmpty(userActivity.getDescription_audio().getKey())) {
            initMediaPlayer();
            llAudioPlay.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View v) {
                    startOrStopPlayVoice();
                }
            });
        } else {
            llAudioPlay.setVisibility(View.GONE);
        }

        // The first resource whose type is application/pdf is shown and kept in pdfFile for the
        // download click. If the list has files but none is a PDF, the section's visibility is
        // left as it was.
        if (userActivity.getResource_files().size() > 0) {
            for (ResourceFile resourceFile : userActivity.getResource_files()) {
                if (resourceFile.getType().equals("application/pdf")) {
                    rlPDFDownload.setVisibility(View.VISIBLE);
                    tvFileName.setText(resourceFile.getName());
                    tvFileSize.setText(NumberUtil.FormatByteSize((long)resourceFile.getSize()));
                    rlPDFDownload.setVisibility(View.VISIBLE);
                    pdfFile = resourceFile;
                    break;
                }
            }
        } else {
            rlPDFDownload.setVisibility(View.GONE);
        }

        // The video row is shown whenever a video exists, but the thumbnail and size text are set
        // only when it has an image key.
        if (userActivity.getDescription_video() != null) {
            rlPlayVideo.setVisibility(View.VISIBLE);
            DescriptionVideo descriptionVideo = userActivity.getDescription_video();
            if (!TextUtils.isEmpty(descriptionVideo.getImage_key())) {
                Uri uri = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(descriptionVideo.getImage_key()));
                sdVideo.setImageURI(uri);
                tvDuration.setText(MessageFormat.format("{0}MB", NumberUtil.FormatByteSize(descriptionVideo.getFile_size(), 3)));
            }
        }
    }

    /**
     * Sets the restriction banner and prompt image from the status. Statuses not listed change
     * nothing here.
     */
    private void setStatusData() {
        switch (userActivity.getStatus()) {
            case "passed":
                isPassed();
                break;
            case "unpassed":
                isUnPassed();
                break;
            case "submit":
                isAuditing();
                break;
            case "answering":
            case "redo":
                isAnswering();
                break;
            case "opening":
                isOpening();
                break;
            case "timeout":
                isTimeout = true;
                break;
        }

        // Recycled, passed and unpassed tasks have their SharedPreferences copy removed, so
        // onResume can no longer restore them from it. Recycling also marks the task as timed out.
        if (userActivity.is_recycle() || "passed".equals(userActivity.getStatus()) ||
                "unpassed".equals(userActivity.getStatus())) {
            if (userActivity.is_recycle()) {
                tvUARestriction.setText(R.string.ua_timeout);
                isTimeout = true;
            }
            if (SharedPreferencesUtil.contains(uAId)) {
                SharedPreferencesUtil.remove(uAId);
            }
        }

        // The banner is made opaque and animated in after 300 ms.
        new Handler().postDelayed(() -> {
            rlUARestriction.setAlpha(1);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.detail_restriction);
            rlUARestriction.startAnimation(animation);
        }, 300);
    }

    /**
     * After the subclass's passed UI, a dialog lists every non-empty review note, one per line.
     * The dialog is shown only when there is at least one note and no binding dialog is flagged.
     */
    private void isPassed() {
        changUIWithUAPassed();
        if (isShowBindingDialog) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Question question : userActivity.getPaper().getQuestions()) {
            if (!TextUtils.isEmpty(question.getReview_description())) {
                stringBuilder.append(question.getReview_description()).append("\n");
            }
        }
        if (stringBuilder.length() != 0) {
            SSZQDialogView.showPromptDialog(this, R.drawable.bg_success, getString(R.string.ua_passed),
                    stringBuilder.toString(), null, getString(R.string.confirm), true, true,  null);
            stringBuilder.setLength(0);
        }
    }

    /**
     * Builds one line per unpassed question, numbered from 1 by position, with its review note or
     * a default text. For example, unpassed questions at indexes 1 and 4 give lines numbered 2 and
     * 5.
     */
    private void isUnPassed() {
        tvUARestriction.setText(R.string.ua_un_passed);
        ivPromptImg.setBackgroundResource(R.drawable.bg_unpass);
        StringBuilder dialogStr = new StringBuilder();
        for (int i = 0; i < userActivity.getPaper().getQuestions().size(); i++) {
            Question question = userActivity.getPaper().getQuestions().get(i);
            if ("unpassed".equals(question.getStatus())) {
                dialogStr.append(getString(R.string.the_number_question, i + 1));
                if (TextUtils.isEmpty(question.getReview_description())) {
                    dialogStr.append("，").append(getString(R.string.answer_is_not_in_conformity));
                } else {
                    dialogStr.append("，").append(question.getReview_description());
                }
                dialogStr.append("\n");
            }
        }
        SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, getString(R.string.ua_failed), dialogStr.toString(),
                null, getString(R.string.confirm), true, true, null);
    }

    private void isAuditing() {
        tvUARestriction.setText(R.string.ua_reviewing);
        ivPromptImg.setBackgroundResource(R.drawable.bg_review);
    }

    private void isAnswering() {
        // Called for both answering and redo, so isTimeout is refreshed in either case before
        // setButtonData reads it.
        String str = formatRemainingTime();
        if ("answering".equals(userActivity.getStatus())) {
            tvUARestriction.setText(str);
            ivPromptImg.setBackgroundResource(R.drawable.bg_answering);
        } else if ("redo".equals(userActivity.getStatus())) {
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder dialogStr = new StringBuilder();
            // For redo tasks, the numbers of the questions to redo are joined with a separator,
            // and the dialog lists each with its note. For example, questions 1 and 3 give "1、3、",
            // and the last character is removed before display.
            for (int i = 0; i < userActivity.getPaper().getQuestions().size(); i++) {
                Question question = userActivity.getPaper().getQuestions().get(i);
                if ("redo".equals(question.getStatus())) {
                    stringBuilder.append(i + 1).append("、");
                    dialogStr.append(getString(R.string.the_number_question, i + 1));

                    if (TextUtils.isEmpty(question.getReview_description())) {
                        dialogStr.append("，").append(getString(R.string.answer_is_not_in_conformity));
                    } else {
                        dialogStr.append("，").append(question.getReview_description());
                    }
                    dialogStr.append("\n");
                }
            }

            // A length of at least 2 means at least one number plus its separator was added.
            if (stringBuilder.length() >= 2) {
                String s0 = stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
                String s = getString(R.string.need_redo, s0) + "\n" + str;
                tvUARestriction.setText(s);
            }
            stringBuilder.setLength(0);
            // Message 2 from the redo dialog goes straight to answering.
            SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, getString(R.string.to_redo_title),
                    dialogStr.toString(), getString(R.string.cancel), getString(R.string.to_redo),
                    false, true, new Handler(msg -> {
                        if (msg.what == 2) {
                            toAnswerPage(false);
                        }
                        return false;
                    }));
        }
    }

    /**
     * Sets the banner for an ungrabbed task. In the base package it is a fixed text. In the others
     * the duration in seconds is shown in whole hours.
     */
    private void isOpening() {
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian")) {
            tvUARestriction.setText(R.string.ua_detail_restriction_opening);
        } else {
            tvUARestriction.setText(String.format(getString(R.string.time_limit), userActivity.getDuration() / 3600));
        }
        if (TextUtils.isEmpty(userActivity.getTask_plan_stop_date())) {
            ivPromptImg.setBackgroundResource(R.drawable.bg_answering);
        } else {
            ivPromptImg.setVisibility(View.GONE);
            tvPrompt.setVisibility(View.VISIBLE);
            // Time left to the plan stop date is shown in hours, at least 1, and in whole days
            // above 24 hours. For example, 90000 s gives 25 h, shown as 1 day, and 1800 s or a
            // past date gives 1 hour.
            int second = (int) ((TimeUtil.UTCTimeToTimeMillis(userActivity.getTask_plan_stop_date()) - SSZQBaseApplication.serverTime) / 1000);
            int h;
            if (second > 3600) {
                h = second/3600;
            } else {
                h = 1;
            }
            if (h > 24) {
                tvPrompt.setText(getString(R.string.time_remaining1, h/24));
            } else {
                tvPrompt.setText(getString(R.string.time_remaining2, h));
            }
        }
    }

    /**
     * Returns the "time left" label and sets isTimeout as a side effect, which setButtonData reads
     * later. The day difference uses DAY_OF_YEAR in the device time zone, counted across year
     * ends. For example, now on Mar 3 and end on Mar 4 gives 1, shown as "tomorrow" plus the time.
     */
    private String formatRemainingTime() {
        String str;
        long remainingTime = TimeUtil.UTCTimeToTimeMillis(userActivity.getEnd_time()) - SSZQBaseApplication.serverTime;
        if (remainingTime <= 0) {
            str = getString(R.string.ua_timeout);
            isTimeout = true;
        } else {
            isTimeout = false;
            StringBuilder sb = new StringBuilder();
            Date nowDate = new Date(SSZQBaseApplication.serverTime);
            Date endDate = new Date(TimeUtil.UTCTimeToTimeMillis(userActivity.getEnd_time()));
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(nowDate);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);
            // Adds the length of each year between now and the end. For example, now on Dec 31 of
            // a 365-day year and end on Jan 1 gives 1 - 365 + 365 = 1, so it is shown as tomorrow.
            int remainingDay = endCalendar.get(Calendar.DAY_OF_YEAR) - nowCalendar.get(Calendar.DAY_OF_YEAR);
            Calendar yearCalendar = (Calendar) nowCalendar.clone();
            while (yearCalendar.get(Calendar.YEAR) < endCalendar.get(Calendar.YEAR)) {
                remainingDay += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                yearCalendar.add(Calendar.YEAR, 1);
            }
            if (remainingDay > 1) {
                sb.append(TimeUtil.convertDateStringFormat(userActivity.getEnd_time(),
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        "MM-dd HH:mm"));
            } else {
                if (remainingDay == 1) {
                    sb.append(getString(R.string.tomorrow));
                } else {
                    sb.append(getString(R.string.today));
                }
                // Only the minutes are zero-padded, so 9:05 is shown as 9:05 and not 09:05.
                sb.append(endCalendar.get(Calendar.HOUR_OF_DAY))
                        .append(":")
                        .append(endCalendar.get(Calendar.MINUTE) > 9 ? endCalendar.get(Calendar.MINUTE) : ("0" + endCalendar.get(Calendar.MINUTE)));
            }
            str = getString(R.string.surplus_of_answer_time, sb.toString());
        }
        return str;
    }

    /**
     * A bonus takes priority over points. INVISIBLE keeps the reward area's space in the layout.
     * The pro package never shows a reward.
     */
    private void setRewardData() {
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")) {
            lllReward.setVisibility(View.INVISIBLE);
        } else if (userActivity.getBonus() > 0) {
            tvReward.setText(NumberUtil.doubleTrans(userActivity.getBonus()));
            tvRewardUnit.setText(getString(R.string.bonus_unit2));
            lllReward.setBackgroundResource(R.drawable.round_yellow_black);
        } else if (userActivity.getPoints() > 0) {
            tvReward.setText(NumberUtil.doubleTrans(userActivity.getPoints()));
            tvRewardUnit.setText(getString(R.string.point_unit2));
            lllReward.setBackgroundResource(R.drawable.round_blue_black);
        } else {
            lllReward.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the bottom buttons' visibility and labels from the status. A timed-out task hides the
     * whole bar, but the labels below are still set.
     */
    private void setButtonData() {
        if (isTimeout) {
            llBtns.setVisibility(View.GONE);
        }

        switch (userActivity.getStatus()) {
            case "opening":
                tvRightBottom.setVisibility(View.VISIBLE);
                // An online find_poi task shows only the find-new-store button, and its left
                // container is hidden.
                if ("online".equals(userActivity.getType()) && "find_poi".equals(userActivity.getTask_flag())) {
                    tvRightBottom.setText(getString(R.string.find_new_store));
                    findViewById(R.id.llLeft).setVisibility(View.GONE);
                } else {
                    tvLeftBottom.setVisibility(View.VISIBLE);
                    tvLeftBottom.setText(R.string.preview);
                    if ("order".equals(userActivity.getTask_flag())) {
                        tvRightBottom.setText(getString(R.string.start_immediately));
                    } else {
                        tvRightBottom.setText(getString(R.string.grab_ua));
                    }
                }
                break;
            case "answering":
                tvLeftBottom.setText(R.string.preview);
                // Training review is offered during answering only once the training paper is
                // completed.
                if (userActivity.isHas_training_paper() && userActivity.isTraining_paper_completed()) {
                    tvReviewTraining.setVisibility(View.VISIBLE);
                } else {
                    tvReviewTraining.setVisibility(View.GONE);
                }
                tvRightBottom.setVisibility(View.VISIBLE);
                if (todaySchedule != null) {
                    // The result is kept for clickRightBottom. After the window, a saved local
                    // answer turns the button into upload and hides the preview. Otherwise the
                    // button still says start answer.
                    answerStatus = isPermissionAnswerTime(todaySchedule);
                    switch (answerStatus) {
                        case TIME_BEFORE:
                        case TIME_OK:
                            tvLeftBottom.setVisibility(View.VISIBLE);
                            tvRightBottom.setText(getString(R.string.start_answer));
                            break;
                        case TIME_AFTER:
                            if (SharedPreferencesUtil.isCommitUA(uAId)) {
                                tvLeftBottom.setVisibility(View.GONE);
                                tvRightBottom.setText(getString(R.string.upload_answer));
                            } else {
                                tvLeftBottom.setVisibility(View.VISIBLE);
                                tvRightBottom.setText(getString(R.string.start_answer));
                            }
                            break;
                    }
                } else {
                    tvLeftBottom.setVisibility(View.VISIBLE);
                    tvRightBottom.setText(getString(R.string.start_answer));
                }
                break;
            case "submit":
            case "passed":
                User user = SSZQBaseApplication.getUser_2();
                // A bonus task whose user lacks a third-party account id or a payment id shows the
                // get-money button. In the two specific packages, a prompt to bind is also shown
                // on the first load only.
                if (userActivity.getBonus() > 0 &&
                        (TextUtils.isEmpty(user.getThird_party_account_id()) || TextUtils.isEmpty(user.getPayment_id()))) {
                    tvRightBottom.setVisibility(View.VISIBLE);
                    tvRightBottom.setText(R.string.get_money);
                    if ((SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian") ||
                            SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")) &&
                            isFirstGetData) {
                        SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null,
                                getString(R.string.pass_not_focus),
                                getString(R.string.cancel),
                                getString(R.string.get_money),
                                false, true, new Handler(msg -> {
                                    if (msg.what == 2) {
                                        Intent intent = RouteUtil.getRouteIntent("BindingActivity");
                                        startActivity(intent);
                                    }
                                    return false;
                                }));
                    }
                } else {
                    tvRightBottom.setVisibility(View.GONE);
                    if (userActivity.isHas_training_paper()) {
                        tvReviewTraining.setVisibility(View.VISIBLE);
                    }
                }
                tvLeftBottom.setVisibility(View.VISIBLE);
                tvLeftBottom.setText(getString(R.string.check_answers));
                break;
            case "unpassed":
                if (userActivity.isHas_training_paper()) {
                    tvReviewTraining.setVisibility(View.VISIBLE);
                }
                tvLeftBottom.setVisibility(View.VISIBLE);
                tvLeftBottom.setText(getString(R.string.check_answers));

                tvRightBottom.setVisibility(View.GONE);
                break;
            case "redo":
                tvLeftBottom.setVisibility(View.GONE);
                if (userActivity.isHas_training_paper()) {
                    tvReviewTraining.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.llLeft).setVisibility(View.GONE);
                }
                tvRightBottom.setVisibility(View.VISIBLE);
                tvRightBottom.setText(getString(R.string.modify_answer));
                break;
        }
    }

    /**
     * Opens the answer page, or preview when isPreview is true. The task is saved locally first on
     * a worker thread if missing, because the answer page loads it by id. Non-preview opens must
     * also pass the training, distance and time-window checks below.
     */
    private void toAnswerPage(boolean isPreview) {
        if (!isPreview) {
            if (isNeedSubmitTraining()) return;
        }

        safePd.show();
        @SuppressLint("HandlerLeak") Handler handler = new Handler(msg -> {
            if (msg.what == 1) {
                if (!isPreview) {

                    // For offline non-order tasks that are answering, or redo with redo_to_store
                    // set, a distance from getDistance above 1000 blocks answering. With GPS off,
                    // message 1 opens the location settings. Otherwise message 1 opens shop error
                    // correction.
                    if (("answering".equals(userActivity.getStatus()) ||
                            "redo".equals(userActivity.getStatus())) &&
                            "offline".equals(userActivity.getType()) && !"order".equals(userActivity.getTask_flag()) &&
                            ("answering".equals(userActivity.getStatus()) ||
                                    ("redo".equals(userActivity.getStatus()) && userActivity.isRedo_to_store()))
                            && getDistance() > 1000) {

                        safePd.dismiss();
                        if (!DetectionUtil.isGpsConnected(mContext)) {
                            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null,
                                    getString(R.string.un_open_gps_in_ua_detail), getString(R.string.config),
                                    getString(R.string.i_know), false, true,
                                    new Handler(msg1 -> {
                                        if (msg1.what == 1) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                        return false;
                                    }));
                        } else {
                            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_distance_exceeded, null,
                                    R.string.distance_exceeded,
                                    getString(R.string.error_correction), getString(R.string.i_know),
                                    true, true, new Handler(msg1 -> {
                                        if (msg1.what == 1) {
                                            Intent intent = RouteUtil.getRouteIntent("ShopErrorCorrectionActivity");
                                            intent.putExtra("activity_id", userActivity.getActivity_id());
                                            startActivity(intent);
                                        }
                                        return false;
                                    }));
                        }
                        return false;
                    }

                    // A fixed permission window is checked against server time. When server time
                    // is still 0, the check waits for the timer's message 0, and the progress
                    // dialog stays up until then.
                    if (!TextUtils.isEmpty(userActivity.getPermission_start_answer_time())) {
                        TimeSchedule timeSchedule = new TimeSchedule();
                        timeSchedule.setStart_time(userActivity.getPermission_start_answer_time());
                        timeSchedule.setEnd_time(userActivity.getPermission_stop_answer_time());
                        if (SSZQBaseApplication.serverTime == 0) {
                            SSZQBaseApplication.startTimer(new Handler(msg1 -> {
                                if (msg1.what == 0) {
                                    checkPermissionAnswerTime(timeSchedule);
                                }
                                return false;
                            }));
                        } else {
                            checkPermissionAnswerTime(timeSchedule);
                        }
                        return false;
                    }
                    // Otherwise today's schedule entry is checked. If schedules exist but none is
                    // for today, answering is refused with a dialog.
                    if (todaySchedule != null) {
                        checkPermissionAnswerTime(todaySchedule);
                        return false;
                    } else if (userActivity.getTime_schedules() != null && userActivity.getTime_schedules().size() > 0) {
                        safePd.dismiss();
                        SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_alert_uploadtime, null,
                                getString(R.string.today_no_plan_answer), null,
                                getString(R.string.i_know), true, true, null);
                        return false;
                    }
                }

                safePd.dismiss();
                // Smart survey tasks open their own entrance screen. All others open the answer
                // page.
                if ("smart_survey".equals(userActivity.getTask_flag())) {
                    Intent intent = new Intent(mContext, SmartQuestionEntranceActivity.class);
                    intent.putExtra("activity_id", userActivity.getActivity_id());
                    intent.putExtra("isPreview", isPreview);
                    startActivityForResult(intent, REVIEW_UA);
                } else {
                    String path = "AnswerActivity";
                    Intent intent = RouteUtil.getRouteIntent(path);
                    intent.putExtra("activity_id", userActivity.getActivity_id());
                    intent.putExtra("isPreview", isPreview);
                    startActivityForResult(intent, REVIEW_UA);
                }
            }
            return false;
        });

        new Thread(() -> {
            if (userActivity != null) {
                if (!DataSupport.isExist(UserActivity.class, "activity_id=?", userActivity.getActivity_id())) {
                    UserActivityDBHelper.getInstance().saveUserActivity(userActivity);
                }
            }
            handler.sendEmptyMessage(1);
        }).start();
    }

    /**
     * Inside the window the answer page opens in non-preview mode. Outside it, a dialog gives the
     * window as start-end in HH:mm.
     */
    private void checkPermissionAnswerTime(TimeSchedule timeSchedule) {
        if (isPermissionAnswerTime(timeSchedule) == TIME_OK) {
            String path = "AnswerActivity";
            Intent intent = RouteUtil.getRouteIntent(path);
            intent.putExtra("activity_id", userActivity.getActivity_id());
            intent.putExtra("isPreview", false);
            startActivityForResult(intent, REVIEW_UA);
        } else {
            safePd.dismiss();
            String start = TimeUtil.convertDateStringFormat(timeSchedule.getStart_time(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm");
            String end = TimeUtil.convertDateStringFormat(timeSchedule.getEnd_time(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm");

            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_alert_uploadtime, null,
                    getString(R.string.please_answer_in_right_time, start + "-" + end), null,
                    getString(R.string.i_know), true, true, null);
        }
    }

    /**
     * Both ends of the window count as inside. For example, start 09:00 and end 10:00 give TIME_OK
     * at exactly 09:00 and at exactly 10:00, and TIME_AFTER at 10:00:01.
     */
    private int isPermissionAnswerTime(TimeSchedule timeSchedule) {
        long startTime = TimeUtil.UTCTimeToTimeMillis(timeSchedule.getStart_time());
        long stopTime = TimeUtil.UTCTimeToTimeMillis(timeSchedule.getEnd_time());
        long nowTime = SSZQBaseApplication.serverTime;

        if (startTime > nowTime) {
            return TIME_BEFORE;
        } else if (nowTime > stopTime) {
            return TIME_AFTER;
        }
        return TIME_OK;
    }

    /**
     * Submits an answer that was saved locally after the window closed. The full record is loaded
     * on a worker thread, and an unset end answer time is stamped with server time. The submit
     * request then runs on the main thread through the Handler.
     */
    private void uploadAnswerWithTimeAfter() {
        @SuppressLint("HandlerLeak") Handler handler = new Handler(msg -> {
            try {
                SSZQUAApiImpl.getSSZQUApiImpl().submitUA(userActivity, new SSZQObserver(mActivity, safePd, llNoInternet) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // Local upload rows for this task that are still waiting are marked
                        // uploading with the task and POI names, and the SharedPreferences copy is
                        // removed.
                        UploadFile update = new UploadFile();
                        update.setStatus("uploading");
                        update.setActivity_name(userActivity.getTitle());
                        if (userActivity.getPoi() != null) {
                            update.setPoi_name(userActivity.getPoi().getName());
                        }
                        update.updateAll("activity_id=? and status=?", userActivity.getActivity_id(), "waiting");
                        SharedPreferencesUtil.remove(userActivity.getActivity_id());

                        SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_success, null,
                                getString(R.string.submit_success_no_file),
                                null, getString(R.string.return_list),
                                false, true, new Handler(msg1 -> {
                                    if (msg1.what == 2) {
                                        Intent intent = RouteUtil.getRouteIntent("MyUAListActivity");
                                        SSZQBaseApplication.outStackUnMapActivity();
                                        startActivity(intent);
                                    }
                                    return false;
                                }));

                        // The scan-code upload service starts only when a price_table question is
                        // stored for this task.
                        int priceQuestionCount = DataSupport.where("activity_id = ? and type = ?",
                                userActivity.getActivity_id(), "price_table")
                                .count(Question.class);
                        if (priceQuestionCount > 0) {
                            startService(new Intent(getApplicationContext(), UploadScanCodeService.class));
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        if (errorInfo == null) return;  // no network: the observer shows its view
                        // A data error is reported as an analytics event with the error type,
                        // message, user id and nickname, and then the screen closes.
                        if (errorInfo.getPromptMsg(mContext).equals(getString(R.string.data_err))) {
                            HashMap<String, Object> errMap = new HashMap<>();
                            errMap.put(errorInfo.getType(), errorInfo.getMessage());
                            User user = SSZQBaseApplication.getUser_2();
                            if (user != null) {
                                errMap.put("user_id", user.getUser_id());
                                errMap.put("user_nickname", user.getNickname());
                            }
                            TCAgent.onEvent(mContext, "101", "upload_answer_err", errMap);
                            finish();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        });
        safePd.show();
        new Thread(() -> {
            userActivity = UserActivityDBHelper.getInstance().getUserActivity(uAId);
            if (userActivity.getEnd_answer_time() == 0) {
                userActivity.setEnd_answer_time(SSZQBaseApplication.serverTime);
            }
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * Shows the comment box and hides the buttons while typing. The scroll to the bottom is
     * delayed 200 ms so it happens after the layout resizes for the keyboard.
     */
    protected void showCommentView() {
        rlSetComment.setVisibility(View.VISIBLE);
        etComment.setFocusable(true);
        etComment.requestFocus();
        llBtns.setVisibility(View.GONE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        new Handler().postDelayed(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN), 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A grab made from the answer preview is adopted here: new id, status answering, and the
        // ungrabbed mode promoted to grabbed. The following onResume then reloads with these
        // values.
        if (requestCode == REVIEW_UA && resultCode == REVIEW_GRAB) {
            uAId = data.getStringExtra("activity_id");
            uAStatus = "answering";
            if (uAType == UNGRAB_OFF_LINE_UA) {
                uAType = GRABBED_OFF_LINE_UA;
            } else if (uAType == UNGRAB_ON_LINE_UA) {
                uAType = GRABBED_ON_LINE_UA;
            }
        } else if (requestCode == CHOOSE_ORDER_TASK_SHOP && resultCode == RESULT_OK) {
            uAId = data.getStringExtra("activity_id");
            uAStatus = "answering";
            Intent intent = RouteUtil.getRouteIntent("AnswerActivity");
            intent.putExtra("activity_id", uAId);
            intent.putExtra("isPreview", false);
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    /**
     * A bottom edge that grows by more than 300 px is taken as the keyboard closing. For example,
     * 1200 to 1800 hides the comment box and brings back the buttons. Smaller changes are ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - oldBottom > 300) {
            rlSetComment.setVisibility(View.GONE);
            llBtns.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void bindingCanAddComment();

    protected abstract void changUIWithUAPassed();

    protected abstract void showSharePopupWindow();

    /**
     * For a paid passed bonus task in the two specific packages, a share prompt is offered once
     * per task id. The flag is saved right after showing, whatever the user picks.
     */
    private void showShareDialog() {
        if ("passed".equals(userActivity.getStatus()) && userActivity.isPaid() && userActivity.getBonus() > 0) {
            String key = userActivity.getActivity_id() + "isShowShare";
            boolean isShowed = SharedPreferencesUtil.getBoolean(key, false);
            if ((SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian") ||
                    SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")) && !isShowed) {
                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_get_pet, null, getString(R.string.first_share_ua),
                        getString(R.string.cancel), getString(R.string.confirm), false, true,
                        new Handler(msg -> {
                            if (msg.what == 2) {
                                showSharePopupWindow();
                            }
                            return false;
                        }));
                SharedPreferencesUtil.save(key, true);
            }
        }
    }

    /**
     * Prepares the audio description. The play control stays disabled until preparation finishes.
     * The existing player is reset so a re-render can set a new source.
     */
    private void initMediaPlayer() {
        llAudioPlay.setEnabled(false);

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            mPlayer.reset();
            mPlayer.setDataSource(FileUriUtil.getQiNiuFileUrl(userActivity.getDescription_audio().getKey()));
            //让mPlayer准备，异步
            mPlayer.prepareAsync();

            mPlayer.setOnPreparedListener(mp -> llAudioPlay.setEnabled(true));

            // Durations over 60 s are shown as minutes and seconds. For example, 75 gives 1'15'',
            // and 60 gives 60''.
            int duration = userActivity.getDescription_audio().getDuration();
            String str;

            if (duration > 60) {
                int min = duration / 60;
                int second = duration - min * 60;
                str = min + "'" + second + "''";
            } else {
                str = duration + "''";
            }
            tvAudioDuration.setText(str);
            Uri uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" +
                    R.drawable.ic_play_audio);
            sdAudio.setImageURI(uri);

        } catch (IOException e) {
            Log.e("ua detail", "startOrStopPlayVoice() prepare is failed");
            e.printStackTrace();
        }
    }

    /**
     * Pausing keeps the player prepared; seeking to 0 makes the next tap play from the
     * beginning.
     */
    private void startOrStopPlayVoice() {
        if (mPlayer == null) {
            return;
        }
        try {
            if (!mPlayer.isPlaying()) {
                mPlayer.setOnCompletionListener(mediaPlayer -> {
                    Uri uri1 = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" +
                            R.drawable.ic_play_audio);
                    sdAudio.setImageURI(uri1);
                });
                mPlayer.start();
                Uri uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" +
                        R.mipmap.ic_playing_audio);
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(uri)
                        .build();
                sdAudio.setController(controller);
            } else {
                mPlayer.pause();
                mPlayer.seekTo(0);
                Uri uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" +
                        R.drawable.ic_play_audio);
                sdAudio.setImageURI(uri);
            }
        } catch (IllegalStateException e) {
            Log.e("ua detail", "startOrStopPlayVoice() prepare is failed");
            e.printStackTrace();
        }
    }

    /**
     * A reading equal to the sensor's maximum range means nothing is near, so audio goes to the
     * speaker. Any closer reading switches to in-communication mode with the speaker off, so
     * playback moves to the earpiece.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mSensor != null) {
            float range = event.values[0];
            if (range == mSensor.getMaximumRange()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Downloads a resource into a folder per task under the download root. Only one folder level
     * is created, so the root must already exist. An existing file is opened only if it is a PDF.
     */
    private void downloadFile(ResourceFile resourceFile) {
        String url = resourceFile.getKey();
        File dir = new File(SSZQBaseApplication.DOWNLOAD_FILE + "/" + userActivity.getTask());
        if (!isInsideDir(new File(SSZQBaseApplication.DOWNLOAD_FILE), dir)) {
            return;
        }
        if (!dir.exists()) {
            boolean result = dir.mkdir();
            if (!result) {
                return;
            }
        }
        File file = new File(dir.getAbsolutePath() + "/" + resourceFile.getName());
        File downloadFile = new File(dir.getAbsolutePath() + "/downloading_" + resourceFile.getName());
        // Both target paths must resolve inside the task folder. For example, a name containing
        // ../ that leads out of it stops the download.
        if (!isInsideDir(dir, file) || !isInsideDir(dir, downloadFile)) {
            return;
        }
        if (file.exists()) {
            if (resourceFile.getType().equals("application/pdf")) {
                OpenOtherAppUtil.openPDFReaderApp(mContext, file, resourceFile.getName());
            }
            return;
        }
        safePd.show();
        // The download goes to a downloading_ file and is renamed on success. A partial download
        // never has the final name, so the exists check above never mistakes it for a complete
        // file.
        SSZQAppApiImpl.getAppApiImpl().downloadFile(FileUriUtil.getQiNiuFileUrl(url), downloadFile, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                safePd.dismiss();
                downloadFile.renameTo(file);
                OpenOtherAppUtil.openPDFReaderApp(mContext, file, resourceFile.getName());
            }

            @Override
            public void onError(Throwable e) {
                safePd.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Compares canonical paths, which resolve .. and links. The separator is added to the base so
     * a sibling such as /a/bc is not accepted for /a/b. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true and shows a dialog when a training paper exists and is not completed, and
     * callers then stop. Message 2 saves the task if missing and opens the answer page for the
     * training. It returns true whatever the user chooses.
     */
    private boolean isNeedSubmitTraining() {
        @SuppressLint("HandlerLeak") Handler handler = new Handler(msg -> {
            safePd.dismiss();
            String path = "AnswerActivity";
            Intent intent = RouteUtil.getRouteIntent(path);
            intent.putExtra("activity_id", userActivity.getActivity_id());
            startActivity(intent);
            return false;
        });

        if (userActivity.isHas_training_paper() && !userActivity.isTraining_paper_completed()) {
            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null,
                    R.string.need_answer_training_questions,
                    null, getString(R.string.start_training), false, true,
                    new Handler(msg -> {
                        if (msg.what == 2) {
                            safePd.show();
                            new Thread(() -> {
                                if (!DataSupport.isExist(UserActivity.class, "activity_id=?", userActivity.getActivity_id())) {
                                    UserActivityDBHelper.getInstance().saveUserActivity(userActivity);
                                }
                                handler.sendEmptyMessage(1);
                            }).start();
                        }
                        return false;
                    }));
            return true;
        }
        return false;
    }

    /**
     * Subclass hooks: navigate to the POI, give the distance compared with 1000 in toAnswerPage,
     * and grab online tasks.
     */
    protected abstract void toNavigation();

    protected abstract Double getDistance();

    protected abstract void grabSurveyUA();

}
