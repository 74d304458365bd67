/*
 * Drives an answering screen for one user activity: its paper's questions are shown one per page
 * in a ViewPager, and the screen handles answering, audio recording and submission. loadData reads
 * the activity from the local database on a worker thread, then on the main thread picks the
 * training or main paper and builds one fragment per question through initFragments. Fragments
 * report changes as QuestionEvents, which refresh progress, bottom buttons and the operation hint.
 * submitUA checks required answers; submit then queues picture uploads, totals file sizes, makes
 * sure a location is set and calls the submit API. EventBus is registered in initVariables and
 * unregistered in onDestroy. Subclasses supply grabSurveyUA and may handle extra question types in
 * otherTypeQuestion.
 */
package com.galdelio.sszq.common.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.FileUtil;
import com.galdelio.common.util.NumberUtil;
import com.galdelio.common.util.PermissionUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.common.util.record.MediaRecorderController;
import com.galdelio.common.util.record.RecordFileUtils;
import com.galdelio.common.view.MViewPager;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.question.PageQuestionAdapter;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.OptionalQuestionBranch;
import com.galdelio.sszq.common.entities.Paper;
import com.galdelio.sszq.common.entities.PhotoQuality;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.MsgEvent;
import com.galdelio.sszq.common.entities.eventBus.OtherEvent;
import com.galdelio.sszq.common.entities.eventBus.QuestionEvent;
import com.galdelio.sszq.common.fragments.question.BaseQFragment;
import com.galdelio.sszq.common.fragments.question.BlankFragment;
import com.galdelio.sszq.common.fragments.question.ChoiceFragment;
import com.galdelio.sszq.common.fragments.question.NumberBlankFragment;
import com.galdelio.sszq.common.fragments.question.OperationFragment;
import com.galdelio.sszq.common.fragments.question.PriceFragment;
import com.galdelio.sszq.common.fragments.question.RecordFragment;
import com.galdelio.sszq.common.fragments.question.ScanCodeFragment;
import com.galdelio.sszq.common.fragments.question.TableQFragment;
import com.galdelio.sszq.common.localData.QuestionDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.services.UploadScanCodeService;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.galdelio.sszq.common.widgets.QuestionNumberPopupWindow;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * Implements SensorEventListener only for the proximity sensor used during playback. Most screen
 * state lives in fields that the page-change listener, the event handlers and the submit path all
 * read and write, so they must stay consistent with currentPageIndex.
 */
public abstract class SSZQAnswerActivity extends SSZQBaseActivity implements SensorEventListener {

    /**
     * Codes for the shortcut action behind rlOperation. changeOperations stores one of them in
     * operation and toOperation dispatches on it. A value of 0 means no action is offered.
     */
    protected static final int TAKE_PHOTO = 1;
    protected static final int PICK_PHOTO = 2;
    protected static final int SCAN_CODE = 3;

    /**
     * CURRENT_INDEX is used only inside the saved-instance Bundle. CURRENT_PAGE_INDEX is the
     * intent extra read at start-up and written again when the screen restarts itself. PAGE_INDEX
     * is put in each fragment's arguments as a 1-based page number.
     */
    public static final String CURRENT_INDEX = "currentIndex";
    public static final String PAGE_INDEX = "pageIndex";
    public static final String CURRENT_PAGE_INDEX = "currentPageIndex";
    public static final String SCAN_CODE_PREVIEW = "scanCodePreview";
    public static final String IS_PREVIEW = "isPreview";
    public static final String IS_PREVIEW_TRAINING = "isPreviewTraining";
    public static final String IS_FRESHMAN_UA = "isFreshmanUA";

    protected MViewPager viewPager;
    /**
     * Rebuilt by initFragments in paper order, so position i normally belongs to question i. A
     * question of an unhandled type gets a fragment only if otherTypeQuestion adds one.
     */
    protected List<BaseQFragment> questionFragmentList;
    protected PageQuestionAdapter questionPageQuestionAdapter;
    protected View view;
    protected LinearLayout llNumber;
    protected ImageView ivLeft;
    protected TextView tvNumber, tvCount;
    protected LinearLayout llBottom;
    protected TextView tvBtmLeft, tvBtmMid, tvBtmRight;
    /**
     * Both are created lazily by showPopupWindow. The handler receives the chosen page as msg.arg1
     * and reuses one window across openings.
     */
    protected QuestionNumberPopupWindow numberWindow;
    protected Handler qnpHandler;
    protected ProgressBar progressBar;
    protected TextView tvQuestionStatus;
    protected TextView tvReviewDescription;
    protected ImageView ivMask;
    protected ImageView ivShare;
    protected ImageView ivJumpToWechat;
    protected LinearLayout llAnsweringRight;
    protected RelativeLayout rlOperation;
    protected LinearLayout llUploadAgain;
    protected TextView tvUnOperationNumber;
    protected ImageView ivMustOperation;
    /**
     * Set by changeOperations to TAKE_PHOTO, PICK_PHOTO, SCAN_CODE or 0, and read by toOperation
     * when the operation area is tapped.
     */
    protected int operation;
    protected LinearLayout llChangePageButtons;

    protected Paper currentPaper;
    /**
     * Zero-based page index. It starts from the CURRENT_PAGE_INDEX extra, defaulting to 0, and
     * onPageSelected updates it before it reloads currentQuestion.
     */
    protected int currentPageIndex;
    protected String activityId;
    protected User user;
    protected UserActivity userActivity;
    protected Question currentQuestion;
    protected boolean isTraining;
    /**
     * Becomes true in initFragments when the paper contains a price_table question. It makes
     * onDestroy send an immediate progress broadcast and makes submitSuccess start
     * UploadScanCodeService.
     */
    protected boolean isHavePriceQuestion;
    protected boolean isPreview;
    protected boolean isScanCodePreview;
    protected boolean isPreviewTraining;
    /**
     * Guards grabbedResultOfOnLine so only one result request runs. A grab_failed message also
     * sets it, so any later grab_success is ignored.
     */
    protected boolean isGrabbed;

    //record
    protected Question audioQuestion;//需要录音的题目
    /**
     * initFragments overwrites audioQuestion and audioIndex for every audio question, so with
     * several audio questions the last one is kept.
     */
    protected int audioIndex;//需要录音题目的页码
    /**
     * Holds either the name of the single merged recording already on disk or a new
     * "android_audio_<millis>_<activity id>.amr" name.
     */
    protected String audioFileName;
    //ui
    protected RelativeLayout rlRecord;//录音
    protected TextView tvRecording;
    protected TextView tvRecordTip;//录音提示
    protected TextView tvRecordTime;//录音时间
    protected Button btRecord;//录音按钮
    protected Button btPlayRecord;//播放录音按钮
    protected Button btDeleteRecord;//删除录音按钮
    //录音
    protected int audioDuration;//音频真实时长
    protected MediaRecorderController mediaRecorderController;
    protected String rootPath;//音频存放路径
    protected AudioManager audioManager;
    protected Sensor mSensor;
    protected SensorManager mSensorManager;
    /**
     * Created by changeTimer(false) and cancelled and cleared by changeTimer(true). Only one
     * recording timer is expected at a time.
     */
    protected Timer timer;
    //播放录音
    protected MediaPlayer mPlayer;
    protected boolean isPlaying;//是否在播放
    /**
     * Created on the first setMediaPlayerListener call. Each listener gets complete() when the
     * shared MediaPlayer finishes playback.
     */
    protected List<MediaPlayerListener> mediaPlayerListenerList;

    /**
     * Set to true by any QuestionEvent after the activity has loaded, and reset to false once a
     * submit succeeds.
     */
    protected boolean isAnswering;

    /**
     * Id of the question whose description audio is playing, or null. playOrStopDescriptionAudio
     * toggles it, and starting a recording or own-recording playback clears it.
     */
    public String playingAudioQuestionId = null;
    /**
     * Recomputed by changeBottomButtons. When false, the middle button submits instead of moving
     * to the next page because no later question needs an answer.
     */
    protected boolean isNextHaveNeedAnswerQuestion = true;
    /**
     * Directory of this activity's picture files, taken from the user activity. loadData creates
     * it for live answering or redo sessions and submit uses it to size picture uploads.
     */
    protected String fileDir;

