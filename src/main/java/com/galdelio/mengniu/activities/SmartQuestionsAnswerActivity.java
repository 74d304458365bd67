package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Handler;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.sszq.common.activities.SSZQSmartQuestionsAnswerActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.widgets.SSZQDialogView;

import org.litepal.crud.DataSupport;

/**
 * The app's smart-question page (route "SmartQuestionsAnswerActivity"). Opened from
 * TaskPoiListActivity with userType 2 and "location_info", it answers a new-store paper and
 * submits it as a new store at that place.
 */
public class SmartQuestionsAnswerActivity extends SSZQSmartQuestionsAnswerActivity {

    @Override
    protected void findNewStore() {
        LocationInfo locationInfo = getIntent().getParcelableExtra(LocationInfo.LOCATION_INFO);
        if (locationInfo == null) {
            return;
        }
        // The same rule as SSZQSmartQuestionsAnswerActivity's page status: shown, required,
        // unanswered and editable questions block the submit.
        int unAnswerCount = DataSupport.where("activity_id = ? and type<>? and need_show = ? and need_answer = ? and is_answer = ? "
                        + "and is_readonly = ?",
                activityId, "only_show", "1", "1", "0", "0")
                .count(SmartQuestion.class);
        if (unAnswerCount > 0) {
            showToast(getString(R.string.new_store_un_complete, unAnswerCount));
            return;
        }
        SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null,
                getString(R.string.are_you_sure_to_submit), getString(R.string.cancel),
                getString(R.string.submit), false, true, new Handler(msg -> {
                    if (msg.what == SSZQDialogView.CLICK_RIGHT) {
                        submitNewStore(locationInfo);
                    }
                    return false;
                }));
    }

    private void submitNewStore(LocationInfo locationInfo) {
        safePd.show();
        UAApiImpl.getUAApiImpl().addNewStore(useType, ua.getTask(), activityId, locationInfo,
                new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        String newActivityId = (String) errorInfo.object;
                        uploadPhotos(newActivityId);
                        SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_success, null,
                                getString(R.string.new_store_submit_success), null, getString(R.string.back),
                                false, true, new Handler(msg -> {
                                    finish();
                                    return false;
                                }));
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                    }
                });
    }

    /**
     * Photos of the paper were recorded under the local activity id. They now belong to the
     * activity the server created, so they are moved to it and handed to FileUploadService.
     */
    private void uploadPhotos(String newActivityId) {
        UploadFile update = new UploadFile();
        update.setActivity_id(newActivityId);
        update.setStatus("uploading");
        int c = update.updateAll("activity_id = ? and status = ?", activityId, "waiting");
        if (c > 0) {
            startService(new Intent(getApplicationContext(), FileUploadService.class));
            FileUploadService.immediatelyCheckFile();
            FileUploadService.isHaveUploadingFile = true;
        }
    }
}
