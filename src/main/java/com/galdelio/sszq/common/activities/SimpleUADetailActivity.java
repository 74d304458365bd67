/*
 * Shows the detail of one user activity, identified by the "activity_id" intent extra: its styled
 * description, an optional voice explanation, the first PDF attachment and an optional video.
 * loadData reads the record from the local database on a worker thread and falls back to a network
 * request. Either path ends in initData, which fills the views and shows or hides each section.
 * The voice clip streams through one MediaPlayer that initMediaPlayer prepares and
 * startOrStopPlayVoice toggles, while the proximity sensor switches output between speaker and
 * earpiece. The PDF is downloaded into a per-task folder and opened in an external reader, and the
 * video is handed to PlayVideoActivity.
 */
package com.galdelio.sszq.common.activities;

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
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.DetectionUtil;
import com.galdelio.common.util.NumberUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.StringUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.DescriptionVideo;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.ResourceFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQAppApiImpl;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.OpenOtherAppUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;

public class SimpleUADetailActivity extends SSZQBaseActivity implements SensorEventListener {
    TextView tvBack, tvTitle;
    LinearLayout llAudioPlay;
    RelativeLayout rlAudioBg;
    SimpleDraweeView sdAudio;
    TextView tvAudioDuration;
    RelativeLayout rlPDFDownload;
    TextView tvFileName, tvFileSize;
    RelativeLayout rlPlayVideo;
    SimpleDraweeView sdVideo;
    TextView tvDuration;
    TextView tvStrategyMakeMoney;

    /**
     * Set by loadData, either on the worker thread or in the network callback. initData, the
     * download and the video clicks all read it, so they depend on loading having finished.
     */
    private UserActivity userActivity;
    private String activityId;
    private MediaPlayer mPlayer;
    private SensorManager mSensorManager; // 管理器
    private Sensor mSensor; // 传感器
    private AudioManager audioManager; // 音频管理器
    /**
     * The first attachment of type application/pdf that initData finds. It stays null when there
     * is none, and then a tap on the download row does nothing.
     */
    protected ResourceFile pdfFile;

