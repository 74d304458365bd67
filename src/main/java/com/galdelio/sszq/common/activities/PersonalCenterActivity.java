/*
 * Shows the signed-in user's profile screen: avatar, display name, bonus and point totals, and an
 * achievement grid, with buttons that route to settings, invite, point shop and ranking screens.
 * initVariables reads the user and creates the progress dialog and the achievement list. initViews
 * binds views and hides sections depending on the running package. loadData fills the grid from
 * resources on an io thread while fetching reward totals from the server, after which
 * afterLoadData may show a rating prompt. Five quick avatar taps open a scanner whose result
 * drives a paper preview, while photo results compress an image into tmpFile, upload it and store
 * the new URL on the user.
 */
package com.galdelio.sszq.common.activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ImageUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.AchievementAdapter;
import com.galdelio.sszq.common.entities.Achievement;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQAppApiImpl;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.services.UploadFileToQiNiuService;
import com.galdelio.sszq.common.utils.CameraUtil;
import com.galdelio.sszq.common.utils.OpenOtherAppUtil;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的头像、成就、积分、奖学金
 */
public class PersonalCenterActivity extends SSZQBaseActivity {

    protected GridView gvAch;
    protected SimpleDraweeView sdHeadPhoto;
    protected TextView tvNickName;
    protected TextView tvBonus;
    protected TextView tvPoints;
    protected TextView tvLeft;
    protected TextView tvRight;
    protected TextView tvToInvite;
    protected TextView tvPointShop;
    protected TextView tvRank;
    protected LinearLayout llNoInternet;
    protected List<Achievement> achievementList;
    protected AchievementAdapter achievementAdapter;
    protected User user;
    /**
     * Target file for a new avatar. It is created by createImageFile before the picker or camera
     * starts, and read again in savePhoto and updatePhoto, so it must keep its value across the
     * activity result.
     */
    private File tmpFile;
    protected RelativeLayout rlHeader;
    protected RelativeLayout rlAch;

    /**
     * Start of the current avatar-tap window in epoch milliseconds; 0 means no window is open.
     */
    protected long clickTime;
    /**
     * Taps counted in the current window; reset to 0 when the scanner opens or when a tap arrives
     * after the 3-second window has run out.
     */
    protected int clickNumber;

    /**
     * Reward totals from the last successful reward response, 0 until then; points goes to the
     * point shop and bonus decides in afterLoadData whether to prompt.
     */
    protected int bonus;
    protected int points;


