/*
 * Base screen for reporting a store correction. It loads the task record for the given activity id
 * from the LitePal database on a worker thread. It then lets the user take up to four photos
 * through the camera screen, and view or delete them. Finally it saves the submitted location and
 * storefront photos before moving on. The photo grid gets its adapter and fileDir only after
 * loadData's query returns. Subclasses supply reportPoi for the report button and can call
 * saveDataToAnswerPage with its results. While the screen is open, a position-interval event asks
 * for 5-second updates, and onDestroy restores 30 seconds.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.InScrollViewGridView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.question.DescriptionAdapter;
import com.galdelio.sszq.common.adapters.question.OperationAdapter;
import com.galdelio.sszq.common.entities.ImgOrVideoDescriptionModel;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.UserSubmitPoiInfo;
import com.galdelio.sszq.common.entities.eventBus.OtherEvent;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * 门店纠错所有 Activity 父类
 */

public abstract class SSZQShopErrorCorrectionActivity extends SSZQBaseActivity {
    /**
     * Request code that onActivityResult matches to pick out the camera screen's result.
     */
    private static final int TO_TAKE_PHOTO = 1;
    protected TextView tvQuestionTitle;
    protected TextView tvReport;
    protected InScrollViewGridView gvDescriptionPhotos;
    /**
     * Holds the single sample image shown as a hint in the description grid.
     */
    protected List<ImgOrVideoDescriptionModel> modelList;
    protected DescriptionAdapter descriptionAdapter;
    protected InScrollViewGridView gvTakePhotos;
    protected OperationAdapter adapter;
    protected UserActivity userActivity;
    protected String fileDir;
    protected String activityId;
    /**
     * Photos taken so far, in the order the camera screen returned them. The take-photo grid shows
     * them after a leading camera cell, so grid position n maps to index n-1.
     */
    protected List<TakePhotoObject> photoList;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        photoList = new ArrayList<>();
        // Used as the query key for the task record and passed on to the camera and answer
        // screens.
        activityId = getIntent().getStringExtra("activity_id");
        modelList = new ArrayList<>();
        // 将定位间隔改为 5 秒
        OtherEvent<Long> otherEvent = new OtherEvent("change_position_interval", 5000L);
        // Posted on the default EventBus; onDestroy posts the same event name with 30000 to undo
        // it.
        EventBus.getDefault().post(otherEvent);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_shop_error_correction);
        findViewById(R.id.ivLeft).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvQuestionTitle = (TextView) findViewById(R.id.tvQuestionTitle);
        String title = getString(R.string.question_operation) + " " + getString(R.string.shop_error_correction_title);
        tvQuestionTitle.setText(title);
        tvReport = (TextView) findViewById(R.id.tvReport);
        tvReport.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                reportPoi();
            }
        });
        gvDescriptionPhotos = (InScrollViewGridView) findViewById(R.id.gvDescriptionPhotos);
        gvDescriptionPhotos.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                ImgOrVideoDescriptionModel descriptionModel = modelList.get(position);
                // Only type-1 items open the big-image dialog. It always shows the fixed sample
                // key and passes no handler, so nothing can be deleted from this grid.
                if (descriptionModel.getType() == 1) {
                    SSZQDialogView.showBigImageDialog(mActivity, fileDir, "FmiguR4nf-QrIW5q-k4dv_GnXo-m",
                            null);
                }
        });
        gvTakePhotos = (InScrollViewGridView) findViewById(R.id.gvTakePhotos);
        gvTakePhotos.setOnItemClickListener((AdapterView<?> parent, View v, int position, long id) -> {
                // 拍照
                if (position == 0) {
                    toTakePhoto();
                } else {
                    // Position 0 is the camera cell, so photos are offset by one: tapping position
                    // 2 opens photoList.get(1).
                    final TakePhotoObject object = photoList.get(position - 1);
                    // Items with an empty key are ignored on tap.
                    if (!TextUtils.isEmpty(object.getKey())) {
                        SSZQDialogView.showBigImageDialog(mActivity, fileDir, object.getKey(),
                                new Handler((msg) -> {
                                    if (msg.what == 0) { // 点击了删除按钮
                                        photoList.remove(object);
                                        // Deleting also removes the matching UploadFile rows by
                                        // file_key, so the database record goes along with the
                                        // list entry.
                                        DataSupport.deleteAll(UploadFile.class, "file_key = ?",
                                                object.getKey());
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Returning false leaves the message unclaimed by this
                                    // callback.
                                    return false;
                                }));
                    }
                }
        });
        descriptionAdapter = new DescriptionAdapter(this, modelList);
        // 只作一些提示
        findViewById(R.id.llAudioPlay).setVisibility(View.GONE);
        // The hint grid gets one image model whose URL is built from the fixed key, and the audio
        // player is hidden.
        ImgOrVideoDescriptionModel model = new ImgOrVideoDescriptionModel();
        model.setType(1);
        model.setImgUrl(FileUriUtil.getQiNiuFileUrl("FmiguR4nf-QrIW5q-k4dv_GnXo-m"));
        modelList.add(model);
        gvDescriptionPhotos.setAdapter(descriptionAdapter);
    }

    @Override
    public void loadData() {
        // Runs on the main thread when the worker posts message 0. It closes the progress dialog
        // and finishes the screen if no record was found.
        Handler handler = new Handler((msg) -> {
                safePd.dismiss();
                if (userActivity == null) {
                    finish();
                    return false;
                }
                fileDir = userActivity.getFileDir();
                if (fileDir != null) {
                    // Creates the photo directory if it is missing; the mkdirs result is not
                    // checked.
                    new File(fileDir).mkdirs();
                }
                // The adapter shares photoList, so later list changes appear after
                // notifyDataSetChanged.
                adapter = new OperationAdapter(mContext, fileDir, photoList, 0,
                        1,
                        4);
                gvTakePhotos.setAdapter(adapter);
                return false;
        });
        safePd.show();
        new Thread(() -> {
                // findLast with eager loading true returns the newest matching record together
                // with its associated models.
                userActivity = DataSupport.where("activity_id=?", activityId).findLast(UserActivity.class, true);
                handler.sendEmptyMessage(0);
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 恢复定位间隔为 30 秒
        OtherEvent<Long> otherEvent = new OtherEvent("change_position_interval", 30000L);
        EventBus.getDefault().post(otherEvent);
    }

    /**
     * 跳转拍照
     */
    protected void toTakePhoto() {
        // Once four photos exist, a toast is shown instead of opening the camera.
        if (photoList.size() == 4) {
            showToast(getString(R.string.commit_take_photo_count));
            return;
        }
        Intent intent = new Intent(mContext, CustomCameraActivity.class);
        intent.putExtra("file_dir", fileDir);
        intent.putExtra("activity_id", activityId);
        // Reads the photo quality from the loaded record, so this relies on loadData having
        // already set userActivity.
        intent.putExtra("photo_size", userActivity.getPhoto_quality().getSize());
        intent.putExtra("is_create_price_row", false);
        intent.putExtra("most_take_photo_number", 4);
        // Existing keys are sent only when there are some, so the extra is absent for a first
        // session.
        if (photoList.size() > 0) {
            List<String> fileKeyList = new ArrayList<>();
            for (TakePhotoObject object : photoList) {
                fileKeyList.add(object.getKey());
            }
            intent.putStringArrayListExtra("file_key_list", (ArrayList<String>) fileKeyList);
        }
        startActivityForResult(intent, TO_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TO_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                List<String> fileKeyList = data.getStringArrayListExtra("file_key_list");
                // The returned key list replaces the whole list rather than appending to it.
                photoList.clear();
                if (fileKeyList.size() > 0) {
                    for (String key : fileKeyList) {
                        TakePhotoObject object = new TakePhotoObject();
                        object.setKey(key);
                        object.setServerActivityId(activityId);
                        // The time is parsed from the text after the last underscore, so key
                        // "x_123" gives 123. With no underscore, lastIndexOf gives -1 and the
                        // whole key is parsed.
                        object.setTime(Long.parseLong(key.substring(key.lastIndexOf("_") + 1)));
                        photoList.add(object);
                    }
                }
                // The adapter is null if a result arrives before loadData's handler has run.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 跳转到答题页面
     *
     * @param location 定位信息
     * @param headPhotos 门头照
     */
    protected void saveDataToAnswerPage(List<Double> location, List<String> headPhotos) {
        Handler handler = new Handler(msg -> {
                // Runs on the main thread after the save. smart_survey tasks just return RESULT_OK
                // to the caller; all others open AnswerActivity in non-preview mode. Both paths
                // then finish this screen.
                if ("smart_survey".equals(userActivity.getTask_flag())) {
                    setResult(RESULT_OK);
                } else {
                    Intent intent = RouteUtil.getRouteIntent("AnswerActivity");
                    intent.putExtra("activity_id", userActivity.getActivity_id());
                    intent.putExtra("isPreview", false);
                    startActivity(intent);
                }
                finish();
                return false;
        });
        new Thread(() -> {
                // 删除旧的提交信息，再保存位置信息
                if (userActivity.getUser_submit_poi_info() != null) {
                    // Removes the previous submission so each record keeps only one linked
                    // UserSubmitPoiInfo.
                    userActivity.getUser_submit_poi_info().delete();
                }
                userActivity.setAnswer_location(location);
                userActivity.setIs_submit_poi(true);
                UserSubmitPoiInfo userSubmitPoiInfo = new UserSubmitPoiInfo();
                userSubmitPoiInfo.setLocation(location);
                userSubmitPoiInfo.setHeader_photos(headPhotos);
                // The new info is saved first so it has its own row before the record links it and
                // is saved in turn; saveThrows throws instead of returning false on failure.
                userSubmitPoiInfo.saveThrows();
                userActivity.setUser_submit_poi_info(userSubmitPoiInfo);
                userActivity.saveThrows();
                // The handler is signalled only after both saves complete.
                handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * 点击 报错按钮
     */
    protected abstract void reportPoi();

}
