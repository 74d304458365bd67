/*
 * Captures photos through a CameraView, writes each one into a directory, optionally compresses,
 * rotates and stamps text onto it, records it in the local database, and hands the list of photo
 * keys back to the calling screen. initVariables reads intent extras and preferences first.
 * initViews then asks for permissions and builds the normal shooting layout. A long press swaps
 * between that layout and a second layout with its own CameraView, and only one of mCamera1 and
 * mCamera2 is kept at a time. Every shutter control checks the same photo limit and the
 * isCreatingPicture flag, then ends in mCallback.onPictureTaken, which does the file and database
 * work on one background thread. returnData finishes the screen and, outside price-row mode,
 * returns fileKeyList as the result.
 */
package com.galdelio.sszq.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ImageUtil;
import com.galdelio.common.util.PermissionUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.PriceRowDBHelper;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.CrashHandler;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.CameraView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The screen has two shooting layouts: the normal one with zoom, flash and compress controls, and
 * a second one that keeps the status bar visible. The callback, the photo limit and the key list
 * are shared by both.
 */
public class CustomCameraActivity extends SSZQBaseActivity {

    /**
     * The four constants are intent extra keys. The caller sets them, and FILE_KEY_LIST is also
     * the key of the returned result.
     */
    public static final String IS_CREATE_PRICE_ROW = "is_create_price_row";
    public static final String MOST_TAKE_PHOTO_NUMBER = "most_take_photo_number";
    public static final String FILE_KEY_LIST = "file_key_list";
    public static final String IS_UN_NEED_CREATE_UPLOAD_FILE = "isUnNeedCreateUploadFile";
    /**
     * Created lazily by getBackgroundHandler and quit in onDestroy.
     */
    private Handler mBackgroundHandler;
    private String fileDir;
    private String activityId;
    private String questionId;
    private String questionType;
    private String questionTitle;
    /**
     * Target size handed to ImageUtil.comp and saveCompressBitmap. It falls back to 150 when the
     * extra is missing or 0.
     */
    private int photoMaxSize;
    private boolean isCreatePriceRow;
    /**
     * Read only outside price-row mode, with a default of 1. In price-row mode it stays 0, but
     * every limit check is skipped there.
     */
    private int mostTakePhotoNumber;
    /**
     * Starts with the keys the caller passed in, so earlier photos count toward
     * mostTakePhotoNumber, and it is returned whole by returnData.
     */
    private ArrayList<String> fileKeyList = new ArrayList<>();
    private boolean isOnFlash;
    private boolean isUnNeedCreateUploadFile;
    private Question question;
    private SmartQuestion smartQuestion;
    private UserActivity ua;
    private String userId;
    private User user;


    /**
     * True selects a 1280x960 picture size and the compress path. False selects 2560x1920. The
     * checkbox shows the inverse, and the value is saved under "isUseOriginalImage" in onDestroy.
     */
    private boolean isCompress;
    /**
     * 正在压缩中，不允许返回
     */
    private boolean isCompressing;
    /**
     * System brightness captured at start. It is restored when the mask is swiped away.
     */
    private int currentLight;
    /**
     * Cleared by the first onPause, so onResume restarts the active camera only after the screen
     * has been paused once. initViews does the first start itself.
     */
    private boolean isFirstEntrance = true;
    CameraView mCamera1;
    CameraView mCamera2;
    RelativeLayout rlParent;
    RelativeLayout rlTakePhoto;
    ImageView ivSwitchCamera;
    ImageView ivFlash;
    SeekBar seekBar;
    ImageView icPlus;
    ImageView icMinus;
    ImageView ivBack;
    ImageView ivDisguise;
    TextView tvOut;
    ImageView ivMask;
    RelativeLayout rlTips;
    LinearLayout llBottom;
    CheckBox cbCompress;
    /**
     * Written on the background thread and read on the UI thread, hence volatile. While true,
     * every shutter control ignores input.
     */
    private volatile boolean isCreatingPicture;
    /**
     * y1 and y2 hold the start and end heights of a drag on the camera or the mask. They are reset
     * to 0 after each release.
     */
    private float y1 = 0;
    private float y2 = 0;
    /**
     * Set when the user is sent to system settings. The next onResume then runs the permission
     * check again, and onPause skips stopping a camera.
     */
    private boolean needCheckAgain;