    @Override
    public void initVariables() {
        // Shared by loading and downloading. Each flow shows it and dismisses it on its own
        // completion path.
        safePd = new SafeProgressDialog(this);
        activityId = getIntent().getStringExtra("activity_id");
        // 获取传感器管理器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // A device may lack a proximity sensor, so mSensor can stay null; onSensorChanged checks
        // for that before reading the range.
        if (mSensorManager != null) {
            // 获取距离传感器
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); // 设置传感器类型为距离传感器
        }
        // 设置声音模式:扬声器/听筒
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_simple_ua_detail);

        tvBack = findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.ua_detail);
        // 加入语音解释
        llAudioPlay = findViewById(R.id.llAudioPlay);
        rlAudioBg = findViewById(R.id.rlAudioBg);
        sdAudio = findViewById(R.id.sdAudio);
        tvAudioDuration = findViewById(R.id.tvAudioDuration);
        // 附件下载
        rlPDFDownload = findViewById(R.id.rlPDFDownload);
        rlPDFDownload.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (pdfFile == null) return;
                downloadFile(pdfFile);
            }
        });
        tvFileName = findViewById(R.id.tvFileName);
        tvFileSize = findViewById(R.id.tvFileSize);
        // 视频
        sdVideo = findViewById(R.id.sdVideo);
        tvDuration = findViewById(R.id.tvDuration);
        rlPlayVideo = findViewById(R.id.rlPlayVideo);
        rlPlayVideo.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // On Wi-Fi the video plays at once. Otherwise the user is asked first through a
                // prompt dialog.
                if (DetectionUtil.isWifiConnected(mContext)) {
                    toPlayVideo(FileUriUtil.getQiNiuFileUrl(userActivity.getDescription_video().getVideo_key()));
                } else {
                    SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, getString(R.string.connect_not_wifi), getString(R.string.cancel), getString(R.string.confirm), true, true, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Only message code 2 from the dialog starts playback; any other code
                            // closes the prompt without playing.
                            if (msg.what == 2) {
                                toPlayVideo(FileUriUtil.getQiNiuFileUrl(userActivity.getDescription_video().getVideo_key()));
                            }
                            return false;
                        }
                    }));
                }
            }
        });
        tvStrategyMakeMoney = findViewById(R.id.tvStrategyMakeMoney);
    }

    @Override
    public void loadData() {
        // Stays visible until initData dismisses it, whether the record comes from the database or
        // the network.
        safePd.show();
        // 加载用户活动详情
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                initData();
                return false;
            }
        });
        new Thread(() -> {
            // 先查本地数据库
            userActivity = UserActivityDBHelper.getInstance().getSimpleUserActivity(activityId);
            // 本地不存在，则从网络获取
            if (userActivity != null) {
                handler.sendEmptyMessage(0);
            } else {
                // On success the fetched record replaces the null field and the same empty message
                // is posted, so both paths reach initData the same way.
                SSZQUAApiImpl.getSSZQUApiImpl().getOrderTaskDetail(activityId, new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        userActivity = (UserActivity) errorInfo.object;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {

                    }
                });
            }
        }).start();
    }

    private void initData() {
        safePd.dismiss();
        // 设置行动内容
        SpannableStringBuilder builder = StringUtil.changeStrStyle(userActivity.getDescription(), "[[", "]]", Color.RED, ScreenUtil.sp2px(SimpleUADetailActivity.this, 18f), true, true);
        tvStrategyMakeMoney.setText(builder);
        // 加载语音
        if (userActivity.getDescription_audio() != null && !TextUtils.isEmpty(userActivity.getDescription_audio().getKey())) {
            llAudioPlay.setVisibility(View.VISIBLE);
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
        // 加载内容附件
        if (userActivity.getResource_files().size() > 0) {
            for (ResourceFile file : userActivity.getResource_files()) {
                if (file.getType().equals("application/pdf")) {
                    rlPDFDownload.setVisibility(View.VISIBLE);
                    tvFileName.setText(file.getName());
                    tvFileSize.setText(NumberUtil.FormatByteSize((long) file.getSize()));
                    rlPDFDownload.setVisibility(View.VISIBLE);
                    pdfFile = file;
                    break;
                }
            }
        } else {
            rlPDFDownload.setVisibility(View.GONE);
        }
        // 加载视频
        if (userActivity.getDescription_video() != null) {
            rlPlayVideo.setVisibility(View.VISIBLE);
            DescriptionVideo video = userActivity.getDescription_video();
            if (!TextUtils.isEmpty(video.getImage_key())) {
                Uri imageUri = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(video.getImage_key()));
                sdVideo.setImageURI(imageUri);
                tvDuration.setText(MessageFormat.format("{0}MB", NumberUtil.FormatByteSize(video.getFile_size(), 3)));
            }
        } else {
            rlPlayVideo.setVisibility(View.GONE);
        }
    }

    /**
     * 进入到Activity时就会调用该接口
     */
    @Override
    protected void onResume() {
        //添加Sensor事件监听器
        super.onResume();
        // 注册监听器
        if (mSensorManager != null) {
            // Paired with the unregister in onPause, so the sensor is only listened to while the
            // screen is in front.
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 从Activity退出时会调用该接口
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 停止播放音频
        if (mPlayer != null && mPlayer.isPlaying()) {
            // Pausing keeps the player prepared; seeking to 0 makes the next tap play from the
            // beginning.
            try {
                mPlayer.pause();
                mPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // 注销监听器
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // Undoes any communication mode that onSensorChanged set, so the earpiece routing does not
        // outlive this screen.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    //重写Activity生命周期方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消订阅
        EventBus.getDefault().unregister(this);
        // Stops and releases the native player, and clears the field so startOrStopPlayVoice
        // returns early afterwards.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void downloadFile(ResourceFile file) {
        String key = file.getKey();
        // 创建下载文件夹
        File downloadParent = new File(SSZQBaseApplication.DOWNLOAD_FILE + "/" + userActivity.getTask());
        // Stops here if the task value resolves outside the download root, for example through a
        // ".." segment.
        if (!isWithin(new File(SSZQBaseApplication.DOWNLOAD_FILE), downloadParent)) {
            return;
        }
        if (!downloadParent.exists()) {
            // 如果该文件不存在，先创建文件夹目录
            if (!downloadParent.mkdir()) {
                return;
            }
        }
        File pdfFile = new File(downloadParent.getAbsolutePath() + "/" + file.getName());
        // The attachment name gets the same containment check against the task folder.
        if (!isWithin(downloadParent, pdfFile)) {
            return;
        }
        // A file that is already present under its final name is opened without downloading it
        // again.
        if (pdfFile.exists()) {
            // 打开文件
            if (file.getType().equals("application/pdf")) {
                OpenOtherAppUtil.openPDFReaderApp(mContext, pdfFile, file.getName());
            }
        } else {
            // The download goes to a "downloading_" name first, so the final name exists only for
            // a completed file and the exists() check above never opens a partial one.
            File downloading = new File(downloadParent.getAbsolutePath() + "/" + "downloading_" + file.getName());
            if (!isWithin(downloadParent, downloading)) {
                return;
            }
            safePd.show();
            SSZQAppApiImpl.getAppApiImpl().downloadFile(FileUriUtil.getQiNiuFileUrl(key), downloading, new Observer() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {
                    safePd.dismiss();
                    // If the rename fails, nothing is opened and the temporary file stays where it
                    // is.
                    boolean isRename = downloading.renameTo(pdfFile);
                    if (isRename) {
                        OpenOtherAppUtil.openPDFReaderApp(mContext, pdfFile, file.getName());
                    }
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
    }

    /**
     * Compares canonical paths, with "." and ".." resolved. For example, base /d with target /d/t
     * gives true; /d itself is true; /dx is false, because the prefix test includes the separator.
     * Any IOException gives false.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void toPlayVideo(String url) {
        Intent intent = new Intent(this, PlayVideoActivity.class);
        // The Qiniu file URL is passed as the url query parameter of the server's video endpoint.
        intent.putExtra("url", SSZQNetWork.getBaseUrl() + "video?url=" + url);
        startActivity(intent);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mSensor == null) return;
        float value = event.values[0];
        // A reading equal to the sensor's maximum range is taken as "far"; any smaller reading
        // counts as near.
        if (value == mSensor.getMaximumRange()) {
            // 远离时使用扬声器播放
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            // 靠近时使用听筒播放
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void initMediaPlayer() {
        // Taps are blocked until the asynchronous prepare finishes. The prepared listener below
        // re-enables the row.
        llAudioPlay.setEnabled(false);
        //创建MediaPlayer对象
        if (mPlayer == null) mPlayer = new MediaPlayer();
        try {
            //重置多媒体
            mPlayer.reset();
            //为多媒体对象设置播放音频的数据源
            mPlayer.setDataSource(FileUriUtil.getQiNiuFileUrl(userActivity.getDescription_audio().getKey()));
            //把多媒体设置为异步准备模式,准备过程有好事,使用异步比较合适
            mPlayer.prepareAsync();
            //设置多媒体播放的监听事件
            mPlayer.setOnPreparedListener(mp -> llAudioPlay.setEnabled(true));

            int duration = userActivity.getDescription_audio().getDuration();
            String time = "";
            // The duration is in seconds and is split only above 60. For example, 75 gives minute
            // 1 and second 15, so "1'15''", while exactly 60 shows as "60''".
            if (duration > 60) {
                int minute = duration / 60;
                int second = (int) (duration - minute * 60);
                time = minute + "'" + second + "''";
            } else {
                time = (duration) + "''";
            }
            tvAudioDuration.setText(time);
            Uri imageUri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_play_audio);// 加载图片
            sdAudio.setImageURI(imageUri);
        } catch (IOException e) {
            Log.e("ua detail", "startOrStopPlayVoice() prepare is failed");
            e.printStackTrace();
        }
    }

    private void startOrStopPlayVoice() {
        if (mPlayer == null) return;
        try {
            // 播放
            if (!mPlayer.isPlaying()) {
                // 语音播放结束后
                mPlayer.setOnCompletionListener(mediaPlayer -> {
                    Uri imageUri1 = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_play_audio);// 加载图片
                    sdAudio.setImageURI(imageUri1);
                });
                // 播放音频
                mPlayer.start();
                Uri imageUri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.mipmap.ic_playing_audio);// 加载图片
                // The playing icon is an animation, so it needs a controller with auto-play; a
                // plain setImageURI would show it still.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true) // 设置自动循环播放GIF动画
                        .setUri(imageUri)   // 此处的Uri的格式是res://这里改成包名
                        .build();
                sdAudio.setController(controller);
            } else { // 暂停
                // Pausing and rewinding to 0 acts as a stop while keeping the player prepared for
                // the next tap.
                mPlayer.pause();
                mPlayer.seekTo(0);
                Uri imageUri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_play_audio);// 加载图片
                sdAudio.setImageURI(imageUri);
            }
        } catch (IllegalStateException e) {
            Log.e("ua detail", "startOrStopPlayVoice() prepare is failed");
            e.printStackTrace();
        }
    }
}
