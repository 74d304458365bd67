/*
 * Submits a shop error-correction report. reportPoi first requires a tagged location that has both
 * province and ad code, and at least one taken photo. It then asks for confirmation and sends the
 * activity id, photo keys and location through submitPoi. On success the longitude and latitude
 * and the photo keys go to saveDataToAnswerPage; on failure the report button is enabled again.
 */
package com.galdelio.mengniu.activities;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.utils.AMapUtil;
import com.galdelio.sszq.common.activities.SSZQShopErrorCorrectionActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SSZQDialogView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShopErrorCorrectionActivity extends SSZQShopErrorCorrectionActivity {
    @Override
    protected void reportPoi() {
        final AMapLocation aMapLocation = AMapUtil.getHaveTagLocation();
        // A null location or one missing province or ad code only shows the waiting-for-position
        // toast and returns without submitting.
        if (aMapLocation == null || TextUtils.isEmpty(aMapLocation.getProvince()) || TextUtils.isEmpty(aMapLocation.getAdCode())) {
            showToast(getString(R.string.waiting_position));
            return;
        }
        // Collects each photo's key in photoList order; an empty photoList stops the report with a
        // toast.
        final List<String> headPhotos = new ArrayList<>();
        if (photoList.size() == 0) {
            showToast(getString(R.string.must_take_one_photo));
            return;
        } else {
            for (TakePhotoObject takePhoto :
                    photoList) {
                headPhotos.add(takePhoto.getKey());
            }
        }
        SSZQDialogView.showPromptDialog(this, R.drawable.bg_prompt, null,
                getString(R.string.confirm_shop_error_correction),
                getString(R.string.cancel),
                getString(R.string.confirm),
                false, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only a message whose what is 2 starts the submission; any other message
                        // does nothing and returns false.
                        if (msg.what == 2) {
                            safePd.show();
                            // The button is disabled before the request so it cannot be tapped
                            // again while the request is pending; only nextFailed enables it
                            // again.
                            tvReport.setEnabled(false);
                            try {
                                UAApiImpl.getUAApiImpl().submitPoi(userActivity.getActivity_id(), headPhotos,
                                        aMapLocation, new SSZQObserver(mActivity, safePd, null) {
                                            @Override
                                            public void nextSuccess(ErrorInfo details) {
                                                // Longitude is added before latitude, and
                                                // saveDataToAnswerPage receives the pair in that
                                                // order.
                                                List<Double> location = new ArrayList<>();
                                                location.add(aMapLocation.getLongitude());
                                                location.add(aMapLocation.getLatitude());
                                                saveDataToAnswerPage(location, headPhotos);
                                            }

                                            @Override
                                            public void nextFailed(ErrorInfo details) {
                                                tvReport.setEnabled(true);
                                            }
                                        });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                }));
    }
}
