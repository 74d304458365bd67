package com.galdelio.mengniu.activities;

import android.os.Handler;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.sszq.common.activities.SSZQAnswerActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQObserver;

/**
 * The app's answer screen (route "AnswerActivity"). Only the grab of online activities is the
 * app's own; it works as on UADetailActivity.
 */
public class AnswerActivity extends SSZQAnswerActivity {

    /**
     * 抢单
     */
    @Override
    protected void grabSurveyUA() {
        UAApiImpl.getUAApiImpl().grabSurveyUA(userActivity, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // The grab is queued on the server; its result is asked for 5000 ms later.
                new Handler().postDelayed(() -> grabbedResultOfOnLine(), 5000);
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // null means the request itself failed. The observer has already shown the
                // prompt and handled an expired token.
                if (errorInfo == null) {
                    return;
                }
                // A template grabbed already counts as success, so the result is asked for at once.
                if (errorInfo.getType().equals("activity_template_grabbed")) {
                    grabbedResultOfOnLine();
                } else if (getString(R.string.can_not_grab_the_ua).equals(errorInfo.getPromptMsg(mContext))) {
                    finish();
                }
            }
        });
    }
}
