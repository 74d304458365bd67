/*
 * Lets the user pick which of an activity's stored photos count toward one smart question's photo
 * answer. The photos offered are those not yet bound to a question. loadData reads the question
 * with its take-photo objects and those upload files on a worker thread, pre-selects the files
 * already listed, and then attaches the adapter on the main thread. Taps edit the question's
 * in-memory take-photo list and each file's use counter. completeChoice writes the tapped files
 * and the rebuilt take-photo list, sets the answered flag and returns RESULT_OK.
 */
package com.galdelio.sszq.common.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.question.ChoicePhotoAdapter;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.widgets.GridSpacingItemDecoration;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SmartQuestionChoicePhotosActivity extends SSZQBaseActivity {
    private String activityId;
    private String questionId;
    private SmartQuestion question;
    TextView tvBack;
    TextView tvTitle;
    TextView tvCancel;
    TextView tvChoice;
    RecyclerView rvPhotos;
    /**
     * This same list instance is handed to the adapter; it is filled once on the load thread,
     * before the adapter is attached to the RecyclerView.
     */
    private List<UploadFile> uploadFileList = new ArrayList<>();
    ChoicePhotoAdapter adapter;

    @Override
    public void initVariables() {
        activityId = getIntent().getStringExtra("activity_id");
        questionId = getIntent().getStringExtra("question_id");
        safePd = new SafeProgressDialog(this);
        // A non-cancelable dialog stays up until the worker thread's Handler dismisses it.
        safePd.setCancelable(false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_sq_choice_photos);
        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.choice_photos);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvChoice = (TextView) findViewById(R.id.tvChoice);
        tvChoice.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                completeChoice();
            }
        });
        rvPhotos = (RecyclerView) findViewById(R.id.rvPhotos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        rvPhotos.setLayoutManager(gridLayoutManager);
        ((SimpleItemAnimator) rvPhotos.getItemAnimator())
                .setSupportsChangeAnimations(false);
        // Change animations are switched off above, so notifyItemChanged on a tap redraws the cell
        // in place; the spacing decoration uses the same four columns as the layout manager.
        rvPhotos.addItemDecoration(new GridSpacingItemDecoration(4,
                1, false));
        adapter = new ChoicePhotoAdapter(this, uploadFileList);
        adapter.setOnItemListener(new ChoicePhotoAdapter.ClickListener() {
            @Override
            public void click(int position) {
                UploadFile uploadFile = uploadFileList.get(position);
                int byUseNumber = uploadFile.getBy_use_number();
                if (uploadFile.isSelected){
                    // 取消选择
                    byUseNumber--;
                    uploadFile.isSelected = false;
                    // The size is read once, which is safe because the loop breaks right after
                    // removing the first object whose key matches this file.
                    int size = question.getTake_photo_objects().size();
                    for (int i = 0 ; i < size ; i++){
                        TakePhotoObject takePhotoObject = question.getTake_photo_objects().get(i);
                        if (uploadFile.getFile_key().equals(takePhotoObject.getKey())){
                            question.getTake_photo_objects().remove(i);
                            break;
                        }
                    }
                }else {
                    // 添加选择
                    int maxCount = question.getMax_take_photo_count();
                    // With a maximum of 3 and three objects already listed, the tap is refused
                    // with a toast and neither the file nor the question changes.
                    if (question.getTake_photo_objects().size() == maxCount){
                        showToast(getString(R.string.commit_take_photos));
                        return;
                    }
                    byUseNumber++;
                    uploadFile.isSelected = true;
                    // The new object carries the activity and question ids, which completeChoice
                    // later uses to delete the stored rows for this question.
                    TakePhotoObject takePhotoObject = new TakePhotoObject();
                    takePhotoObject.setServerActivityId(activityId);
                    takePhotoObject.setServerQuestionId(questionId);
                    takePhotoObject.setKey(uploadFile.getFile_key());
                    takePhotoObject.setTime(uploadFile.getTime());
                    takePhotoObject.setByChoice(true);
                    question.getTake_photo_objects().add(takePhotoObject);
                }
                // The flag is set on both select and deselect; completeChoice saves only flagged
                // files, so their changed use counts are persisted.
                uploadFile.isClicked = true;
                uploadFile.setBy_use_number(byUseNumber);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void longClick(int position) {
                UploadFile uploadFile = uploadFileList.get(position);
                SSZQDialogView.showBigImageDialog(mActivity, uploadFile.getFile_dir(), uploadFile.getFile_key(), null);
            }
        });
    }

    @Override
    public void loadData() {
        safePd.show();
        // The Handler is built here, so its callback attaches the adapter on the thread that
        // called loadData, and only after the list is filled.
        Handler handler = new Handler(msg -> {
            rvPhotos.setAdapter(adapter);
            safePd.dismiss();
            return false;
        });
        new Thread(()->{
            // The second argument asks LitePal for an eager load, so getTake_photo_objects returns
            // the stored associated objects.
            question = DataSupport.where("activity_id = ? and question_id = ?", activityId, questionId).findLast(SmartQuestion.class, true);
            // The keys go into a set so each file's selected state is a single lookup rather than
            // a scan of the objects.
            HashSet<String> set = new HashSet<>();
            for (TakePhotoObject takePhotoObject : question.getTake_photo_objects()){
                set.add(takePhotoObject.getKey());
            }
            // Only files whose question_id is null are listed.
            List<UploadFile> uploadFiles = DataSupport.where("activity_id = ? and question_id is null", activityId).find(UploadFile.class);
            for (UploadFile uploadFile : uploadFiles){
                if(set.contains(uploadFile.getFile_key())){
                    uploadFile.isSelected = true;
                }
            }
            // An element whose isClicked is true sorts after one that is not, and a pair of
            // unflagged elements returns 0; because Collections.sort is stable, that pair keeps
            // its query order.
            Collections.sort(uploadFiles, (o1, o2) -> {
                if(o1.isClicked){
                    return 1;
                }else if(o2.isClicked){
                    return -1;
                }
                return 0;
            });
            uploadFileList.addAll(uploadFiles);
            handler.sendEmptyMessage(0);
        }).start();
    }

    private void completeChoice() {
        safePd.show();
        Handler handler = new Handler(msg -> {
            safePd.dismiss();
            setResult(RESULT_OK);
            finish();
            return false;
        });
        new Thread(()->{
            // Untouched files are left out, so only rows whose selection changed are written back.
            List<UploadFile> list = new ArrayList<>();
            for (UploadFile uploadFile : uploadFileList){
                if (uploadFile.isClicked){
                    list.add(uploadFile);
                }
            }
            DataSupport.saveAll(list);
            // Stored objects for this activity and question are deleted first; clearSavedState
            // then makes LitePal treat each in-memory object as unsaved, so saveAll inserts fresh
            // rows instead of updating the deleted ones.
            DataSupport.deleteAll(TakePhotoObject.class, "serveractivityid = ? and serverquestionid = ?", activityId, questionId);
            for (TakePhotoObject takePhotoObject: question.getTake_photo_objects()){
                takePhotoObject.clearSavedState();
            }
            DataSupport.saveAll(question.getTake_photo_objects());
            // The answer counts once the list reaches the minimum: with a minimum of 2, two
            // objects set it true, and one object sets it false.
            if (question.getMin_take_photo_count() <= question.getTake_photo_objects().size()){
                question.setIs_answer(true);
            }else {
                question.setIs_answer(false);
            }
            // saveThrows raises an exception when the save fails, and in that case the Handler
            // message below is not sent.
            question.saveThrows();
            handler.sendEmptyMessage(0);
        }).start();
    }
}