    @Override
    public void initVariables() {
        // The user may be null here. finish() only schedules closing and this method carries on,
        // so initViews checks user for null before reading it.
        user = SSZQBaseApplication.getUser_2();
        if (user == null){
            finish();
        }
        safePd = new SafeProgressDialog(this);
        achievementList = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_personal_center);
        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        llNoInternet.setBackgroundResource(R.color.bg_dark_gray);
        // Tapping the no-network placeholder reruns the whole loadData, which rebuilds the
        // achievements and refetches the reward totals.
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                loadData();
            }
        });

        tvLeft = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_dark);
        tvLeft.setOnClickListener(new MyOnClickListener() {
            // Closes with the same slide-out-to-bottom animation that onKeyDown uses for the
            // hardware back key.
            @Override
            public void OnceOnClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        });

        tvRight = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvRight.setBackgroundResource(R.drawable.button_setting);
        tvRight.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toSettingActivity();
            }
        });

        tvToInvite = (TextView) findViewById(R.id.tvToInvite);
        tvToInvite.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                toInviteActivity();
            }
        });

        sdHeadPhoto = (SimpleDraweeView) findViewById(R.id.sdHeadPhoto);
        tvNickName = (TextView) findViewById(R.id.tvComment);

        if (user != null){

            // The avatar URI is set only when non-empty; otherwise the view keeps whatever the
            // layout shows.
            if (!TextUtils.isEmpty(user.getHead_photo())) {
                Uri uri = Uri.parse(user.getHead_photo());
                sdHeadPhoto.setImageURI(uri);
            }

            // Nickname takes priority over username; if both are empty the text view is left
            // unchanged.
            if (!TextUtils.isEmpty(user.getNickname())) {
                tvNickName.setText(user.getNickname());
            } else if (!TextUtils.isEmpty(user.getUsername())) {
                tvNickName.setText(user.getUsername());
            }

            // 3 秒内连续点击头像 5 次打开扫码预览
            sdHeadPhoto.setOnClickListener(v -> {
                // The first tap only opens the window (clickTime set, count 1). Taps at 0, 0.5, 1,
                // 1.5 and 2 s reach count 5 while under 3000 ms, so the scanner opens with request
                // code 1 and the count resets while clickTime stays. A tap after 3 s clears both
                // values, and the next tap then starts a fresh window.
                clickNumber++;
                if (clickTime == 0){
                    clickTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - clickTime < 3000){
                        if (clickNumber >= 5){
                            clickNumber = 0;
                            Intent intent = new Intent(mContext, ScannerActivity.class);
                            startActivityForResult(intent, 1);
                        }

                    } else {
                        clickNumber = 0;
                        clickTime = 0;
                    }
                }

            });

        }


        tvPoints = (TextView) findViewById(R.id.tvPoints);
        tvBonus = (TextView) findViewById(R.id.tvBonus);
        tvPointShop = (TextView) findViewById(R.id.tvPointShop);
        tvPointShop.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                Intent intent = new Intent(mContext, PointShopActivity.class);
                // Passes the total from the last reward response, which is 0 if loadData has not
                // yet succeeded.
                intent.putExtra("points", points);
                startActivity(intent);
            }
        });
        tvRank = (TextView) findViewById(R.id.tvRank);
        tvRank.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Ranking depends on the running package: one package routes through RouteUtil,
                // another shows a not-yet-open toast, and every other package opens
                // RankingActivity.
                switch (SSZQBaseApplication.currentPackage){
                    case "com.galdelio.mengniu":
                        Intent intent = RouteUtil.getRouteIntent("MNRankingActivity");
                        startActivity(intent);
                        break;
                    case "com.galdelio.shunshouzhuanqian_pro":
                        showToast("暂未开放");
                        break;
                    default:
                        startActivity(new Intent(mContext, RankingActivity.class));
                }

            }
        });
        rlHeader = (RelativeLayout) findViewById(R.id.rlDefaultHeaderParent);
        rlHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_dark_gray));

        gvAch = (GridView) findViewById(R.id.gvAch);

        achievementAdapter = new AchievementAdapter(this, achievementList);
        gvAch.setAdapter(achievementAdapter);

        View line = findViewById(R.id.ivHeaderLine);
        line.setVisibility(View.GONE);
        rlAch = (RelativeLayout) findViewById(R.id.rlAch);

        // For these two packages the invite, shop, achievement, bonus and points sections are
        // hidden, and the grid gets no item listener.
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu") || SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")) {
          tvToInvite.setVisibility(View.GONE);
          tvPointShop.setVisibility(View.GONE);
          rlAch.setVisibility(View.GONE);
          findViewById(R.id.llBonus).setVisibility(View.GONE);
          findViewById(R.id.llPoints).setVisibility(View.GONE);
          if (SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")) {
            tvRank.setBackgroundResource(R.drawable.radius_45dp_unused_border_black);
            tvRank.setTextColor(ContextCompat.getColor(this, R.color.text_middle_gray));
          }

        } else {
          // Tapping an achievement that is not earned shows a toast; tapping an earned one does
          // nothing.
          gvAch.setOnItemClickListener((parent, view, position, id) -> {
            Achievement achievement = achievementList.get(position);
            if (!achievement.isGet()) {
                showToast(getString(R.string.not_have_achievement), Toast.LENGTH_SHORT);
            }
          });
        }

    }

    @Override
    public void loadData() {
        // The dialog is handed to the SSZQObserver of the reward request below; the local
        // achievement load does not use it.
        safePd.show();

        // 设置本地成就
        Observable.<List<Achievement>>create(e -> {
            List<Achievement> list = new ArrayList<>();
            String[] achievementNames = getResources().getStringArray(R.array.achievement_name);
            TypedArray ar0 = getResources().obtainTypedArray(R.array.achievement_img_id0);
            TypedArray ar1 = getResources().obtainTypedArray(R.array.achievement_img_id1);
            for (int i = 0; i < achievementNames.length; i++) {
                String achName = achievementNames[i];
                Achievement achievement = new Achievement();
                achievement.setName(achName);
                achievement.setImgId0(ar0.getResourceId(i, 0));
                achievement.setImgId1(ar1.getResourceId(i, 0));
                // Only index 0 can be earned, and only when the user is flagged as not a freshman;
                // every other entry starts unearned.
                if (i != 0) {
                    achievement.setIsGet(false);
                } else {
                    if (user.isNot_freshman()) {
                        achievement.setIsGet(true);
                    } else {
                        achievement.setIsGet(false);
                    }
                }
                list.add(achievement);
            }
            // Both TypedArrays are recycled once read, as the framework requires for obtained
            // typed arrays.
            ar0.recycle();
            ar1.recycle();
            // Emits the single list and nothing else; the observer needs only onNext.
            e.onNext(list);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Achievement>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Achievement> achievements) {
                        // For this package every achievement is shown as unearned, whatever the
                        // user's flag.
                        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")) {
                            for (Achievement achievement : achievements) {
                                achievement.setIsGet(false);
                            }
                        }
                        // The list is replaced in place because the adapter was built around this
                        // same list object, so notifyDataSetChanged picks up the new items.
                        achievementList.clear();
                        achievementList.addAll(achievements);
                        achievementAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // 获取积分、奖金
        SSZQUserApiImpl.getSSZQUserApiImpl().getMyRewardInfo(new SSZQObserver(mActivity, safePd, llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // A missing key defaults to 0; a body with only total_points 120 shows bonus 0 and
                // points 120.
                JsonObject jsonObject = (JsonObject) errorInfo.object;
                if (jsonObject != null) {
                    bonus = jsonObject.has("total_bonus") ? jsonObject.get("total_bonus").getAsInt() : 0;
                    tvBonus.setText(MessageFormat.format("{0}", bonus));
                    points = jsonObject.has("total_points") ? jsonObject.get("total_points").getAsInt() : 0;
                    tvPoints.setText(MessageFormat.format("{0}", points));
                }
                // Runs only after a successful reward response, so the prompt check sees the bonus
                // that was just loaded.
                afterLoadData();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Request codes for the camera and the gallery picker, matched in onActivityResult; the
     * scanner uses code 1.
     */
    public static final int TO_TAKE_PHOTO = 10;
    public static final int PICKER_PHOTO = 20;

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the user again on every resume, so changes saved elsewhere are picked up; the
        // displayed views are not refreshed here.
        user = SSZQBaseApplication.getUser_2();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击手机返回键
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(0, R.anim.out_to_bottom);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the scanner. Its extra "result" must be a JSON string holding task_id and
        // is_training; getString and getBoolean throw JSONException if either key is missing.
        if (resultCode == RESULT_OK && requestCode ==1){
            Bundle bundle = data.getExtras();
            if (bundle == null){
                return;
            }

            try {
                String scanResult =  bundle.getString("result");
                JSONObject jsonObject = new JSONObject(scanResult);
                String taskId = jsonObject.getString("task_id");
                boolean isTraining = jsonObject.getBoolean("is_training");
                // An empty task_id gets the same invalid-QR message as unparsable JSON.
                if (TextUtils.isEmpty(taskId)){
                    showToast(getString(R.string.error_qrcode));
                    return;
                }

                safePd.show();
                SSZQAppApiImpl.getAppApiImpl().getPreviewPaper(taskId, isTraining, new
                        SSZQObserver(mActivity, safePd, llNoInternet) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        UserActivity userActivity = (UserActivity) errorInfo.object;
                        // The scanned id is stored on the response because toAnswerPagePreview
                        // sends it to the answer screen.
                        userActivity.setActivity_id(taskId);
                        // is_training decides which paper is checked. A missing paper, a missing
                        // question list or zero questions stops with a toast and no preview.
                        if (!isTraining){
                            if (userActivity.getPaper() == null
                                    ||  userActivity.getPaper().getQuestions() == null
                            || userActivity.getPaper().getQuestions().size() == 0){
                                showToast(getString(R.string.ua_not_question));
                                return;
                            }
                        } else {
                            if (userActivity.getTraining_paper() == null
                                    ||  userActivity.getTraining_paper().getQuestions() == null
                                    || userActivity.getTraining_paper().getQuestions().size() == 0){
                                showToast(getString(R.string.ua_not_question));
                                return;
                            }
                        }

                        toAnswerPagePreview(userActivity, isTraining);
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {

                    }
                });
            } catch (JSONException e) {
                showToast(getString(R.string.error_qrcode));
                e.printStackTrace();
            }

        } else if (resultCode == RESULT_OK && requestCode == PICKER_PHOTO) {
            // 从图库选择图片
            savePhoto(data);
        } else if (resultCode == RESULT_OK && requestCode == TO_TAKE_PHOTO) {
            // 从相机拍照
            savePhoto(null);
        }
    }

    /**
     * Works on an io thread. For a camera shot (data null) it compresses tmpFile, reads its EXIF
     * rotation and writes the result back to the same path; for a gallery pick it copies the
     * chosen Uri into tmpFile. A true result starts updatePhoto on the main thread, and false
     * shows a failure toast.
     */
    private void savePhoto(Intent data) {
        Observable.<Boolean>create(e -> {
            boolean isSaveOk = false;
            // With no tmpFile, or a camera result whose file does not exist, it dismisses and
            // returns without emitting, so neither the toast nor the upload follows.
            if (tmpFile == null) {
                safePd.dismiss();
                return;
            }
            if (data == null) {
                if (!tmpFile.exists()) {
                    safePd.dismiss();
                    return;
                }
            }
            Bitmap bitmap = null;

            if (data == null) {
                // 来自相机
                bitmap = ImageUtil.comp(tmpFile.getAbsolutePath(), 50, 600, 800);
                int rotate = ImageUtil.readPictureDegree(tmpFile.getAbsolutePath());
                isSaveOk = ImageUtil.saveCompressBitmap(bitmap, tmpFile.getAbsolutePath(), 50, 300, rotate);
            } else {
                // 来自图库
                Uri uri = data.getData();
                // A gallery result without a Uri leaves isSaveOk false, which leads to the failure
                // toast.
                if (uri != null) {
                    isSaveOk = ImageUtil.savePickerImg(this, tmpFile, uri, 300);
                }
                if (!isSaveOk) {
                    safePd.dismiss();
                }
            }

            // Only the camera path creates a bitmap; it is recycled once the compressed copy has
            // been written.
            if (bitmap != null) {
                bitmap.recycle();
            }
            e.onNext(isSaveOk);

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    updatePhoto();
                } else {

                    showToast(getString(R.string.take_photo_failed), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An exception thrown during the save only dismisses the dialog, without any
                // toast.
                safePd.dismiss();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 更新用户数据
     */
    private void updatePhoto() {
        // The upload reports back through a Handler: what 1 carries an error text to show, and
        // what 0 carries the stored key, which is prefixed with the configured domain to form the
        // avatar URL.
        UploadFileToQiNiuService.getService().uploadFile(tmpFile, new Handler(msg -> {
            if (msg.what == 1) {
                showToast((String) msg.obj);
            } else if (msg.what == 0) {
                String key = SSZQBaseApplication.qiNiuDomainName + msg.obj.toString();
                // The server is updated first. Only on success is the URL saved on the local user,
                // persisted and shown in the avatar view.
                SSZQUserApiImpl.getSSZQUserApiImpl().updateHeadPhoto(key, new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        showToast("上传成功");
                        user.setHead_photo(key);
                        user.save();
                        if (!TextUtils.isEmpty(user.getHead_photo())) {
                            Uri uri = Uri.parse(user.getHead_photo());
                            sdHeadPhoto.setImageURI(uri);
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {

                    }
                });
            }
            return false;
        }));
    }

    private void toSettingActivity() {
        Intent intent = RouteUtil.getRouteIntent("SettingActivity");
        startActivity(intent);
    }

    private void toInviteActivity() {
        Intent intent = RouteUtil.getRouteIntent("InviteActivity");
        startActivity(intent);
    }

    private void toAnswerPagePreview(UserActivity userActivity, boolean isTraining) {
        // A null activity returns before the dialog is shown.
        if (userActivity == null) {
            return;
        }
        safePd.show();
        // A training preview is marked as having an unfinished training paper before it is saved.
        if (isTraining){
            userActivity.setHas_training_paper(true);
            userActivity.setTraining_paper_completed(false);
        }
        // Created on the calling main thread, so the answer screen starts there once the
        // background save has sent its message.
        Handler handler = new Handler(msg -> {
            safePd.dismiss();
            if (!TextUtils.isEmpty(userActivity.getTask_flag()) || !"order".equals(userActivity.getTask_flag())) {
                Intent intent = RouteUtil.getRouteIntent("AnswerActivity");
                // The answer screen gets the scanned activity id plus the scan-preview flag set to
                // true and isPreview set to false.
                intent.putExtra("activity_id", userActivity.getActivity_id());
                intent.putExtra("scanCodePreview", true);
                intent.putExtra("isPreview", false);
                startActivity(intent);
            }
            return false;
        });
        // The database write runs on a plain thread. The empty message is sent only after
        // saveUserActivity returns, so the answer screen opens after the save.
        new Thread(() -> {
            UserActivityDBHelper.getInstance().saveUserActivity(userActivity);
            handler.sendEmptyMessage(0);
        }).start();
    }

    private void afterLoadData() {
        // Only one package can ever show the rating prompt; every other package does nothing here.
        switch (SSZQBaseApplication.currentPackage) {
            case "com.galdelio.shunshouzhuanqian":
                boolean isNeedShowDialog = false;
                // The prompt needs a bonus above 0, no rating recorded yet, and either no earlier
                // dismissal or one at least 24 whole days old. A dismissal 30 days ago gives days
                // 30 and shows it; one 23.9 days ago truncates to 23 and does not.
                if (bonus > 0) {
                    boolean isGradedInMarker = SharedPreferencesUtil.getBoolean("isGradedInMarker", false);
                    if (!isGradedInMarker) {
                        long time = SharedPreferencesUtil.getLong("cancelScoreTime", 0);
                        if (time == 0) {
                            isNeedShowDialog = true;
                        } else {
                            long currentMill = System.currentTimeMillis();
                            // One day is 86,400,000 ms, which fits in an int, while the difference
                            // is a long; integer division truncates to whole days.
                            int days = (int) ((currentMill - time) / (1000 * 60 * 60 * 24));
                            if (days >= 24) {
                                isNeedShowDialog = true;
                            }
                        }
                    }
                }
                if (isNeedShowDialog) {
                    SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, getString(R.string.marker_score),
                            getString(R.string.give_up_score), getString(R.string.to_score), false, true, new Handler(msg -> {
                                // Any dialog outcome stores the current time and restarts the
                                // 24-day wait. Result 2 also records that the user rated and opens
                                // the other app through OpenOtherAppUtil.
                                SharedPreferencesUtil.save("cancelScoreTime", System.currentTimeMillis());
                                if (msg.what == 2) {
                                    SharedPreferencesUtil.save("isGradedInMarker", true);
                                    OpenOtherAppUtil.openMarkerApp(mContext);
                                }
                                return false;
                            }));
                }
                break;
        }
    }

    /**
     * Index 0 picks from the gallery and index 1 uses the camera. Both create tmpFile before
     * launching, so the matching onActivityResult branch finds the image there.
     */
    private void selectNewHeadPhoto() {
        List<String> itemList = new ArrayList<>();
        itemList.add("相册选取");
        itemList.add("手机拍摄");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("请选择头像图片")
                .items(itemList)
                .itemsDisabledIndices()
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    // A negative index means nothing was chosen, so it returns before any action
                    // and before the dialog is dismissed.
                    if (which < 0) {
                        return false;
                    }
                    if (which == 0){
                        // 从图库选择图片
                        RxPermissions rxPermissions = new RxPermissions(this);
                        // The gallery needs read-storage permission; if it is denied nothing is
                        // launched. If granted, ACTION_GET_CONTENT is limited to openable image
                        // types.
                        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                            if (aBoolean) {
                                tmpFile = createImageFile();
                                if (tmpFile != null) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, PICKER_PHOTO);
                                }
                            }
                        });
                    } else if (which == 1){
                        // 打开系统相机
                        tmpFile = createImageFile();
                        if (tmpFile != null) {
                            CameraUtil.takePhotoBySystemCamera(this, tmpFile, TO_TAKE_PHOTO);
                        }
                    }
                    dialog.dismiss();
                    return true;
                })
                .alwaysCallSingleChoiceCallback()
                .negativeText("")
                .positiveText("");
        builder.show();
    }

    protected File createImageFile() {
        // The name joins a prefix, the user id and a timestamp with four-digit zero-padded
        // milliseconds, so two calls in the same millisecond for the same user produce the same
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date());
        String imageFileName = "android_img_" + SSZQBaseApplication.getUser_2().getUser_id() + "_" + timeStamp;
        File file = new File(SSZQBaseApplication.BASE_PICS + "/" + imageFileName);
        // If creation fails, the exception is printed and the same File object is still returned,
        // even though no file was created on disk.
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