    @Override
    public void initVariables() {
        currentLight = getSystemBrightness();
        // With no "file_dir" extra, photos go to the application's base picture directory.
        fileDir = getIntent().getStringExtra("file_dir");
        if (fileDir == null) {
            fileDir = SSZQBaseApplication.BASE_PICS;
        }
        File f = new File(fileDir);
        if (!f.exists()) {
            boolean mkdirs = f.mkdirs();
            // finish only schedules the close, so the rest of this method still runs when the
            // directory cannot be created.
            if (!mkdirs) {
                finish();
            }
        }
        activityId = getIntent().getStringExtra("activity_id");
        // A photo that belongs to no activity (a claimed store's front) has no activity id.
        ua = activityId == null ? null : DataSupport.where("activity_id = ?", activityId).findFirst(UserActivity.class, true);
        questionId = getIntent().getStringExtra("question_id");
        questionType = getIntent().getStringExtra("question_type");
        questionTitle = getIntent().getStringExtra("question_title");
        // Example: an intent with photo_size 0 or none at all ends with photoMaxSize 150.
        photoMaxSize = getIntent().getIntExtra("photo_size", 150);
        if (photoMaxSize == 0) {
            photoMaxSize = 150;
        }

        // 是否是填写信息的拍照
        isCreatePriceRow = getIntent().getBooleanExtra(IS_CREATE_PRICE_ROW, false);
        // In price-row mode each photo becomes its own price row, so no limit or caller key list
        // is loaded.
        if (!isCreatePriceRow) {
            mostTakePhotoNumber = getIntent().getIntExtra(MOST_TAKE_PHOTO_NUMBER, 1);
            List<String> list = getIntent().getStringArrayListExtra(FILE_KEY_LIST);
            if (list != null) {
                fileKeyList.addAll(list);
            }
        }

        // Two differently named extras select the record type. "questionPrimaryKey" loads a
        // Question, and only when it is absent is "question_primary_key" used for a SmartQuestion.
        // At most one of the two fields is set.
        long questionPrimaryKey = getIntent().getLongExtra("questionPrimaryKey", -1);
        if (questionPrimaryKey != -1) {
            question = DataSupport.find(Question.class, questionPrimaryKey, true);
        } else {
            long smartQuestionPrimaryKey = getIntent().getLongExtra("question_primary_key", -1);
            if (smartQuestionPrimaryKey != -1) {
                smartQuestion = DataSupport.find(SmartQuestion.class, smartQuestionPrimaryKey, true);
            }
        }
        // For this package with the is_cw_group preference, compression is forced on and the
        // checkbox is hidden later. Otherwise the last saved choice is used, defaulting to
        // compressed.
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu") && SharedPreferencesUtil.getBoolean("is_cw_group", false)) {
            isCompress = true;
        } else {
            isCompress = SharedPreferencesUtil.getBoolean("isUseOriginalImage", true);
        }
        isOnFlash = SharedPreferencesUtil.getBoolean("isOpenFlash", false);
        isUnNeedCreateUploadFile = getIntent().getBooleanExtra(IS_UN_NEED_CREATE_UPLOAD_FILE, false);
        // The user id becomes part of every photo name, with "no_user_id" when no user is stored.
        userId = SSZQBaseApplication.getUser_2() != null ? SSZQBaseApplication.getUser_2().getUser_id() : "no_user_id";
        user = SSZQBaseApplication.getUser_2();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The camera is not started here. checkPermissions starts it through normalCameraMode only
        // once access is granted.
        setContentView(R.layout.act_custom_camera);
        rlParent = findViewById(R.id.rlParent);
        checkPermissions();
        startLocationService();
    }

    private void checkPermissions() {
        // On API 23 and above, RxPermissions asks for camera and storage together, and the boolean
        // is true only when both are granted. Older versions probe the camera through
        // PermissionUtil instead.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // 获取权限
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                        if (!aBoolean) {
                            showPermissionDialog();
                        } else {
                            normalCameraMode(true);
                        }
                    }
            );
        } else {
            if (!PermissionUtil.isCameraCanUse()) {
                showPermissionDialog();
            } else {
                normalCameraMode(true);
            }
        }
    }

    private void showPermissionDialog() {
        // When the dialog's handler receives what 2, it sets needCheckAgain and opens this app's
        // system settings page, so onResume asks again when the user comes back.
        SSZQDialogView.showPromptDialog(
                CustomCameraActivity.this,
                R.drawable.bg_prompt,
                null,
                getString(R.string.not_camera_permission),
                null,
                getString(R.string.to_open),
                false,
                true,
                new Handler(msg -> {
                    if (msg.what == 2) {
                        needCheckAgain = true;
                        Uri packageURI = Uri.parse("package:" + SSZQBaseApplication.currentPackage);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    }
                    return false;
                }));
    }

    /**
     * 换到正常的拍照方式
     */
    @SuppressLint("ClickableViewAccessibility")
    private void normalCameraMode(boolean isInit) {
        // The normal mode hides the status and navigation bars.
        changeWindowStatusBar(true);
        // When coming back from the second layout, its camera is stopped and dropped, and the
        // container is emptied before normal_camera is inflated. With isInit true, the views
        // already in act_custom_camera are used instead.
        if (mCamera2 != null) {
            mCamera2.stop();
            mCamera2 = null;
            rlParent.removeAllViews();
        }
        if (!isInit) {
            View view = getLayoutInflater().inflate(R.layout.normal_camera, null);
            rlParent.addView(view, -1, -1);
        }
        tvOut = findViewById(R.id.tvOut);
        tvOut.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                returnData();
            }
        });
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                returnData();
            }
        });
        llBottom = findViewById(R.id.llBottom);
        rlTakePhoto = findViewById(R.id.rlTakePhoto);
        // Shutter button. Its click is ignored while a capture is still being handled.
        rlTakePhoto.setOnClickListener(v -> {
            if (mCamera1 == null || isCreatingPicture) {
                return;
            }
            // The same limit check guards every shutter control. isCreatingPicture blocks a second
            // capture until the current picture's key is added.
            if (!isCreatePriceRow && fileKeyList.size() >= mostTakePhotoNumber) {
                isCreatingPicture = false;
                showToast(getString(R.string.commit_take_photos));
                return;
            }
            isCreatingPicture = true;
            mCamera1.takePicture();
        });
        mCamera1 = findViewById(R.id.mCamera);
        if (mCamera1 != null) {
            mCamera1.addCallback(mCallback);
            // Dragging down from y1 stretches ivMask to the drag distance. On release, a height
            // over 200 px fills the screen (-1 is MATCH_PARENT), drops brightness to the minimum
            // and turns autofocus off. A shorter drag collapses the mask and turns autofocus back
            // on. Example: down at y=100, move to 450 gives height 350, which is above 200, so the
            // mask covers the screen. Returning false leaves the event to the long-click listener.
            mCamera1.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float lastY = event.getY();
                        ViewGroup.LayoutParams params = ivMask.getLayoutParams();
                        params.height = (int) (lastY - y1);
                        ivMask.setLayoutParams(params);
                        ivMask.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        y2 = event.getY();
                        ViewGroup.LayoutParams params2 = ivMask.getLayoutParams();
                        if (params2.height > 200) {
                            params2.height = -1;
                            changeAppBrightness(0);
                            mCamera1.setAutoFocus(false);
                        } else {
                            params2.height = 0;
                            if (!mCamera1.getAutoFocus()) {
                                mCamera1.setAutoFocus(true);
                            }
                        }
                        y1 = 0;
                        y2 = 0;
                        ivMask.setLayoutParams(params2);
                        break;
                }
                return false;
            });
            mCamera1.setLongClickable(true);
            // A long press switches to the second layout.
            mCamera1.setOnLongClickListener(v -> {
                disguiseCameraMode();
                return true;
            });
        }
        cbCompress = findViewById(R.id.cbCompress);
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu") && SharedPreferencesUtil.getBoolean("is_cw_group", false)) {
            cbCompress.setVisibility(View.INVISIBLE);
        }
        // Checked means original size. The listener changes the picture size of whichever camera
        // is open; a closed camera picks up isCompress in onCameraOpened instead.
        cbCompress.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isCompress = !isChecked;
            if (mCamera1 != null && mCamera1.isCameraOpened()) {
                if (isCompress) {
                    mCamera1.setPictureSize(1280, 960);
                } else {
                    mCamera1.setPictureSize(2560, 1920);
                }
            } else if (mCamera2 != null && mCamera2.isCameraOpened()) {
                if (isCompress) {
                    mCamera2.setPictureSize(1280, 960);
                } else {
                    mCamera2.setPictureSize(2560, 1920);
                }
            }
        });
        // Called after the listener is set, so it also runs the listener once with the saved
        // choice.
        cbCompress.setChecked(!isCompress);

        ivMask = findViewById(R.id.ivMask);
        // While the mask covers the screen, tapping it takes a photo under the same limit and busy
        // checks as the shutter button.
        ivMask.setOnClickListener(v -> {
            if (mCamera1 == null || isCreatingPicture) {
                return;
            }
            if (!isCreatePriceRow && fileKeyList.size() >= mostTakePhotoNumber) {
                isCreatingPicture = false;
                showToast(getString(R.string.commit_take_photos));
                return;
            }
            isCreatingPicture = true;
            mCamera1.takePicture();
        });
        // Dragging upward on the full mask shrinks it from the display height by the distance
        // moved. On release, an upward travel of more than 300 px removes the mask and restores
        // the saved brightness; a shorter one returns it to full screen. Example: y1=800 and
        // y2=400 give 400, which is above 300, so the mask is removed. A tap where y1 equals y2
        // returns false, so the click listener takes the photo.
        ivMask.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float lastY = event.getY();
                if (lastY < y1) {
                    ViewGroup.LayoutParams params = ivMask.getLayoutParams();
                    params.height = (int) (ScreenUtil.getDisplayHeight(this) - (y1 - lastY));
                    ivMask.setLayoutParams(params);
                    ivMask.invalidate();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                y1 = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                y2 = event.getY();
                ViewGroup.LayoutParams params = ivMask.getLayoutParams();
                if (y1 != y2) {
                    if (y1 - y2 > 300) {
                        params.height = 0;
                        changeAppBrightness(currentLight);
                    } else {
                        params.height = -1;
                    }
                    ivMask.setLayoutParams(params);
                    ivMask.invalidate();
                    y1 = 0;
                    y2 = 0;
                    return true;
                }
                y1 = 0;
                y2 = 0;
            }
            return false;
        });

        rlTips = findViewById(R.id.rlTips);

        seekBar = findViewById(R.id.seekBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.ic_seek_bar_thumb));
        } else {
            seekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.ic_seek_bar_thumb_solid));
        }

        // The camera receives progress + 1. The bar's maximum is set from getMaxZoom in
        // onCameraOpened.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mCamera1 != null) {
                    mCamera1.setZoom(progress + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ivSwitchCamera = findViewById(R.id.ivSwitchCamera);
        // Toggles between facing 1 and 0 and ignores any other value by mapping it to 1.
        ivSwitchCamera.setOnClickListener(v -> {
            if (mCamera1 == null) {
                return;
            }
            int facing = mCamera1.getFacing();
            // 1 为前置摄像头，0 为后置摄像头
            mCamera1.setFacing(facing == 1 ? 0 : 1);
        });

        icPlus = findViewById(R.id.icPlus);
        // The plus and minus icons step the bar by one within 0..max, and that triggers
        // onProgressChanged.
        icPlus.setOnClickListener(v -> {
            if (seekBar.getProgress() < seekBar.getMax()) {
                seekBar.setProgress(seekBar.getProgress() + 1);
            }
        });

        icMinus = findViewById(R.id.icMinus);
        icMinus.setOnClickListener(v -> {
            if (seekBar.getProgress() > 0) {
                seekBar.setProgress(seekBar.getProgress() - 1);
            }
        });
        ivFlash = findViewById(R.id.ivFlash);
        if (isOnFlash) {
            ivFlash.setImageResource(R.drawable.ic_flash_on);
        } else {
            ivFlash.setImageResource(R.drawable.ic_flash_off);
        }
        // The flash mode passed is 1 when on and 0 when off. Its starting value is the saved
        // preference, which is written back in onDestroy.
        mCamera1.setFlash(isOnFlash == true ? 1 : 0);
        ivFlash.setOnClickListener(v -> {
            isOnFlash = !isOnFlash;
            if (isOnFlash) {
                ivFlash.setImageResource(R.drawable.ic_flash_on);
            } else {
                ivFlash.setImageResource(R.drawable.ic_flash_off);
            }
            mCamera1.setFlash(isOnFlash == true ? 1 : 0);
        });
        if (mCamera1 != null) {
            // Started last, after the callback and every listener are in place.
            mCamera1.start();
        }
    }

    /**
     * 换到伪装的的拍照
     */
    private void disguiseCameraMode() {
        // The second layout keeps the status bar shown and releases the normal camera before
        // inflating disguise_camera.
        changeWindowStatusBar(false);
        if (mCamera1 != null) {
            mCamera1.stop();
            mCamera1 = null;
            rlParent.removeAllViews();
        }
        View view = getLayoutInflater().inflate(R.layout.disguise_camera, null);
        rlParent.addView(view, -1, -1);
        ivDisguise = findViewById(R.id.ivDisguise);
        // In this layout, both ivDisguise and the camera view itself act as shutters, using the
        // same limit and busy checks.
        ivDisguise.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (mCamera2 == null || isCreatingPicture) {
                    return;
                }
                if (!isCreatePriceRow && fileKeyList.size() >= mostTakePhotoNumber) {
                    isCreatingPicture = false;
                    showToast(getString(R.string.commit_take_photos));
                    return;
                }
                isCreatingPicture = true;
                mCamera2.takePicture();
            }
        });

        mCamera2 = findViewById(R.id.mCamera2);
        if (mCamera2 != null) {
            mCamera2.addCallback(mCallback);
            mCamera2.setLongClickable(true);
            // A long press returns to the normal layout, which inflates normal_camera again.
            mCamera2.setOnLongClickListener(v -> {
                normalCameraMode(false);
                return true;
            });
            mCamera2.setOnClickListener(v -> {
                if (mCamera2 == null || isCreatingPicture) {
                    return;
                }
                if (!isCreatePriceRow && fileKeyList.size() >= mostTakePhotoNumber) {
                    isCreatingPicture = false;
                    showToast(getString(R.string.commit_take_photos));
                    return;
                }
                isCreatingPicture = true;
                mCamera2.takePicture();
            });
        }
        if (mCamera2 != null) {
            mCamera2.start();
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a visit to settings, the permission check runs again and, if access was granted,
        // rebuilds and starts the normal camera, so no plain restart is needed.
        if (needCheckAgain) {
            needCheckAgain = false;
            checkPermissions();
            return;
        }
        // The isFirstEntrance check leaves the first start to initViews; later resumes restart
        // whichever camera is active.
        if (!isFirstEntrance) {
            if (mCamera1 != null) {
                mCamera1.start();
            } else if (mCamera2 != null) {
                mCamera2.start();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // When leaving for settings, no camera has been started yet, so nothing is stopped and
        // isFirstEntrance is left as it is.
        if (needCheckAgain) {
            return;
        }
        if (mCamera1 != null) {
            mCamera1.stop();
        } else if (mCamera2 != null) {
            mCamera2.stop();
        }
        isFirstEntrance = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the compress and flash choices for the next session.
        SharedPreferencesUtil.save("isUseOriginalImage", isCompress);
        SharedPreferencesUtil.save("isOpenFlash", isOnFlash);
        // quitSafely, on API 18 and above, still handles messages that are already due, so a photo
        // being written can finish. quit drops pending messages.
        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
        if (mCamera1 != null) {
            mCamera1 = null;
        } else if (mCamera2 != null) {
            mCamera2 = null;
        }
    }

    /**
     * One callback serves both camera views, so photos from either layout follow the same save
     * path.
     */
    private CameraView.Callback mCallback
            = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            super.onCameraOpened(cameraView);
            // The preview is fixed at 4:3. The picture size matches the current compress choice,
            // so a camera opened after the checkbox changed still gets the right size.
            cameraView.setAspectRatio(AspectRatio.of(1280, 960));
            if (isCompress) {
                cameraView.setPictureSize(1280, 960);
            } else {
                cameraView.setPictureSize(2560, 1920);
            }
            cameraView.setAutoFocus(true);
            // Only the normal layout has a zoom bar.
            if (mCamera1 != null) {
                seekBar.setMax((int) mCamera1.getMaxZoom());
            }
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            super.onCameraClosed(cameraView);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // Too little free space stops the camera and shows an error before any work is queued.
            if (SystemUtil.getSDFreeSize() < 5) {
                showErrorAndStopCamera(getString(R.string.sd_space_is_full));
                return;
            }
            SystemUtil.vibrate(mContext, 50);
            // The whole save runs on the single background thread, so photos are handled one at a
            // time in capture order.
            getBackgroundHandler().post(() -> {
                String photoName = "android_img_" + userId + "_" + System.currentTimeMillis();
                // The key is added before the file exists so the count check in the shutter
                // handlers sees it at once. The compress-failure, database-failure and
                // write-failure branches remove it again.
                fileKeyList.add(photoName);
                // Cleared as soon as the key is counted, so the next capture is allowed while this
                // file is still being written.
                isCreatingPicture = false;
                // The file name is the key itself, with no extension.
                File file = new File(fileDir + "/" + photoName);
                OutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                    os.write(data);
                    os.close();
                    boolean isSave;
                    int degree;
                    // The rotation is read from the written file.
                    degree = ImageUtil.readPictureDegree(file.getAbsolutePath());
                    // 前置摄像头(facing 为 1)且使用 Camera1 时修正照片角度
                    if (mCamera1 != null && mCamera1.getFacing() == 1 && mCamera1.isUseCamera1) {
                        // For a front camera on the Camera1 path, 0 becomes 180 and 90 becomes
                        // 270. Other values are left unchanged.
                        if (degree == 0) {
                            degree = 180;
                        } else if (degree == 90) {
                            degree = 270;
                        }
                    }
                    if (isCompress) {
                        // 压缩图片
                        isSave = compress(photoName, degree);
                    } else {
                        // The original-size path rewrites the file only when a rotation is needed.
                        // It decodes the full image, rotates it and, for that package and group,
                        // draws the literal strings passed here. An unrotated photo keeps the
                        // camera bytes as they are.
                        if (degree != 0) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            Bitmap bitmap = ImageUtil.rotateBitmapByDegree(bmp, degree);
                            if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu") && SharedPreferencesUtil.getBoolean("is_cw_group", false)) {
                                bitmap = drawTextToLeftBottom(CustomCameraActivity.this, bitmap, "2018", "示例门店", "示例地址", "tester", 12, Color.WHITE, 2, 2);
                            }
                            ImageUtil.savePhotoToSD(bitmap, file);
                        }
                        isSave = true;
                    }
                    if (!isSave) {
                        // 图片压缩失败
                        showErrorAndStopCamera("文件压缩失败，请退出页面后再次尝试");
                        fileKeyList.remove(photoName);
                    } else {
                        // 先保存到数据库,记录关联信息
                        if (isUnNeedCreateUploadFile || createQuestionFile(photoName)) {
                            // 填写信息的拍照
                            if (isCreatePriceRow) {
                                createPriceRow(photoName);
                            } else {
                                // 拍照后的关联对象
                                if (question != null || smartQuestion != null) {
                                    TakePhotoObject object = new TakePhotoObject();
                                    object.setKey(photoName);
                                    object.setServerActivityId(activityId);
                                    object.setServerQuestionId(questionId);
                                    object.setTime(System.currentTimeMillis());
                                    if (question != null) {
                                        question.getTake_photo_objects().add(object);
                                        question.getTake_photos().add(photoName);
                                        question.save();
                                    } else {
                                        smartQuestion.getTake_photo_objects().add(object);
                                        smartQuestion.save();
                                    }
                                    object.save();
                                }
                                // Reaching the limit exactly ends the screen with the result.
                                // Example: a limit of 3 with 2 keys passed in finishes after one
                                // new photo.
                                if (fileKeyList.size() == mostTakePhotoNumber) {
                                    returnData();
                                }
                            }
                        } else {
                            showErrorAndStopCamera("文件保存失败，请退出页面后再次尝试");
                            fileKeyList.remove(photoName);
                        }
                    }
                } catch (IOException e) {
                    fileKeyList.remove(photoName);
                    showErrorAndStopCamera("文件保存失败，请退出页面后再次尝试");
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            showErrorAndStopCamera("系统异常，请退出页面后再次尝试");
                            CrashReport.postCatchedException(e);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onCameraOpenFailed(Exception e) {
            super.onCameraOpenFailed(e);
            CrashHandler.postCatchedException(e.getMessage());
            showToast("相机启动失败，请退出页面再次尝试");
        }
    };

    /**
     * Creates one HandlerThread on first use and reuses its handler for every later photo.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    private boolean compress(String photoName, int degree) {
        // isCompressing makes returnData refuse to leave until this method ends, on both the
        // failure and success paths.
        isCompressing = true;
        File tmpFile = new File(fileDir + "/" + photoName);
        // ImageUtil.comp decodes the file toward photoMaxSize. A null result means failure, and
        // the caller then removes the key.
        Bitmap bitmap = ImageUtil.comp(tmpFile.getAbsolutePath(), photoMaxSize);
        if (bitmap == null) {
            isCompressing = false;
            return false;
        }
        // For this package, the shot time, store name, last saved address and user nickname are
        // drawn onto the image.
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu")) {
            String shotTime = TimeUtil.TimeMillisToTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
            // "location_info" holds JSON parsed with the network Gson into LocationInfo. When
            // absent, the address stays at its default text.
            String str = SharedPreferencesUtil.getString("location_info", null);
            String address = "未解析到位置";
            if (str != null) {
                LocationInfo locationInfo = SSZQNetWork.getGson().fromJson(str, LocationInfo.class);
                address = locationInfo.address;
            }

            // Online activities and photos of no activity have no store.
            String poiName = ua != null && ua.getPoi() != null ? ua.getPoi().getName() : "";
            bitmap = drawTextToLeftBottom(this, bitmap, shotTime, "门店:" + poiName, address, user != null ? user.getNickname() : "", 12, Color.WHITE, 2, 2);
        }
        int quality = 100;
        // The file is overwritten with quality 100, the size limit and the rotation found earlier.
        // The bitmap is recycled only after that save.
        boolean isSave = ImageUtil.saveCompressBitmap(bitmap, tmpFile.getAbsolutePath(), quality, photoMaxSize, degree);
        bitmap.recycle();
        isCompressing = false;
        return isSave;
    }

    private void createPriceRow(String photoName) {
        // The helper builds the row from the photo key. A null row leaves nothing to update.
        PriceRow priceRow = PriceRowDBHelper.getInstance().createPriceRowByFileKey(photoName, activityId, questionId);
        if (priceRow == null) {
            return;
        }
        // checkAnswer's message becomes the row's descriptor; an empty result stores "" so no
        // stale text remains.
        String str = PriceRowDBHelper.getInstance().checkAnswer(this, priceRow.getCells());
        if (!TextUtils.isEmpty(str)) {
            priceRow.setDescriptor(str);
        } else {
            priceRow.setDescriptor("");
        }
        PriceRowDBHelper.getInstance().updatePriceRow(activityId, questionId, priceRow);
    }

    /**
     * Records a pending upload: status "waiting", type "picture", with the directory, activity and
     * question details. A save failure is reported through CrashHandler, and the result tells
     * onPictureTaken whether to keep the key.
     */
    private boolean createQuestionFile(String fileKey) {
        if (TextUtils.isEmpty(fileKey)) {
            return false;
        }
        UploadFile uploadFile = new UploadFile();
        uploadFile.setTime(System.currentTimeMillis());
        uploadFile.setFile_dir(fileDir);
        uploadFile.setActivity_id(activityId);
        // by_use_number is set to 1 only for photos tied to a question.
        if (questionId != null) {
            uploadFile.setQuestion_id(questionId);
            uploadFile.setBy_use_number(1);
        }
        uploadFile.setQuestion_type(questionType);
        uploadFile.setQuestion_name(questionTitle);
        uploadFile.setFile_key(fileKey);
        uploadFile.setStatus("waiting");
        uploadFile.setType("picture");// 添加文件类型
        boolean isSaved = uploadFile.save();
        if (!isSaved) {
            CrashHandler.postCatchedException("uploadFile save failed!!!");
        }
        return isSaved;
    }

    /**
     * Returns 0 when the setting cannot be read.
     */
    private int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * 修改屏幕亮度
     *
     * @param brightness 1-255, -1 brightness为当前亮度，默认系统亮度
     */
    public void changeAppBrightness(int brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 hands brightness back to the system. Anything else is scaled to 0..1, with values of
        // 0 or less raised to 1. Example: 0 becomes 1/255 and 128 becomes about 0.502.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);

    }

    /**
     * Each exit path (back key, both back icons, the error dialog and reaching the limit) goes
     * through here, so the result is set in one place and leaving is blocked while compressing.
     */
    private void returnData() {
        if (isCompressing) {
            showToast(getString(R.string.compressing));
            return;
        }
        // In price-row mode no result is set. The rows are already stored in the database.
        if (!isCreatePriceRow) {
            Intent data = new Intent();
            data.putStringArrayListExtra(CustomCameraActivity.FILE_KEY_LIST, fileKeyList);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * @param isDismiss 是否隐藏状态栏（伪装模式下为 false）
     */
    private void changeWindowStatusBar(boolean isDismiss) {
        // The fullscreen window flag is set in both modes. The flag only decides whether the
        // system bars are hidden, on API 19 and above with immersive sticky.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (isDismiss) {
            if (Build.VERSION.SDK_INT < 19) {
                getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            } else {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } else {
            if (Build.VERSION.SDK_INT < 19) {
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.VISIBLE);
            } else {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through returnData, so the key list is returned and leaving
        // waits for compression.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnData();
            return true;
        }
        // Volume keys act as a shutter for whichever camera is active. They are consumed even when
        // a capture is busy or the limit is reached, so the volume never changes on this screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isCreatingPicture) {
                return true;
            }
            if (!isCreatePriceRow && fileKeyList.size() >= mostTakePhotoNumber) {
                showToast(getString(R.string.commit_take_photos));
                return true;
            }
            if (mCamera1 != null) {
                isCreatingPicture = true;
                mCamera1.takePicture();
            } else if (mCamera2 != null) {
                isCreatingPicture = true;
                mCamera2.takePicture();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the key-up as well keeps the volume from changing.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showErrorAndStopCamera(String errMsg) {
        // Vibrates in a repeated pulse pattern and stops the active camera. Pressing the dialog
        // button that sends what 2 then leaves through returnData with the keys saved so far.
        SystemUtil.vibrate(mContext, new long[]{200, 50, 200, 50, 200, 50}, false);
        if (mCamera1 != null) {
            mCamera1.stop();
        } else if (mCamera2 != null) {
            mCamera2.stop();
        }
        SSZQDialogView.showPromptDialog(
                mActivity,
                R.drawable.bg_prompt,
                null,
                errMsg,
                null,
                getString(R.string.exit),
                false,
                true,
                new Handler(msg -> {
                    if (msg.what == 2) {
                        returnData();
                    }
                    return false;
                }));
    }

    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. Example: 12 dp at density 3
        // gives 36.5, which becomes 36.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 把时间，门店名称，地址，员工姓名，画到图片（bitmap）的指定位置
     *
     * @param bitmap        原始图片
     * @param shotTime      拍摄时间
     * @param storeName     门店名称
     * @param location      地址
     * @param user          员工姓名
     * @param size          String的大小
     * @param color         String的颜色
     * @param paddingLeft   String距离左边
     * @param paddingBottom String距离底部
     */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String shotTime, String storeName, String location, String user, int size, int color, int paddingLeft, int paddingBottom) {
        // The text size and padding are given in dp and converted here.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        Rect bounds = new Rect();
        paint.getTextBounds(shotTime, 0, shotTime.length(), bounds);
        // The bottom edge of the text block is placed paddingBottom dp above the image bottom.
        // Example: with height 960, padding 2 dp and density 2, the bottom edge is 956.
        return drawTextToBitmap(context, bitmap, shotTime, storeName, location, user, paint, bounds, dp2px(context, paddingLeft), bitmap.getHeight() - dp2px(context, paddingBottom));
    }

    /**
     * The input bitmap is left as it is; all drawing goes onto a mutable copy, which is returned.
     * A bitmap with no config is copied as ARGB_8888.
     */
    private static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String shotTime, String storeName, String location, String user, Paint paint, Rect bounds, int paddingLeft, int paddingTop) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // 防抖动
        paint.setDither(true);
        // 滤波与平滑，只有位图才有效果
        paint.setFilterBitmap(true);
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect();
        paint.getTextBounds(shotTime, 0, shotTime.length(), rect);
        // Line spacing is based on the height of the shot-time text bounds. The four baselines sit
        // 7, 5, 3 and 1 text heights above paddingTop. Example: a height of 17 and paddingTop 956
        // give 837, 871, 905 and 939.
        int hh = rect.height();
        canvas.drawText(shotTime, paddingLeft, paddingTop - hh * 7, paint);
        canvas.drawText(storeName, paddingLeft, paddingTop - hh * 5, paint);
        canvas.drawText(location, paddingLeft, paddingTop - hh * 3, paint);
        canvas.drawText(user, paddingLeft, paddingTop - hh * 1, paint);
        return bitmap;
    }
}