    /**
     * Ignored while the screen is not visible. grab_success asks the server for the grab result,
     * while grab_failed hides the spinner, shows the message and sets isGrabbed so a late success
     * is not processed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        if (msgEvent == null) {
            return;
        }
        if (!isVisible) {
            return;
        }

        if (msgEvent.getType().equals("grab_success")) {
            grabbedResultOfOnLine();
        } else {
            if (msgEvent.getType().equals("grab_failed")) {
                isGrabbed = true;
                safePd.dismiss();
                showToast(msgEvent.getMessage().getContent(), 0);
            }
        }
    }

    /**
     * Delivered on the main thread, as it shows dialogs and toasts. A location success stores the
     * position as [lng, lat] and retries submit. A missing location or a failure leaves the
     * answers unsent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherEvent(OtherEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case "get_location_info_success":
                LocationInfo locationInfo = (LocationInfo) event.getData();
                if (locationInfo != null) {
                    List<Double> location = new ArrayList<>();
                    location.add(locationInfo.lng);
                    location.add(locationInfo.lat);
                    userActivity.setAnswer_location(location);
                    submit();
                } else {
                    safePd.dismiss();
                    showToast("\u65e0\u6cd5\u83b7\u53d6\u60a8\u5f53\u524d\u4f4d\u7f6e\uff0c\u8bf7\u7a0d\u540e\u9012\u4ea4\u3002",
                            1);
                }
                break;
            case "get_location_info_failed":
                safePd.dismiss();
                String errstr = "\u65e0\u6cd5\u83b7\u53d6\u60a8\u5f53\u524d\u4f4d\u7f6e\uff0c\u8bf7\u7a0d\u540e\u9012\u4ea4\u3002"
                        + event.getData();
                showToast(errstr,
                        1);
                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, errstr,
                        null, getString(R.string.confirm), false, true, null);
                break;
            // Relays the price upload progress as an updateProgress broadcast with type 1 and
            // isAtOnce false. onDestroy sends the same broadcast with isAtOnce true.
            case "upload_price_question_progress":
                Intent intent = new Intent();
                intent.setAction("updateProgress");
                intent.putExtra("activity_id", userActivity.getActivity_id());
                intent.putExtra("type", 1);
                intent.putExtra("isAtOnce", false);
                sendBroadcast(intent);
                break;
        }
    }

    /**
     * Dropped until loadData has loaded userActivity, because every branch below reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestionEvent(QuestionEvent questionEvent) {
        if (questionEvent == null) {
            return;
        }
        if (userActivity == null) {
            return;
        }
        isAnswering = true;
        // Starting a redo on an audio page discards the old recording. It clears the answer on
        // audioQuestion, empties the temp and amr folders under rootPath, resets the clock and
        // prepares the recorder with a fresh file name. rootPath must already have been set by
        // initRecord.
        if (questionEvent.getType().equals("startRedo") && currentQuestion
                .getType().equals("audio")) {
            btRecord.setEnabled(true);
            btDeleteRecord.setEnabled(true);
            audioQuestion.setAudio_answer("");
            audioQuestion.setAudio_duration(0);
            audioQuestion.setAnswer(false);
            FileUtil.DeleteSingleDirectoryChildFile(new File(Environment
                    .getExternalStorageDirectory() + "/" + rootPath + "/temp"
                    + "/"));
            FileUtil.DeleteSingleDirectoryChildFile(new File(Environment
                    .getExternalStorageDirectory() + "/" + rootPath + "/amr" +
                    "/"));
            tvRecordTime.setText(formatTime(0));
            // Example: at millis 1234 for activity id "a1" this gives "android_audio_1234_a1.amr",
            // so every redo writes to a new file key.
            audioFileName = "android_audio_" + System
                    .currentTimeMillis() +
                    "_" +
                    userActivity.getActivity_id
                            () + ".amr";
            mediaRecorderController.initParams(rootPath, audioFileName);
            changeRecordButtonStyle();

        } else if (questionEvent.getType().equals("commit") || questionEvent
                .getType().equals("unCommit")) {
            // The progress bar is recounted only while answering, since in other statuses the
            // header shows a status badge instead. The buttons and the operation hint are
            // refreshed in every case.
            if (userActivity.getStatus().equals("answering") ||
                    userActivity.getStatus().equals("redo")) {
                if (userActivity.getStatus().equals("answering")) {
                    changeProgress();
                }
            }
            changeBottomButtons();
            changeOperations();
            // Only a commit stamps the end-of-answer time with the current server time, and
            // saveThrows persists it at once.
            if (questionEvent.getType().equals("commit")) {
                userActivity.setEnd_answer_time(SSZQBaseApplication.serverTime);
                userActivity.saveThrows();
            }
        }
    }

    /**
     * Shown after a successful grab. If a training paper is still open, the only button leaves
     * preview mode and reloads, which loadData turns into the training paper on page 0. Otherwise
     * the dialog states success, with the hours left for offline activities. The first button
     * opens the ungrabbed list of the same type and the other returns result code 6 with the
     * activity id.
     */
    private void showDialogOfGrabSuccess(boolean isOffline) {
        safePd.dismiss();
        if
                (userActivity.isHas_training_paper() && !userActivity
                .isTraining_paper_completed()) {
            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null,
                    R.string
                            .need_answer_training_questions, null, getString(R.string
                            .start_training), false, true, new
                            Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == 2) {
                                        isPreview = false;
                                        ivShare.setVisibility(View.GONE);
                                        llAnsweringRight.setVisibility(View.VISIBLE);

                                        loadData();
                                        viewPager.setCurrentItem(0);
                                    }
                                    return false;
                                }
                            }));
        } else {
            String content;
            if (isOffline) {
                // The hours left are truncated. For example, an end time 10,800,000 ms after the
                // server time gives 3, and 9,000,000 ms gives 2.
                int h = (int) ((TimeUtil.UTCTimeToTimeMillis(userActivity.getEnd_time
                        ()) - SSZQBaseApplication.serverTime) / 1000 / 3600);
                content = getString(R.string.grab_offline_success, h);
            } else {
                content = getString(R.string.grab_online_success);
            }
            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_success, null, content,
                    getString(R.string.go_on_grab), getString(R.string.i_know), false, true, new
                            Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == 1) {
                                        Intent intent = RouteUtil.getRouteIntent
                                                ("UnGrabUAListActivity");
                                        if (userActivity.getType().equals
                                                ("offline")) {
                                            intent.putExtra("uaType", "offline");
                                        } else {
                                            intent.putExtra("uaType", "online");
                                        }
                                        SSZQBaseApplication.outStackUnMapActivity();
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("activity_id", userActivity
                                                .getActivity_id());
                                        setResult(6, intent);
                                        finish();
                                    }
                                    return false;
                                }
                            }));
        }
    }

    /**
     * Reopens the detail screen with FLAG_ACTIVITY_CLEAR_TOP, so an existing detail screen in the
     * task comes to the front and the screens above it close, then closes this one.
     */
    private void commitTraining() {
        Intent intent = RouteUtil.getRouteIntent("UADetailActivity");
        intent.putExtra("status", userActivity.getStatus());
        intent.putExtra("activity_id", userActivity.getActivity_id());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * One specific package simply finishes back to the caller. Every other build routes to
     * MyUAListActivity after clearing activities through outStackUnMapActivity.
     */
    private void back() {
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu_dealer")) {
            finish();
        } else {
            Intent intent = RouteUtil.getRouteIntent("MyUAListActivity");
            SSZQBaseApplication.outStackUnMapActivity();
            startActivity(intent);
        }
    }

    /**
     * Used when an offline grab fails so the user can pick another offline activity.
     */
    private void toUnGrabUAListActivityWithOffLine() {
        SSZQBaseApplication.outStackUnMapActivity();
        Intent intent = RouteUtil.getRouteIntent("UnGrabUAListActivity");
        intent.putExtra("uaType", "offline");
        startActivity(intent);
    }

    /**
     * The adapter wraps the same list object that initFragments later clears and refills, so
     * notifyDataSetChanged is enough to show new pages. The position interval event posted here is
     * 30 s (1000 * 30L ms), and onDestroy posts 5 s.
     */
    @Override
    public void initVariables() {
        questionFragmentList = new ArrayList<>();
        questionPageQuestionAdapter = new PageQuestionAdapter(getSupportFragmentManager(),
                questionFragmentList);
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
        currentPageIndex = getIntent().getIntExtra(CURRENT_PAGE_INDEX, 0);
        activityId = getIntent().getStringExtra("activity_id");
        isPreview = getIntent().getBooleanExtra(IS_PREVIEW, false);
        isPreviewTraining = getIntent().getBooleanExtra(IS_PREVIEW_TRAINING, false);
        isScanCodePreview = getIntent().getBooleanExtra(SCAN_CODE_PREVIEW, false);
        user = SSZQBaseApplication.getUser_2();
        EventBus.getDefault().register(this);
        OtherEvent otherEvent = new OtherEvent<>("change_position_interval", 1000 *
                30L);
        EventBus.getDefault().post(otherEvent);
    }

    /**
     * Binds the views and wires the page listener and buttons. Page content depends on
     * currentPaper, which is set later by loadData, so the listeners must not run before that.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_answer);
        view = findViewById(R.id.rlMain);
        viewPager = (MViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(questionPageQuestionAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll hides the soft keyboard so it does not stay open over the next page.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // currentPageIndex still holds the page being left here, so that fragment's pending
            // edits are saved first behind the progress dialog. The method then moves the index,
            // reloads currentQuestion and its must-answer flag, and decides whether the new page
            // may be edited.
            @Override
            public void onPageSelected(int position) {
                BaseQFragment fragment = questionFragmentList
                        .get(currentPageIndex);
                if (fragment.isNeedUpdate) {
                    safePd.show();
                    fragment.updateQuestion(
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    safePd.dismiss();
                                    return false;
                                }
                            }));
                }
                tvNumber.setText(String.valueOf(position + 1));
                // The direction is needed later to skip pages that are not required: a skip keeps
                // moving the same way the user swiped.
                boolean isToRight = false;
                if (currentPageIndex < position) {
                    isToRight = true;
                }
                currentPageIndex = position;
                currentQuestion = currentPaper.getQuestions().get
                        (currentPageIndex);
                // On a training paper every question must be answered. Otherwise optional-branch
                // rules decide through isMustAnswer.
                if (currentPaper.is_training_paper()) {
                    currentQuestion.setNeedAnswer(true);
                } else {
                    currentQuestion.setNeedAnswer(isMustAnswer(currentQuestion));
                }
                // Editing is allowed only outside preview, for a question in none status, or in
                // redo status after the redo has started. Even then it requires the question to be
                // needed. Other statuses are read-only.
                if ((currentQuestion.getStatus().equals("redo") ||
                        currentQuestion.getStatus().equals("none"))
                        && !isPreview) {
                    if (currentQuestion.getStatus().equals("redo") && !currentQuestion.isStartRedo()) {
                        questionFragmentList.get(position)
                                .setCanAnswer(false);
                    } else {
                        questionFragmentList.get(position)
                                .setCanAnswer(currentQuestion.isNeedAnswer());
                    }
                } else {
                    questionFragmentList.get(position).setCanAnswer(false);
                }
                // A question that is not required is skipped. Each setCurrentItem call fires this
                // listener again, so runs of skipped questions are passed one by one. For example,
                // moving right from page 2 to page 3 when page 3 is not needed selects page 4. The
                // last page always steps back one page.
                if (!currentQuestion.isNeedAnswer()) {
                    if (position < currentPaper.getQuestions().size
                            ()
                            - 1) {
                        if (isToRight) {
                            viewPager.setCurrentItem(position + 1, true);
                        } else {
                            viewPager.setCurrentItem(position - 1, true);
                        }
                    } else if (position == currentPaper
                            .getQuestions().size() - 1) {
                        viewPager.setCurrentItem(position - 1, true);
                    }
                } else {
                    changeHeaderCenterView();
                    questionFragmentList.get(position)
                            .isCommit();
                    if (currentQuestion.getType().equals("audio") && currentQuestion
                            .isNeedAnswer()) {
                        rlRecord.setVisibility(View.VISIBLE);
                    } else {
                        rlRecord.setVisibility(View.GONE);
                    }
                    // The reviewer's note appears in red only for unpassed or redo questions that
                    // actually have one.
                    if ((currentQuestion.getStatus().equals("unpassed") ||
                            currentQuestion.getStatus().equals("redo")) && !TextUtils
                            .isEmpty(currentQuestion.getReview_description())) {
                        tvReviewDescription.setVisibility(View.VISIBLE);
                        tvReviewDescription.setBackgroundResource(R.color.light_red);
                        tvReviewDescription.setTextColor(ContextCompat.getColor(mContext,
                                R.color
                                        .red));
                        tvReviewDescription.setText(currentQuestion.getReview_description());
                    } else {
                        tvReviewDescription.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        // Leaving is refused while the recorder is in STATUS_START, so a recording is never cut
        // off by closing the screen.
        ivLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                if (mediaRecorderController != null && mediaRecorderController.getStatus() ==
                        MediaRecorderController.Status.STATUS_START) {
                    showToast(getString(R.string.back_must_after_stop_record), 0);
                } else {
                    finish();
                }
            }
        });
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        tvCount = (TextView) findViewById(R.id.tvCount);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        tvBtmLeft = (TextView) findViewById(R.id.tvBtmLeft);
        // Moves back one page. Page 0 has nowhere to go.
        tvBtmLeft.setOnClickListener(v -> {
            if (currentPageIndex > 0) {
                viewPager.setCurrentItem(currentPageIndex - 1, true);
            }
        });
        tvBtmMid = (TextView) findViewById(R.id.tvBtmMid);
        // Pages forward while a later question still needs an answer. Otherwise it submits, with
        // TimeUtil.isFastClick dropping quick repeat taps. Nothing happens before a paper has
        // loaded.
        tvBtmMid.setOnClickListener(v -> {
            if (currentPaper == null) {
                return;
            }
            if (currentPageIndex < (currentPaper.getQuestions()
                    .size() - 1) && isNextHaveNeedAnswerQuestion) {
                viewPager.setCurrentItem(currentPageIndex + 1, true);
            } else {
                if (TimeUtil.isFastClick()) {
                    return;
                }
                submitUA();
            }
        });
        tvBtmRight = (TextView) findViewById(R.id.tvBtmRight);
        // For an opening activity this starts grabbing. On a redo question it switches the
        // fragment into redo mode and redraws the buttons so paging returns.
        tvBtmRight.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                if (userActivity == null) {
                    return;
                }
                if (userActivity.getStatus().equals("opening")) {
                    grabUA();
                } else {
                    if (currentQuestion.getStatus().equals("redo")) {
                        questionFragmentList.get(currentPageIndex)
                                .startRedoStatus();
                        changeBottomButtons();
                    }
                }
            }
        });
        llNumber = (LinearLayout) findViewById(R.id.llNumber);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvQuestionStatus = (TextView) findViewById(R.id.tvQuestionStatus);
        tvReviewDescription = (TextView) findViewById(R.id.tvReviewDescription);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivJumpToWechat = (ImageView) findViewById(R.id.ivJumpToWechat);
        llAnsweringRight = (LinearLayout) findViewById(R.id.llAnsweringRight);
        rlOperation = (RelativeLayout) findViewById(R.id.rlOperation);
        // Runs the photo, picker or scan action that changeOperations last chose for the current
        // question.
        rlOperation.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                toOperation();
            }
        });
        llUploadAgain = (LinearLayout) findViewById(R.id.llUploadAgain);
        // This retry row appears after a wrong training answer and simply runs the submit checks
        // again.
        llUploadAgain.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                submitUA();
            }
        });
        tvUnOperationNumber = (TextView) findViewById(R.id.tvUnOperationNumber);
        ivMustOperation = (ImageView) findViewById(R.id.ivOperation);
        // Opens the question-number popup for jumping straight to a page.
        llNumber.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                showPopupWindow();
            }
        });
        //声明控件
        rlRecord = (RelativeLayout) findViewById(R.id.rlRecord);
        tvRecording = (TextView) findViewById(R.id.tvRecording);
        tvRecordTip = (TextView) findViewById(R.id.tvRecordTip);
        btRecord = (Button) findViewById(R.id.btRecord);
        btPlayRecord = (Button) findViewById(R.id.btPlayRecord);
        btDeleteRecord = (Button) findViewById(R.id.btDeleteRecord);
        tvRecordTime = (TextView) findViewById(R.id.tvRecordTime);
        llChangePageButtons = (LinearLayout) findViewById(R.id.llChangePageButtons);
    }

    /**
     * The database read runs on a new thread and the handler below finishes the work. It is
     * created here on the calling thread, so the UI work runs back on that thread's looper. A
     * missing user activity closes the screen.
     */
    @Override
    public void loadData() {
        safePd.show();
        Handler handler = new Handler(msg -> {
            if (userActivity == null) {
                finish();
                return false;
            }
            // Preview uses the training or main paper as requested and locks the record buttons. A
            // live session gets the training paper while one exists and is not completed, and
            // isTraining records that choice.
            if (isPreview) {
                btRecord.setEnabled(false);
                btDeleteRecord.setEnabled(false);
                llAnsweringRight.setVisibility(View.GONE);
                if (isPreviewTraining) {
                    currentPaper = userActivity.getTraining_paper();
                } else {
                    currentPaper = userActivity.getPaper();
                }
            } else {
                if (userActivity.getStatus().equals
                        ("answering") || userActivity.getStatus()
                        .equals("redo")) {
                    llAnsweringRight.setVisibility(View.VISIBLE);
                } else {
                    llAnsweringRight.setVisibility(View.GONE);
                }
                //是否有培训题目
                if (userActivity.isHas_training_paper() && !userActivity.isTraining_paper_completed()) {
                    currentPaper = userActivity.getTraining_paper();
                    isTraining = true;
                } else {
                    currentPaper = userActivity.getPaper();
                    isTraining = false;
                }
            }
            fileDir = userActivity.getFileDir();
            // The picture folder is created only for a live answering or redo session, never for
            // previews.
            if (!isScanCodePreview && !isPreview &&
                    (userActivity.getStatus().equals
                            ("answering") || userActivity.getStatus()
                            .equals("redo")) &&
                    fileDir != null) {
                File f = new File(fileDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
            initFragments();//activity+paper初始化完成后再初始化fragments
            // The total shows as "/N" next to the current page number, for example "/12".
            tvCount.setText(MessageFormat.format("/{0}",
                    currentPaper.getQuestions().size()));
            // Passed and redo questions count as answered, so the required-answer check in
            // submitUA does not stop on them.
            for (Question question : currentPaper
                    .getQuestions()) {
                if (question.getStatus().equals("passed") ||
                        (question.getStatus().equals("redo"))) {
                    question.setAnswer(true);
                }
            }
            // currentQuestion can still be null here, for example when initFragments moved to
            // another page instead of setting it. The header, buttons and operations then wait for
            // the page listener.
            if (currentQuestion != null) {
                if ((currentQuestion.getStatus().equals("unpassed") ||
                        currentQuestion.getStatus().equals
                                ("redo")) && !TextUtils
                        .isEmpty(currentQuestion.getReview_description())) {
                    tvReviewDescription.setVisibility(View.VISIBLE);
                    tvReviewDescription.setText(currentQuestion.getReview_description());
                } else {
                    tvReviewDescription.setVisibility(View.GONE);
                }
                changeHeaderCenterView();
                changeBottomButtons();

                if (userActivity.getStatus().equals("answering")
                        ||
                        userActivity.getStatus().equals("redo")) {
                    changeOperations();
                }
            }
            // Only a real answering session stamps the start time, and only once, since 0 means
            // unset. It also fills the answer location from the last stored one and saves the
            // activity.
            if (!isPreview && !isTraining && !isScanCodePreview) {
                if (userActivity.getStart_answer_time() == 0) {
                    userActivity.setStart_answer_time(SSZQBaseApplication.serverTime);
                }
                setAnswerLocation();
                userActivity.save();
            }
            safePd.dismiss();
            return false;
        });
        new Thread(() -> {
            userActivity = UserActivityDBHelper
                    .getInstance().getUserActivityWithoutAnyContentDetails(activityId);
            handler.sendEmptyMessage(1);
        }).start();
    }

    /**
     * Outside preview, starts the app's server-time timer if no server time is known yet (0). The
     * proximity listener registers only after initMediaPlayer has looked up the sensor manager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isPreview) {
            if (SSZQBaseApplication.serverTime == 0) {
                SSZQBaseApplication.startTimer(null);
            }
        }
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Returns audio to normal mode and saves pending edits on the current page without a callback.
     * The size check skips the save when no fragments exist or the index is past the end.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (questionFragmentList.size() > 0 && currentPageIndex < questionFragmentList.size()) {
            BaseQFragment fragment = questionFragmentList
                    .get(currentPageIndex);
            if (fragment.isNeedUpdate) {
                fragment.updateQuestion(null);
            }
        }
    }

    /**
     * Releases the recorder and player and unregisters from EventBus. It also sends an immediate
     * progress broadcast for price papers and sets the position interval back to 5 s.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isHavePriceQuestion) {
            Intent intent = new Intent();
            intent.setAction("updateProgress");
            intent.putExtra("type", 1);
            intent.putExtra("activity_id", userActivity
                    .getActivity_id());
            intent.putExtra("isAtOnce", true);
            sendBroadcast(intent);
        }
        if (mediaRecorderController != null) {
            mediaRecorderController.release();
            mediaRecorderController = null;
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        EventBus.getDefault().unregister(this);
        OtherEvent otherEvent = new OtherEvent<>("change_position_interval", 1000 *
                5L);
        EventBus.getDefault().post(otherEvent);
    }

    /**
     * The back key is consumed while a recording runs, matching the toolbar back button. In every
     * other case the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaRecorderController != null) {
                if (mediaRecorderController.getStatus() ==
                        MediaRecorderController.Status.STATUS_START) {
                    showToast(getString(R.string.back_must_after_stop_record), 0);
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Only the page, the preview flag and the activity id are saved. onRestoreInstanceState uses
     * them to relaunch the screen from scratch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPageIndex != -1) {
            outState.putInt(CURRENT_INDEX, currentPageIndex);
        }
        outState.putBoolean(IS_PREVIEW, isPreview);
        outState.putString("activity_id", activityId);
    }

    /**
     * Instead of restoring state in place, it copies the saved values into the intent and
     * finishes. It then starts the same intent again without animation, so initVariables reads
     * them as normal extras.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_INDEX)) {
                currentPageIndex = savedInstanceState.getInt(CURRENT_INDEX);
                viewPager.setCurrentItem(currentPageIndex);
            }
            if (savedInstanceState.containsKey(IS_PREVIEW)) {
                isPreview = savedInstanceState.getBoolean(IS_PREVIEW);
            }
            if (savedInstanceState.containsKey("activity_id")) {
                activityId = savedInstanceState.getString("activity_id");
            }
            Intent intent = getIntent();
            intent.putExtra("activity_id", activityId);
            intent.putExtra(IS_PREVIEW, isPreview);
            intent.putExtra(CURRENT_PAGE_INDEX, currentPageIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    /**
     * A proximity reading equal to the sensor's maximum means nothing is near. Playback then uses
     * the normal mode on the speaker. Anything closer switches to in-communication mode on the
     * earpiece.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (mSensor != null) {
            float range = sensorEvent.values[0];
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
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Shows a failure dialog whose handler acts only on what == 2, jumping to the zero-based page
     * questionIndex.
     */
    private void showDialogWithQuestionAnswerError(String errText, final int
            questionIndex) {
        SSZQDialogView.showPromptDialog(this, R.drawable.bg_fail, null, errText, null,
                getString(R.string.jump_to_question), true, true,
                new Handler(msg -> {
                    if (msg.what == 2) {
                        viewPager.setCurrentItem(questionIndex);
                    }
                    return false;
                }));
    }

    /**
     * Fills the answer location from the last stored location only when the current one is not a
     * two-value list. Without a stored location it is left unchanged.
     */
    private void setAnswerLocation() {
        if (userActivity == null) {
            return;
        }
        if
                (userActivity.getAnswer_location().size() != 2) {
            List<Double> location = SharedPreferencesUtil
                    .getLastLocation();
            if (location == null) {
                return;
            } else {
                userActivity.setAnswer_location(location);
            }
        }
    }

    /**
     * Submission runs in fixed order. A preview just closes, and a running recording stops
     * everything and offers a jump to the audio page. Next come the per-question checks, the
     * scan-preview stop and the training-answer check. The normal path then asks for confirmation
     * before submit.
     */
    protected void submitUA() {
        if (isPreview) {
            finish();
            return;
        }
        if (audioQuestion != null && mediaRecorderController != null && mediaRecorderController
                .getStatus() == MediaRecorderController.Status.STATUS_START) {
            SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null,
                    getString(R.string.back_must_after_stop_record), getString(R.string
                            .cancel), getString(R.string.confirm), false, true, new
                            Handler(msg -> {
                                if (msg.what == 2) {
                                    viewPager.setCurrentItem(audioIndex);
                                }
                                return false;
                            }));
            return;
        }
        int l = currentPaper.getQuestions().size();
        StringBuilder sb;
        // Only the first failing question is reported. The reason is checked in order: too few
        // taken photos, then picked photos, then barcodes, then a type-specific message. For
        // example, a third question short of one photo gives the_number_question with "3 "
        // followed by un_take_photo.
        for (int i = 0; i < l; i++) {
            Question question = currentPaper.getQuestions
                    ().get(i);
            if (!question.isAnswer() && isMustAnswer(question)) {
                sb = new StringBuilder();
                sb.append(getString(R.string.the_number_question, (i + 1)
                        + " "));
                boolean isHaveReason = false;
                if (question.getTake_photo_objects().size() < question
                        .getMin_take_photo_count()) {
                    isHaveReason = true;
                    sb.append(getString(R.string.un_take_photo));
                }
                if (!isHaveReason) {
                    if (question
                            .getPicker_photos().size() < question.getMin_picker_photo_count
                            ()) {
                        isHaveReason = true;
                        sb.append(getString(R.string.un_picker_photo));
                    }
                }
                if (!isHaveReason) {
                    if (question
                            .getBarcodes().size() < question.getMin_barcode_count()) {
                        isHaveReason = true;
                        sb.append(getString(R.string.un_scan_code));
                    }
                }
                if (!isHaveReason) {
                    switch (question.getType()) {
                        case "blank":
                        case "number_blank":
                            sb.append(getString(R.string.lack_answer));
                            break;
                        case "single":
                        case "multi":
                        case "picture_single":
                        case "picture_multi":
                        case "logic_single":
                            sb.append(getString(R.string.lack_branch));
                            break;
                        case "audio":
                            sb.append(getString(R.string.lack_audio));
                            break;
                        case "table":
                            sb.append(getString(R.string.un_see_table_question));
                            break;
                        case "scan_code":
                            sb.append(getString(R.string.un_commit_scan_code_question));
                            break;
                        case "operation":
                            sb.append(getString(R.string.have_question_un_answer));
                            break;
                        case "price_table":
                            sb.append(getString(R.string.have_un_finish_goods));
                            break;
                    }
                }
                showDialogWithQuestionAnswerError(sb.toString(), i);
                return;
            } else {
                // An answered or optional question can still block submission if it is in redo
                // status and its redo was never started.
                if ("redo".equals(question.getStatus())) {
                    if (!question.isStartRedo()) {
                        showDialogWithQuestionAnswerError(getString(R.string.need_redo, i + 1 +
                                ""), i);
                        return;
                    }
                }
            }
        }
        if (isScanCodePreview) {
            showToast(getString(R.string.preview_can_not_upload));
            return;
        }

        // Each training question is graded against its standard branch indexes: any branch whose
        // selected state disagrees is wrong. For example, with standard [0, 2] and selection {0,
        // 1}, branch 1 fails first. The error count rises, the page is offered and the retry row
        // appears.
        if (isTraining) {
            int questionCount = currentPaper.getQuestions().size();
            Question question;
            for (int i = 0; i < questionCount; i++) {
                question = currentPaper.getQuestions().get(i);
                List<Integer> list = new ArrayList<>();
                for (OptionalQuestionBranch optionalQuestionBranch : question
                        .getStandard_answer_for_branches()) {
                    list.add(optionalQuestionBranch.getBranch_index());
                }
                int branchCount = question.getBranches().size();
                Branch branch;
                for (int j = 0; j < branchCount; j++) {
                    branch = question.getBranches().get(j);
                    if (list.contains(j)) {
                        if (!branch.isSelected()) {
                            question.setAnswer_error_count(question.getAnswer_error_count() + 1);
                            showDialogWithQuestionAnswerError(getString(R.string.wrong_answer, i +
                                            1),
                                    i);
                            llUploadAgain.setVisibility(View.VISIBLE);
                            return;
                        }
                    } else {
                        if (branch.isSelected()) {
                            question.setAnswer_error_count(question.getAnswer_error_count() + 1);
                            showDialogWithQuestionAnswerError(getString(R.string.wrong_answer, i +
                                            1),
                                    i);
                            llUploadAgain.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
            }

            // After the server accepts the training answers, the training paper is marked complete
            // in the local database. The dialog's button then reopens the detail screen through
            // commitTraining.
            safePd.show();
            try {
                SSZQUAApiImpl.getSSZQUApiImpl().submitTrainingPaper(userActivity, new
                        SSZQObserver
                                (mActivity, safePd, null) {
                            @Override
                            public void nextSuccess(ErrorInfo errorInfo) {
                                UserActivityDBHelper
                                        .getInstance().commitTrainingPaper(userActivity.getTask());
                                SSZQDialogView.showPromptDialog(mActivity, R.drawable
                                        .bg_success, null,
                                        getString(R.string.commit_training_questions),
                                        null, getString(R.string.start_answer), false,
                                        true, new
                                                Handler(new Handler.Callback() {
                                                    @Override
                                                    public boolean handleMessage(Message msg) {
                                                        commitTraining();
                                                        return false;
                                                    }
                                                }));
                            }

                            @Override
                            public void nextFailed(ErrorInfo errorInfo) {

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // After the user confirms with what == 2, the current page's unsaved edits are written
            // first so submit reads up-to-date data. This matters because submit queries the
            // database directly.
            SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null,
                    getString(R.string.are_you_sure_to_submit), getString(R.string
                            .let_me_think_2), getString(R.string.submit), false, true,
                    new Handler
                            (new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == 2) {
                                        safePd.show();
                                        BaseQFragment fragment = questionFragmentList
                                                .get(currentPageIndex);
                                        if (fragment.isNeedUpdate) {
                                            fragment.updateQuestion(
                                                    new Handler(new Handler.Callback() {
                                                        @Override
                                                        public boolean handleMessage(Message msg) {
                                                            submit();
                                                            return false;
                                                        }
                                                    }));
                                        } else {
                                            submit();
                                        }
                                    }
                                    return false;
                                }
                            }));
        }
    }

    /**
     * Runs on its own thread. It queues picture uploads, stamps names on all of the activity's
     * upload rows, totals the waiting file sizes, ensures a location and calls the submit API.
     * When no location is available it starts location lookup and returns, and the location event
     * calls submit again.
     */
    private void submit() {
        new Thread(() -> {
            List<UploadFile> list;
            long fileSize = 0;
            // Only questions that allow picked photos (max_picker_photo_count > 0) can have
            // picture files to queue.
            List<Question> qList = DataSupport.where("activity_id = ? and " +
                    "max_picker_photo_count > ?", userActivity
                    .getActivity_id(), "0").find(Question.class);
            if (qList.size() > 0) {
                list = new ArrayList<>();
                for (Question question : qList) {
                    if (question.getPicker_photos().size() > 0) {
                        for (String file_key : question.getPicker_photos()) {
                            // submit can run again, e.g. once a location arrives; a row still
                            // waiting from an earlier run is not saved twice.
                            if (DataSupport.where("activity_id = ? and file_key = ? and status = ?",
                                    userActivity.getActivity_id(), file_key, "waiting")
                                    .count(UploadFile.class) > 0) {
                                continue;
                            }
                            UploadFile uploadFile = new UploadFile();
                            uploadFile.setActivity_id(userActivity.getActivity_id());
                            uploadFile.setQuestion_id(question.getQuestion_id());
                            uploadFile.setFile_key(file_key);
                            uploadFile.setType("picture");
                            uploadFile.setActivity_name(userActivity.getTitle());
                            uploadFile.setFile_dir(userActivity.getFileDir());
                            if (userActivity.getPoi() != null) {
                                uploadFile.setPoi_name(userActivity.getPoi().getName());
                            }
                            uploadFile.setStatus("waiting");
                            list.add(uploadFile);
                        }
                    }
                }
                DataSupport.saveAll(list);
            }
            // LitePal's updateAll writes the fields set on this blank object, the activity name
            // and the POI name when present, to every UploadFile row of the activity.
            UploadFile uploadFile = new UploadFile();
            uploadFile.setActivity_name(userActivity.getTitle());
            if (userActivity.getPoi() != null) {
                uploadFile.setPoi_name(userActivity.getPoi().getName());
            }
            uploadFile.updateAll("activity_id = ?", userActivity.getActivity_id());
            // Every waiting row is sized, audio and pictures alike. Audio lives under
            // BASE_SOUNDS/<activity id>/amr and pictures under fileDir. A missing file adds
            // nothing, so the total can be 0 even when rows exist.
            list = DataSupport.where("activity_id = ? and status = ?",
                    userActivity.getActivity_id(), "waiting")
                    .find(UploadFile.class);
            int fileNum = list.size();
            if (fileNum > 0) {
                File f;
                for (UploadFile file : list) {
                    if ("audio".equals(file.getType())) {
                        f = new File(SSZQBaseApplication.BASE_SOUNDS +
                                "/" +
                                file.getActivity_id
                                        () + "/amr" + "/" + file
                                .getFile_key
                                        ());
                    } else {
                        f = new File(fileDir +
                                "/" + file
                                .getFile_key());
                    }
                    if (f.exists()) {
                        try {
                            fileSize = fileSize + FileUtil.getFileSize(f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                // The server needs a two-value location. A stored last location is used when
                // present; otherwise the location service is started and this run stops.
                if (userActivity.getAnswer_location().size() != 2) {
                    List<Double> location = SharedPreferencesUtil
                            .getLastLocation();
                    if (location == null || location.size() != 2) {
                        startLocationService();
                        return;
                    } else {
                        userActivity.setAnswer_location(location);
                    }
                }
                // Copied into a final local so the observer can pass it on; fileNum is already
                // effectively final.
                long finalFileSize = fileSize;
                SSZQUAApiImpl.getSSZQUApiImpl().submitUA(userActivity, new
                        SSZQObserver
                                (mActivity, safePd, null) {
                            @Override
                            public void nextSuccess(ErrorInfo errorInfo) {
                                submitSuccess(finalFileSize, fileNum);
                            }

                            @Override
                            public void nextFailed(ErrorInfo errorInfo) {
                                // A data_err prompt is reported through TCAgent with the error
                                // type, the message and the user's id and nickname, and the screen
                                // closes. Any other failure reloads the activity so the page shows
                                // the stored state again.
                                if (errorInfo != null && errorInfo
                                        .getPromptMsg(mContext)
                                        .equals(getString(R.string.data_err))) {
                                    HashMap<String, String> errMap = new HashMap<>();
                                    errMap.put(errorInfo.getType(), errorInfo.getMessage());
                                    if (user != null) {
                                        errMap.put("user_id", user.getUser_id());
                                        errMap.put("user_nickname", user.getNickname());
                                    }
                                    TCAgent.onEvent(mContext, "101", "upload_answer_err",
                                            errMap);
                                    finish();
                                } else {
                                    loadData();
                                }
                            }
                        });
            } catch (JSONException e) {
                // A JSON failure while building the request reloads on the UI thread, since
                // loadData touches views.
                runOnUiThread(this::loadData);
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Sends an updateProgress broadcast with type 2 and clears temporary audio. With no file
     * bytes, or in the one special package, uploads start at once and the dialog only offers going
     * back. Otherwise the user chooses upload now (what == 1) or later (what == 2, recorded as an
     * UnUploadFileUA), and either way goes back.
     */
    protected void submitSuccess(long finalFileSize, int fileNum) {
        Intent intent = new Intent();
        intent.setAction("updateProgress");
        intent.putExtra("type", 2);
        sendBroadcast(intent);

        String msgStr;
        if (finalFileSize > 0) {
            // The byte total is formatted for display by NumberUtil.FormatByteSize.
            msgStr = getString(R.string.some_data_uploading, NumberUtil.FormatByteSize
                    (finalFileSize));
        } else {
            msgStr = getString(R.string.submit_success_no_file);
        }
        if (audioQuestion != null) {
            FileUtil.DeleteSingleDirectoryChildFile(new File(Environment
                    .getExternalStorageDirectory() + "/" + rootPath + "/temp"
                    + "/"));
        }
        isAnswering = false;
        if (finalFileSize == 0 || SSZQBaseApplication.currentPackage
                .equals("com.galdelio.mengniu_dealer")) {
            startUploadFile();
            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_success, null,
                    msgStr, null, getString(R.string.back), false, true, new
                            Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 2) {
                                back();
                            }
                            return false;
                        }
                    }));
        } else {
            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null,
                    getString(R.string.upload_file_prompt, NumberUtil
                            .FormatByteSize(finalFileSize)), getString
                            (R.string.rich_man_random), getString(R.string.upload_later), false,
                    true,
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 1) {
                                startUploadFile();
                            } else if (msg.what == 2) {
                                saveUnUploadFileUA(finalFileSize, fileNum);
                            }
                            back();
                            return false;
                        }
                    }));
        }
        if (isHavePriceQuestion) {
            startService(new Intent(getApplicationContext(), UploadScanCodeService.class));
        }
    }

    /**
     * Moves this activity's waiting rows to uploading before starting FileUploadService, and sets
     * the static flags the service class exposes.
     */
    protected void startUploadFile() {
        UploadFile uploadFile = new UploadFile();
        uploadFile.setStatus("uploading");
        uploadFile.updateAll("activity_id=? and status=?",
                userActivity.getActivity_id(), "waiting");
        startService(new Intent(getApplicationContext(), FileUploadService.class));
        FileUploadService.immediatelyCheckFile();
        FileUploadService.isHaveUploadingFile = true;
    }

    /**
     * Records the postponed upload with its file count and byte total so the files can be sent
     * later. Type 1 is stored as given.
     */
    protected void saveUnUploadFileUA(long fileSize, int fileNum) {
        UnUploadFileUA unUploadFileUA = new UnUploadFileUA();
        unUploadFileUA.setActivity_id(userActivity.getActivity_id());
        unUploadFileUA.setActivity_name(userActivity.getTitle());
        unUploadFileUA.setActivity_icon(userActivity.getPublish_group_logo());
        unUploadFileUA.setFile_number(fileNum);
        unUploadFileUA.setFiles_size(fileSize);
        unUploadFileUA.setType(1);
        unUploadFileUA.setFile_dir(userActivity.getFileDir());
        if (userActivity.getPoi() != null) {
            unUploadFileUA.setPoi_name(userActivity.getPoi().getName());
        }
        unUploadFileUA.save();
    }

    /**
     * Asks the server for the grab result once. On success the returned activity replaces the
     * local one and the success dialog shows; on failure the guard is cleared so a later
     * grab_success can retry.
     */
    protected void grabbedResultOfOnLine() {
        if (isGrabbed) {
            return;
        }
        isGrabbed = true;
        SSZQUAApiImpl.getSSZQUApiImpl().grabbedResult(userActivity
                .getActivity_id(), new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                UserActivity ua = (UserActivity) errorInfo.object;
                if (ua != null) {
                    userActivity = ua;
                    showDialogOfGrabSuccess(false);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                isGrabbed = false;
            }
        });
    }

    /**
     * 初始化所有Fragment
     */
    private void initFragments() {
        // No paper means nothing to show, so the screen closes.
        if (currentPaper == null) {
            finish();
            return;
        }
        //问题类Fragments
        questionFragmentList.clear();
        // Every fragment gets the same context bundle: question, activity id and name, POI name
        // unless in scan preview, file folder, preview flags, page number and photo size limit.
        int size = currentPaper.getQuestions().size();
        Question question;
        Bundle bundle;
        for (int i = 0; i < size; i++) {
            question = currentPaper.getQuestions().get(i);
            bundle = new Bundle();
            bundle.putBoolean("isPreviewTraining", isPreviewTraining);
            bundle.putParcelable("question", question);
            bundle.putString("activity_id", userActivity.getActivity_id());
            bundle.putString("ua_name", userActivity.getTitle());
            if (!isScanCodePreview) {
                if (userActivity.getPoi() != null) {
                    bundle.putString("poi_name", userActivity.getPoi().getName());
                }
            }
            bundle.putString("file_dir", fileDir);
            bundle.putBoolean("isPreview", isPreview);
            bundle.putInt(PAGE_INDEX, i + 1);
            PhotoQuality photoQuality = userActivity
                    .getPhoto_quality();
            int photoMaxSize;
            // A missing photo-quality setting, or a size of 0, falls back to 50.
            if (photoQuality != null && photoQuality.getSize() != 0) {
                photoMaxSize = photoQuality.getSize();
            } else {
                photoMaxSize = 50;
            }
            bundle.putInt("photoMaxSize", photoMaxSize);
            switch (question.getType()) {
                case "blank":
                    BlankFragment blankFragment = new BlankFragment();
                    blankFragment.setArguments(bundle);
                    questionFragmentList.add(blankFragment);
                    break;
                case "number_blank":
                    NumberBlankFragment numberBlankFragment = new NumberBlankFragment();
                    numberBlankFragment.setArguments(bundle);
                    questionFragmentList.add(numberBlankFragment);
                    break;
                case "single":
                case "multi":
                case "picture_single":
                case "picture_multi":
                case "logic_single":
                    ChoiceFragment choiceFragment = new ChoiceFragment();
                    choiceFragment.setArguments(bundle);
                    questionFragmentList.add(choiceFragment);
                    break;
                // Besides adding its page, an audio question becomes the single question the
                // recording controls act on.
                case "audio":
                    RecordFragment recordFragment = new RecordFragment();
                    recordFragment.setArguments(bundle);
                    questionFragmentList.add(recordFragment);
                    audioQuestion = question;
                    audioIndex = i;
                    break;
                case "table":
                    TableQFragment tableQFragment = new TableQFragment();
                    tableQFragment.setArguments(bundle);
                    questionFragmentList.add(tableQFragment);
                    break;
                case "scan_code":
                    ScanCodeFragment scanCodeFragment = new ScanCodeFragment();
                    scanCodeFragment.setArguments(bundle);
                    questionFragmentList.add(scanCodeFragment);
                    break;
                case "operation":
                    OperationFragment operationFragment = new OperationFragment();
                    operationFragment.setArguments(bundle);
                    questionFragmentList.add(operationFragment);
                    break;
                case "price_table":
                    isHavePriceQuestion = true;
                    PriceFragment priceFragment = new PriceFragment();
                    priceFragment.setArguments(bundle);
                    questionFragmentList.add(priceFragment);
                    break;
                default:
                    otherTypeQuestion(question, bundle);
                    break;
            }
        }
        // The adapter is told only after the whole list is rebuilt.
        questionPageQuestionAdapter.notifyDataSetChanged();
        // At page 0 of a redo activity the screen jumps to the first redo question. If that is
        // page 0 it is already current, so currentQuestion is set directly, and the recorder and
        // player are prepared before returning. Otherwise page 0 becomes current, and if it is not
        // required it is marked answered with a commit event so progress and buttons update. A
        // saved non-zero page is restored through setCurrentItem, which lets the page listener set
        // currentQuestion.
        if (currentPageIndex == 0) {
            if (!isPreviewTraining && userActivity.getStatus().equals
                    ("redo")) {
                for (int i = 0; i < currentPaper.getQuestions().size(); i++) {
                    question = currentPaper.getQuestions().get(i);
                    if (question.getStatus().equals("redo")) {
                        if (i != 0) {
                            viewPager.setCurrentItem(i);
                        } else {
                            currentQuestion = currentPaper.getQuestions().get(0);
                        }
                        initRecord();
                        initMediaPlayer();
                        return;
                    }
                }
            } else {
                currentQuestion = currentPaper.getQuestions().get(0);
            }
            currentQuestion.setNeedAnswer(isMustAnswer(currentQuestion));
            if (!currentQuestion.isNeedAnswer()) {
                currentQuestion.setAnswer(true);
                QuestionEvent questionEvent = new QuestionEvent
                        (currentQuestion, "commit");
                EventBus.getDefault().post(questionEvent);
            }
        } else {
            viewPager.setCurrentItem(currentPageIndex);
        }
        initRecord();
        initMediaPlayer();
    }

    /**
     * Hook for question types the switch does not know. Left empty, such a question gets no page.
     */
    protected void otherTypeQuestion(Question question, Bundle bundle) {
    }

    /**
     * Maps the current question's status to the header badge. A none status reads as opening or
     * answering depending on the activity, and an unknown status leaves the badge as it was.
     * Training preview always shows passed.
     */
    private void changeStatusView() {
        if (isPreviewTraining) {
            tvQuestionStatus.setText(R.string.passed);
            tvQuestionStatus.setBackgroundResource(R.drawable
                    .radius_45dp_col_green_border_black);
            return;
        }
        switch (currentQuestion.getStatus()) {
            case "none":
                if (userActivity.getStatus().equals("opening")) {
                    tvQuestionStatus.setText(R.string.opening);
                } else {
                    tvQuestionStatus.setText(R.string.answering);
                }
                tvQuestionStatus.setBackgroundResource(R.drawable
                        .radius_45dp_col_white_border_black);
                break;
            case "submit":
                tvQuestionStatus.setText(R.string.auditing);
                tvQuestionStatus.setBackgroundResource(R.drawable.radius_45dp_col_click_white_border_black);
                break;
            case "redo":
                tvQuestionStatus.setText(R.string.redo);
                tvQuestionStatus.setBackgroundResource(R.drawable
                        .radius_45dp_col_yellow_border_black);
                break;
            case "unpassed":
                tvQuestionStatus.setText(R.string.unpassed);
                tvQuestionStatus.setBackgroundResource(R.drawable
                        .radius_45dp_col_red_border_black);
                break;
            case "passed":
                tvQuestionStatus.setText(R.string.passed);
                tvQuestionStatus.setBackgroundResource(R.drawable
                        .radius_45dp_col_green_border_black);
                break;
        }
    }

    /**
     * The first step finds whether any later question is required: for answering, redo, submit,
     * passed and unpassed it scans the pages after the current one with isMustAnswer. Every other
     * status counts as true. For example, on page 3 of 5 with pages 4 and 5 optional the flag is
     * false, so while answering the middle button reads upload_answer.
     */
    protected void changeBottomButtons() {
        switch (userActivity.getStatus()) {
            case "answering":
            case "redo":
            case "submit":
            case "passed":
            case "unpassed":
                isNextHaveNeedAnswerQuestion = false;
                for (int i = currentPageIndex + 1, l = currentPaper.getQuestions()
                        .size(); i < l; i++) {
                    Question question = currentPaper.getQuestions().get(i);
                    if (isMustAnswer(question)) {
                        isNextHaveNeedAnswerQuestion = true;
                        break;
                    }
                }
                break;
            default:
                isNextHaveNeedAnswerQuestion = true;
                break;
        }
        llChangePageButtons.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.VISIBLE);
        // Scan-code preview never offers grabbing. Back appears only on middle pages, and the last
        // page shows upload, which submitUA refuses in this mode.
        if (isScanCodePreview) {//扫码预览
            tvBtmRight.setVisibility(View.GONE);
            if (currentPageIndex > 0 && currentPageIndex != questionFragmentList.size() - 1) {
                tvBtmLeft.setVisibility(View.VISIBLE);
            } else {
                tvBtmLeft.setVisibility(View.GONE);
            }
            if (currentPageIndex != questionFragmentList.size() - 1) {
                tvBtmMid.setText(R.string.next_question);
            } else {
                tvBtmMid.setText(R.string.upload_answer);
            }
        } else {
            tvBtmLeft.setVisibility(View.GONE);
            switch (userActivity.getStatus()) {
                // Finished statuses are read-only: the middle button pages forward while a later
                // question is required and otherwise goes back.
                case "submit":
                case "passed":
                case "unpassed":
                    tvBtmMid.setVisibility(View.VISIBLE);
                    tvBtmRight.setVisibility(View.GONE);
                    if (currentPageIndex != questionFragmentList.size() - 1 && isNextHaveNeedAnswerQuestion) {
                        tvBtmMid.setText(R.string.next_question);
                    } else {
                        tvBtmMid.setText(R.string.back);
                    }
                    break;
                // An opening activity offers the grab action, labelled by task flag: find_poi,
                // order, or the default.
                case "opening":
                    tvBtmMid.setVisibility(View.VISIBLE);
                    tvBtmRight.setVisibility(View.VISIBLE);
                    String taskFlag = userActivity.getTask_flag();
                    if ("find_poi".equals(taskFlag)) {
                        tvBtmRight.setText(getString(R.string.find_new_store));
                    } else if ("order".equals(taskFlag)) {
                        tvBtmRight.setText(getString(R.string.start_immediately));
                    } else {
                        tvBtmRight.setText(getString(R.string.grab_ua));
                    }

                    if (currentPageIndex != questionFragmentList.size() - 1) {
                        tvBtmMid.setText(R.string.next_question);
                    } else {
                        tvBtmMid.setText(R.string.back);
                    }
                    break;
                case "answering":
                    tvBtmMid.setVisibility(View.VISIBLE);
                    tvBtmRight.setVisibility(View.GONE);
                    if (currentPageIndex == currentPaper.getQuestions()
                            .size() - 1) {
                        if (isPreview) {
                            tvBtmMid.setText(R.string.back);
                        } else {
                            tvBtmMid.setText(R.string.upload_answer);
                        }
                    } else {
                        if (currentPageIndex > 0) {
                            tvBtmLeft.setVisibility(View.VISIBLE);
                        }
                        if (isNextHaveNeedAnswerQuestion) {
                            tvBtmMid.setText(R.string.next_question);
                        } else {
                            tvBtmMid.setText(R.string.upload_answer);
                        }
                    }
                    break;
                // On a redo question that has not started redo, paging is hidden and only the
                // start-redo button is shown, forcing the redo before moving on.
                case "redo":
                    if (currentQuestion != null && currentQuestion.getStatus().equals
                            ("redo")) {
                        if (currentQuestion.isStartRedo()) {
                            tvBtmMid.setVisibility(View.VISIBLE);
                            tvBtmRight.setVisibility(View.GONE);
                            if (currentPageIndex == currentPaper.getQuestions()
                                    .size() - 1 || !isNextHaveNeedAnswerQuestion) {
                                tvBtmMid.setText(R.string.upload_answer);
                            } else {
                                tvBtmMid.setText(R.string.next_question);
                                if (currentPageIndex > 0) {
                                    tvBtmLeft.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            llChangePageButtons.setVisibility(View.GONE);
                            tvBtmMid.setVisibility(View.GONE);
                            tvBtmRight.setVisibility(View.VISIBLE);
                            tvBtmRight.setText(R.string.start_redo);
                        }
                    } else {
                        tvBtmMid.setVisibility(View.VISIBLE);
                        tvBtmRight.setVisibility(View.GONE);
                        if (currentPageIndex == currentPaper.getQuestions()
                                .size() - 1) {
                            if (isPreview) {
                                tvBtmMid.setText(R.string.back);
                            } else {
                                tvBtmMid.setText(R.string.upload_answer);
                            }
                        } else {
                            if (isNextHaveNeedAnswerQuestion) {
                                tvBtmMid.setText(R.string.next_question);
                            } else {
                                if (isPreview) {
                                    tvBtmMid.setText(R.string.back);
                                } else {
                                    tvBtmMid.setText(R.string.upload_answer);
                                }
                            }
                            if (currentPageIndex > 0) {
                                tvBtmLeft.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Counts answered questions across the paper. For example, 3 answered of 10 shows 3 of the
     * maximum of 10 set in changeHeaderCenterView.
     */
    private void changeProgress() {
        int rate = 0;
        for (Question question : currentPaper.getQuestions()) {
            if (question.isAnswer()) {
                rate++;
            }
        }
        progressBar.setProgress(rate);
    }

    /**
     * While answering, the header shows progress out of the question count. In every other status
     * it shows the current question's status badge instead.
     */
    private void changeHeaderCenterView() {
        if (userActivity.getStatus().equals("answering")) {
            progressBar.setMax(currentPaper.getQuestions().size());
            progressBar.setVisibility(View.VISIBLE);
            tvQuestionStatus.setVisibility(View.GONE);
            changeProgress();
        } else {
            progressBar.setVisibility(View.GONE);
            tvQuestionStatus.setVisibility(View.VISIBLE);
            changeStatusView();
        }
    }

    /**
     * Does nothing for a question that cannot be edited now: a redo not yet started, or one that
     * is not needed.
     */
    private void toOperation() {
        if (currentQuestion.getStatus().equals("redo") && !currentQuestion
                .isStartRedo()) {
            return;
        }
        if (!currentQuestion.isNeedAnswer()) {
            return;
        }
        BaseQFragment fragment = questionFragmentList.get(currentPageIndex);
        switch (operation) {
            case TAKE_PHOTO:
                fragment.toTakePhoto();
                break;
            case PICK_PHOTO:
                fragment.toPickerPhoto();
                break;
            case SCAN_CODE:
                fragment.toScanCode();
                break;
        }
    }

    /**
     * A question with no optional-branch rules is required. Each rule points at another question
     * (question_index) and branch (branch_index), both zero-based. An out-of-range rule makes the
     * question required at once; otherwise the first rule whose branch is selected makes it not
     * required. For example, with rule (1, 0) and branch 0 of the second question selected, the
     * result is false. If none match, it is required.
     */
    private boolean isMustAnswer(Question question) {
        List<OptionalQuestionBranch> list = question.getOptional_question_branches();
        if (list.size() == 0) {
            return true;
        } else {
            for (OptionalQuestionBranch optionalQuestionBranch : list) {
                if (optionalQuestionBranch.getQuestion_index() > (currentPaper.getQuestions
                        ().size() - 1)) {
                    return true;
                }
                Question q = currentPaper.getQuestions().get(optionalQuestionBranch
                        .getQuestion_index());
                if (q.getBranches().size() == 0 || optionalQuestionBranch
                        .getBranch_index()
                        > (q.getBranches().size() - 1)) {
                    return true;
                }
                Branch branch = q.getBranches().get(optionalQuestionBranch
                        .getBranch_index());
                if (branch.isSelected()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reuses one popup, dismissing it before showing it again with the current question list
     * anchored at the bottom centre.
     */
    private void showPopupWindow() {
        if (qnpHandler == null) {
            qnpHandler = new Handler(msg -> {
                viewPager.setCurrentItem(msg.arg1);
                return false;
            });
        }
        if (numberWindow == null) {
            numberWindow = new QuestionNumberPopupWindow(this, qnpHandler);
        } else {
            numberWindow.dismiss();
        }
        numberWindow.setData(currentPaper.getQuestions());
        numberWindow.showAtLocation(llNumber, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Shown only for a required question outside preview and training. Take photo, pick photo and
     * scan are checked in that order: the first below its minimum shows its icon with the
     * shortfall. For example, a minimum of 2 photos with 1 taken shows 1. With all minimums met,
     * the first category still below its maximum is offered; with none, the icon hides and
     * operation becomes 0.
     */
    protected void changeOperations() {
        if (currentQuestion == null) {
            return;
        }
        if (!isPreview && currentQuestion.isNeedAnswer() && !isTraining) {
            ivMustOperation.setVisibility(View.VISIBLE);
            int needNumber = 0;

            boolean haveTakePhotoSpace = false;
            boolean havePickPhotoSpace = false;
            boolean haveScanCodeSpace = false;

            int minTakePhotoCount = 0;
            minTakePhotoCount = currentQuestion.getMin_take_photo_count();
            if (currentQuestion.getTake_photo_objects().size() < minTakePhotoCount) {
                needNumber = minTakePhotoCount - currentQuestion.getTake_photo_objects().size();
                ivMustOperation.setBackgroundResource(R.drawable
                        .ic_sszq_common_take_photo);
                operation = TAKE_PHOTO;
            } else {
                if (currentQuestion.getTake_photo_objects().size() <
                        currentQuestion.getMax_take_photo_count()) {
                    haveTakePhotoSpace = true;
                }
            }


            int minPickPhotoCount = 0;
            minPickPhotoCount = currentQuestion.getMin_picker_photo_count();
            if (needNumber == 0) {
                if (currentQuestion.getPicker_photos().size() < minPickPhotoCount) {
                    needNumber = minPickPhotoCount - currentQuestion.getPicker_photos().size();
                    ivMustOperation.setBackgroundResource(R.drawable
                            .ic_sszq_common_upload_picture);
                    operation = PICK_PHOTO;
                } else {
                    if (currentQuestion.getPicker_photos().size() <
                            currentQuestion.getMax_picker_photo_count()) {
                        havePickPhotoSpace = true;
                    }
                }
            }

            int minScanCodeCount = 0;
            minScanCodeCount = currentQuestion.getMin_barcode_count();
            if (needNumber == 0) {
                if (currentQuestion.getBarcodes().size() < minScanCodeCount) {
                    needNumber = minScanCodeCount - currentQuestion.getBarcodes().size();
                    ivMustOperation.setBackgroundResource(R.drawable
                            .ic_sszq_common_small_scan_code);
                    operation = SCAN_CODE;
                } else {
                    if (currentQuestion.getBarcodes().size() <
                            currentQuestion.getMax_barcode_count()) {
                        haveScanCodeSpace = true;
                    }
                }
            }
            if (needNumber > 0) {
                tvUnOperationNumber.setVisibility(View.VISIBLE);
                tvUnOperationNumber.setText(MessageFormat.format("{0}", needNumber));
            } else {
                tvUnOperationNumber.setVisibility(View.GONE);
                if (haveTakePhotoSpace) {
                    ivMustOperation.setBackgroundResource(R.drawable.ic_sszq_common_take_photo);
                    operation = TAKE_PHOTO;
                } else if (havePickPhotoSpace) {
                    ivMustOperation.setBackgroundResource(R.drawable.ic_sszq_common_upload_picture);
                    operation = PICK_PHOTO;
                } else if (haveScanCodeSpace) {
                    ivMustOperation.setBackgroundResource(R.drawable.ic_sszq_common_small_scan_code);
                    operation = SCAN_CODE;
                } else {
                    ivMustOperation.setVisibility(View.GONE);
                    operation = 0;
                }
            }

        } else {
            tvUnOperationNumber.setVisibility(View.GONE);
            ivMustOperation.setVisibility(View.GONE);
        }

    }


    /**
     * Turns seconds into zero-padded HH:MM:SS. For example, 3725 gives 01:02:05, and hours above
     * 99 just take more digits.
     */
    protected String formatTime(int time) {
        String hh;
        if (time / 3600 > 9) {
            hh = time / 3600 + "";
        } else {
            hh = "0" + time / 3600;
        }
        String mm;
        if (time % 3600 / 60 > 9) {
            mm = time % 3600 / 60 + "";
        } else {
            mm = "0" + time % 3600 / 60;
        }
        String ss;
        if (time % 3600 % 60 > 9) {
            ss = time % 3600 % 60 + "";
        } else {
            ss = "0" + time % 3600 % 60;
        }
        return hh + ":" + mm + ":" + ss;
    }

    //获取合并后的录音文件,没有或不唯一时返回null
    private File getAudioFile() {
        List<File> fileList = RecordFileUtils
                .getMergeAmrFiles(rootPath);
        if (fileList != null &&
                fileList.size() == 1) {
            return fileList.get(0);
        } else {
            return null;
        }
    }

    /**
     * In preview or an unstarted redo, record and delete are disabled and play depends only on
     * whether a recording exists. Otherwise the record icon follows the recorder state. Without a
     * recording, play and delete are disabled and the duration resets. Delete is enabled only when
     * not playing, not recording and a file exists.
     */
    protected void changeRecordButtonStyle() {
        if (isPreview || (audioQuestion.getStatus().equals
                ("redo") && !audioQuestion.isStartRedo())) {
            btRecord.setBackgroundResource(R.drawable.bt_un_record);
            btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
            if (getAudioFile() != null) {
                btPlayRecord.setBackgroundResource(R.drawable.bt_play);
            } else {
                btPlayRecord.setBackgroundResource(R.drawable.bt_un_play);
            }
            return;
        }
        if (mediaRecorderController != null) {
            if (mediaRecorderController.getStatus() == MediaRecorderController.Status
                    .STATUS_START) {
                btRecord.setBackgroundResource(R.drawable.bt_pause_record);
            } else {
                btRecord.setBackgroundResource(R.drawable.bt_start_record);
            }
        } else {
            btRecord.setBackgroundResource(R.drawable.bt_un_record);
        }
        if (getAudioFile() == null) {
            btPlayRecord.setBackgroundResource(R.drawable.bt_un_play);
            btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
            audioDuration = 0;
        } else {
            if (isPlaying) {
                btPlayRecord.setBackgroundResource(R.drawable.bt_stop_play);
                btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
            } else {
                btPlayRecord.setBackgroundResource(R.drawable.bt_play);
                if (mediaRecorderController.getStatus() == MediaRecorderController.Status
                        .STATUS_START) {
                    btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
                } else {
                    if (getAudioFile() != null) {
                        btDeleteRecord.setBackgroundResource(R.drawable.bt_delete);
                    } else {
                        btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
                    }
                }
            }
        }
    }


    /**
     * Lets a caller tell whether its own description audio is the one now playing.
     */
    public boolean isMyPlayingAudio(String question_id) {
        if (playingAudioQuestionId == null) {
            return false;
        }
        return question_id.equals(playingAudioQuestionId);
    }

    //播放调研描述音频
    public boolean playOrStopDescriptionAudio(String url, String question_id) {
        // Refused while recording. Any current playback stops first. Calling again with the
        // playing question's id turns it off and returns false. Otherwise it streams url
        // asynchronously and returns true once preparation has started, and playback begins on
        // prepare only if an id is still set.
        if (mediaRecorderController != null && mediaRecorderController.getStatus() == MediaRecorderController.Status
                .STATUS_START) {
            return false;
        }
        if (mPlayer.isPlaying()) {
            stopPlay();
        }
        if (playingAudioQuestionId != null && playingAudioQuestionId.equals(question_id)) {
            playingAudioQuestionId = null;
            return false;
        } else {
            playingAudioQuestionId = question_id;
        }
        try {
            mPlayer.reset();
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(mp -> {
                if (playingAudioQuestionId != null || isPlaying) {
                    mPlayer.start();
                }
            });
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //停止播放录音:播放或从开始播放时
    private void stopPlay() {
        try {
            mPlayer.stop();  // both play paths reset and prepare again, so no prepare here
            isPlaying = false;//播放的标识符
            boolean isHaveAudioFile = false;
            if (getAudioFile() != null) {
                isHaveAudioFile = true;
                btPlayRecord.setBackgroundResource(R.drawable.bt_play);
            }
            // Record and delete stay usable only in a live answering session or a started redo.
            // Delete also needs an existing recording.
            if (!isPreview && (userActivity.getStatus().equals
                    ("answering") || (currentQuestion.getStatus().equals
                    ("redo") && currentQuestion.isStartRedo()))) {
                btRecord.setBackgroundResource(R.drawable.bt_start_record);
                if (isHaveAudioFile) {
                    btDeleteRecord.setBackgroundResource(R.drawable.bt_delete);
                } else {
                    btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
                }
            } else {
                btRecord.setBackgroundResource(R.drawable.bt_un_record);
                btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
            }
            tvRecordTip.setText(R.string.click_go_on_record);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    //录音实时时长显示
    private void changeTimer(boolean isStop) {
        // Stopping cancels the timer and hides the recording indicator. Starting ticks every 1000
        // ms after a 1000 ms delay, adding a second on the timer thread and posting to timeHandler
        // for the UI. For example, 65 ticks show 00:01:05.
        if (isStop) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                tvRecording.setVisibility(View.GONE);
            }
        } else {
            timer = new Timer();
            timer.schedule(new TimerTask() {//将Timer和TimerTask结合使用,在TimerTask中发送信息进行计数
                @Override
                public void run() {
                    audioDuration++;
                    timeHandler.sendEmptyMessage(1);
                }
            }, 1000, 1000);
        }
    }

    //修改录音的相关数据
    private void changeAudioInfo(boolean isSave) {
        // Saving marks the audio question answered with its duration and file name. It deletes any
        // earlier audio upload row for that question before saving a new waiting one, so each
        // audio question keeps a single row. Clearing removes the answer and the row for the
        // current file name. Both paths persist the question and post commit or unCommit for
        // onQuestionEvent.
        if (isSave) {
            audioQuestion.setAnswer(true);
            audioQuestion.setAudio_duration(audioDuration);
            audioQuestion.setAudio_answer(audioFileName);

            UploadFile uploadFile = new UploadFile();
            String fileDir = SSZQBaseApplication.BASE_SOUNDS +
                    "/" + activityId +
                    "/amr";
            uploadFile.setFile_dir(fileDir);
            uploadFile.setActivity_id(userActivity.getActivity_id());
            uploadFile.setQuestion_id(audioQuestion.getQuestion_id());
            uploadFile.setFile_key(audioFileName);
            uploadFile.setQuestion_type(audioQuestion.getType());
            uploadFile.setStatus("waiting");
            uploadFile.setType("audio");
            DataSupport.deleteAll(UploadFile.class, "activity_id=? and " +
                            "question_id = ? " +
                            "and type = ?",
                    userActivity.getActivity_id(), audioQuestion.getQuestion_id(), "audio");
            uploadFile.setQuestion_name(audioQuestion.getTitle());
            uploadFile.save();
        } else {
            audioQuestion.setAnswer(false);
            audioQuestion.setAudio_duration(0);
            audioQuestion.setAudio_answer("");
            DataSupport.deleteAll(UploadFile.class, "file_key = ?",
                    audioFileName);
            btPlayRecord.setBackgroundResource(R.drawable.bt_un_play);
            btRecord.setBackgroundResource(R.drawable.bt_start_record);
            btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
        }
        QuestionDBHelper.getInstance().updateAudioQuestion(activityId, audioQuestion);

        QuestionEvent questionEvent;
        if (isSave) {
            questionEvent = new QuestionEvent("commit");
        } else {
            questionEvent = new QuestionEvent("unCommit");
        }
        EventBus.getDefault().post(questionEvent);
    }

    //调用MediaPlayer播放录音
    private void startPlay(File audioFile) {
        // Plays the local recording with a synchronous prepare. A missing file is ignored, and a
        // prepare failure is only logged.
        if (audioFile != null && audioFile.exists()) {
            try {//异常需要捕捉
                FileInputStream fis = new FileInputStream(audioFile);
                mPlayer.reset();//准备进行音频操作
                mPlayer.setDataSource(fis.getFD());//输入流资源文件
                mPlayer.prepare();//准备完成
                mPlayer.start();//开始播放
                isPlaying = true;
                tvRecordTip.setText(R.string.playing);
                btPlayRecord.setBackgroundResource(R.drawable.bt_stop_play);
                if (!isPreview && (userActivity.getStatus().equals
                        ("answering") || (currentQuestion.getStatus().equals
                        ("redo") && currentQuestion.isStartRedo()))) {
                    btRecord.setBackgroundResource(R.drawable.bt_start_record);
                } else {
                    btRecord.setBackgroundResource(R.drawable.bt_un_record);
                }
                btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
                tvRecordTip.setText(R.string.playing);
                // Stops the recording timer so the clock does not keep counting during playback.
                changeTimer(true);
            } catch (IOException e) {
                Log.e("answer page", "startPlayVoice() prepare is failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells every registered description-audio listener that playback is over and clears the
     * playing id.
     */
    private void closeQuestionDescriptionAudio() {
        if (mediaPlayerListenerList != null) {
            for (MediaPlayerListener mediaPlayerListener : mediaPlayerListenerList) {
                mediaPlayerListener.complete();
            }
        }
        playingAudioQuestionId = null;
    }

    private void initMediaPlayer() {
        // Created once and shared by the user's own recording and the description audio. The
        // completion handler restores the play, record and delete buttons for the current mode and
        // notifies the listeners. The proximity sensor and audio manager are looked up here as
        // well.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                tvRecordTip.setText(R.string.click_record);
                if (getAudioFile() != null) {
                    btPlayRecord.setBackgroundResource(R.drawable.bt_play);
                } else {
                    btPlayRecord.setBackgroundResource(R.drawable.bt_un_play);
                }
                if (!isPreview && (userActivity.getStatus().equals
                        ("answering") || (currentQuestion.getStatus().equals
                        ("redo") && currentQuestion.isStartRedo()))) {
                    btRecord.setBackgroundResource(R.drawable.bt_start_record);
                    if (getAudioFile() != null) {
                        btDeleteRecord.setBackgroundResource(R.drawable.bt_delete);
                    } else {
                        btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
                    }
                } else {
                    btRecord.setBackgroundResource(R.drawable.bt_un_record);
                    btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
                }
                tvRecordTip.setText(R.string.click_go_on_record);
                closeQuestionDescriptionAudio();
            });

            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor
                    .TYPE_PROXIMITY);

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Registration order is kept. Adding the same listener twice makes it receive complete()
     * twice.
     */
    public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
        if (mediaPlayerListenerList == null) {
            mediaPlayerListenerList = new ArrayList<>();
        }
        mediaPlayerListenerList.add(mediaPlayerListener);
    }

    public void removeMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
        if (mediaPlayerListenerList == null) {
            return;
        }
        mediaPlayerListenerList.remove(mediaPlayerListener);
    }

    //判断音频是否存在,删除音频
    private void deleteRecord() {
        // Deletion is offered only when nothing is playing or recording and a recording exists.
        // With what == 2 it clears the answer and upload row, resets the clock and buttons, and
        // has the recorder delete its files.
        if (!isPlaying && mediaRecorderController.getStatus() != MediaRecorderController.Status
                .STATUS_START) {
            if (getAudioFile() != null) {
                SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null,
                        getString(R.string.delete_record), getString(R.string
                                .cancel), getString(R.string.confirm), false, true, new
                                Handler(msg -> {
                                    if (msg.what == 2) {
                                        audioQuestion.setAudio_answer("");
                                        audioQuestion.setAudio_duration(0);
                                        tvRecording.setVisibility(View.GONE);
                                        changeAudioInfo(false);
                                        tvRecordTip.setText(R.string.click_record);
                                        audioDuration = 0;
                                        btPlayRecord.setBackgroundResource(R.drawable.bt_un_play);
                                        btRecord.setBackgroundResource(R.drawable.bt_start_record);
                                        btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
                                        timeHandler.sendEmptyMessage(1);
                                        mediaRecorderController.deleteFiles();
                                    }
                                    return false;
                                }));
            }
        }
    }

    //录音功能的初始化
    private void initRecord() {
        // The record panel shows only for a required audio question. When recording is not
        // permitted, a dialog offers the system permission screen and the recorder is not set up.
        // Otherwise the recorder singleton is wired to the buttons and prepared for this
        // activity's folder.
        if (currentQuestion.getType().equals("audio") && currentQuestion.isNeedAnswer()) {
            rlRecord.setVisibility(View.VISIBLE);
        } else {
            rlRecord.setVisibility(View.GONE);
        }
        if (!PermissionUtil.isRecordCanUse()) {
            SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null,
                    getString(R.string.not_audio_permission), null, getString(R.string
                            .to_open), false, true, new Handler(msg -> {
                        if (msg.what == 2) {
                            // Tries device-vendor permission screens chosen by SystemUtil checks,
                            // ignoring launch failures. Any other device opens the standard app
                            // details settings for the current package.
                            if (SystemUtil.isMIUI()) {
                                Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                ComponentName componentName = new ComponentName(
                                        "com.miui.securitycenter",
                                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                i.setComponent(componentName);
                                i.putExtra("extra_pkgname", SSZQBaseApplication.currentPackage);
                                try {
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (SystemUtil.isFlyme()) {
                                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.putExtra("packageName", SSZQBaseApplication.currentPackage);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (SystemUtil.isEMUI()) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ComponentName comp = new ComponentName(
                                            "com.huawei.systemmanager",
                                            "com.huawei.permissionmanager.ui.SSZQMainActivity");
                                    intent.setComponent(comp);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Uri packageURI = Uri.parse("package:" + SSZQBaseApplication.currentPackage);
                                Intent intent = new Intent(Settings
                                        .ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                startActivity(intent);
                            }
                        }
                        return false;
                    }));
        } else {
            if (mediaRecorderController == null) {
                mediaRecorderController = MediaRecorderController.getInstance();
            }
            // Without an audio question there is nothing to wire, though the recorder singleton is
            // still fetched.
            if (audioQuestion == null) {
                return;
            }
            tvRecording.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View view) {
                    viewPager.setCurrentItem(audioIndex);
                }
            });
            btDeleteRecord.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View view) {
                    if (getAudioFile() == null) {
                        return;
                    }
                    deleteRecord();
                }
            });
            btRecord.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View view) {
                    startOrPauseRecord();
                }
            });
            // Tapping play while recording first pauses and saves, so the played file includes the
            // latest take. Any description audio is stopped so the two do not overlap.
            btPlayRecord.setOnClickListener(v -> {
                if (isPlaying) {//如果正在播放是停止音频
                    stopPlay();
                } else {//如果当前未播放语音
                    if (mediaRecorderController != null) {
                        if (mediaRecorderController.getStatus() == MediaRecorderController.Status
                                .STATUS_START) {
                            mediaRecorderController.pauseRecord();
                            changeAudioInfo(true);
                        }
                    }
                    if (!TextUtils.isEmpty(playingAudioQuestionId)) {
                        closeQuestionDescriptionAudio();
                        stopPlay();
                    }
                    File file = getAudioFile();
                    startPlay(file);
                }
            });
            audioDuration = audioQuestion.getAudio_duration();//初始化音频时长时从Question表获取的数据
            tvRecordTime.setText(formatTime(audioDuration));//根据录音时长变换录音计数器的实时时间
            // Audio lives in SOUNDS_DIR_FILE plus the activity id. Exactly one merged file there
            // means its name is reused; zero or several lead to a new name.
            rootPath = SSZQBaseApplication.SOUNDS_DIR_FILE +
                    userActivity.getActivity_id();
            if (RecordFileUtils.getMergeAmrFiles(rootPath).size() == 1) {
                File file = RecordFileUtils.getMergeAmrFiles(rootPath).get(0);
                audioFileName = file.getName();
            } else {
                audioFileName = "android_audio_" + System.currentTimeMillis() + "_" + userActivity
                        .getActivity_id() + ".amr";
            }
            // The recorder is a shared singleton, so it is created for this path only when it
            // reports STATUS_NO_READY.
            if (mediaRecorderController.getStatus() == MediaRecorderController.Status
                    .STATUS_NO_READY) {
                mediaRecorderController.createAudio(rootPath, audioFileName);
            }
            changeRecordButtonStyle();
        }
    }

    /**
     * Toggles recording. A pause saves the answer at once and stops the clock. A start first stops
     * any playback or description audio and sets up the recorder when it is not ready.
     */
    private void startOrPauseRecord() {
        if (mediaRecorderController.getStatus() == MediaRecorderController.Status
                .STATUS_START) {
            changeAudioInfo(true);
            mediaRecorderController.pauseRecord();
            changeTimer(true);
            if (tvRecording.getVisibility() != View.GONE) {
                tvRecording.setVisibility(View.GONE);
            }
            tvRecordTip.setText(R.string.record_pause);
            btPlayRecord.setBackgroundResource(R.drawable.bt_play);
            btRecord.setBackgroundResource(R.drawable.bt_start_record);
            btDeleteRecord.setBackgroundResource(R.drawable.bt_delete);
        } else {
            if (mPlayer.isPlaying()) {
                stopPlay();
            }
            if (!TextUtils.isEmpty(playingAudioQuestionId)) {
                closeQuestionDescriptionAudio();
                playingAudioQuestionId = null;
            }
            if (mediaRecorderController.getStatus() == MediaRecorderController.Status
                    .STATUS_NO_READY) {
                initRecord();
            }
            mediaRecorderController.startRecord();
            changeTimer(false);
            tvRecordTip.setText(R.string.recording);
            if (tvRecording.getVisibility() != View.VISIBLE) {
                tvRecording.setVisibility(View.VISIBLE);
            }
            btPlayRecord.setBackgroundResource(R.drawable.bt_play);
            btRecord.setBackgroundResource(R.drawable.bt_pause_record);
            btDeleteRecord.setBackgroundResource(R.drawable.bt_un_delete);
        }
    }

    /**
     * Built on the thread that constructs the activity, the main thread, so timer ticks update
     * both time labels safely.
     */
    private Handler timeHandler = new Handler(msg -> {
        tvRecording.setText(MessageFormat.format(
                "{0}{1}", getString(R.string.is_recoding_ing),
                formatTime(audioDuration)));
        tvRecordTime.setText(formatTime(audioDuration));
        return false;
    });

    /**
     * A find_poi task opens the new-store screen instead of grabbing. An offline activity is
     * grabbed through the API. Listed failure types offer a jump to the offline list, and a
     * can_not_grab_the_ua prompt goes there directly. Online activities go to grabSurveyUA.
     */
    protected void grabUA() {
        if ("find_poi".equals(userActivity.getTask_flag())) {
            Intent intent = RouteUtil.getRouteIntent("NewStorePositionActivity");
            intent.putExtra("activity_id", userActivity.getActivity_id());
            startActivity(intent);
            finish();
        } else {
            safePd.show();
            if
                    (userActivity.getType().equals("offline")) {
                SSZQUAApiImpl.getSSZQUApiImpl().grabUA(userActivity.getActivity_id(),
                        new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        userActivity = (UserActivity) errorInfo.object;
                        showDialogOfGrabSuccess(true);
                        changeHeaderCenterView();
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        if (errorInfo == null) return;  // no network: the observer shows a toast
                        if (errorInfo.getType().equals
                                ("activity_grabbed") || errorInfo
                                .getType().equals
                                        ("activity_timeout") ||
                                errorInfo.getType().equals
                                        ("task_limit_out") || errorInfo
                                .getType().equals
                                        ("task_deleted") || errorInfo
                                .getType().equals
                                        ("activity_paused")) {
                            SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_fail, null,
                                    getString(R.string.activity_grabbed), null,
                                    getString(R.string.go_on_grab), false, true, new
                                            Handler(new Handler.Callback() {
                                                @Override
                                                public boolean handleMessage(Message msg) {
                                                    if (msg.what == 2) {
                                                        toUnGrabUAListActivityWithOffLine();
                                                    }
                                                    return false;
                                                }
                                            }));
                        } else {
                            if (errorInfo.getPromptMsg(mContext)
                                    .equals(getString(R.string.can_not_grab_the_ua))) {
                                toUnGrabUAListActivityWithOffLine();
                            }
                        }
                    }
                });
            } else {
                grabSurveyUA();
            }
        }
    }


    /**
     * Called by grabUA for activities that are neither find_poi tasks nor offline.
     */
    protected abstract void grabSurveyUA();

    //播放描述音频监听
    public interface MediaPlayerListener {
        /**
         * Invoked from closeQuestionDescriptionAudio when shared playback completes, so
         * description-audio views can reset.
         */
        void complete();
    }
}
