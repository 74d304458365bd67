/*
 * Debounces progress reports for a price questionnaire. An update broadcast schedules a one-shot
 * Timer that counts the activity's PriceRow rows with is_exist "1" and sends that count to the
 * server. A stop broadcast cancels any pending timer. A delayed request waits 600000 ms (ten
 * minutes) and is dropped if one is already pending, so repeated edits in that window give a
 * single report, while an immediate request cancels the pending timer and runs at once. The timer
 * and flag are instance fields, so this holds only across broadcasts delivered to the same
 * receiver instance.
 */
package com.galdelio.sszq.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;

import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

/**
 * 价格问卷题手动填写完成上报 进度
 */

public class ProgressReceiver extends BroadcastReceiver {

    public static final String UPDATE_PROGRESS_ACTION = "updateProgress";

    public static final int UPDATE_PRICE_QUESTION_PROGRESS = 1;
    public static final int STOP_UPDATE_PROGRESS_ACTION = 2;

    public static final String IS_AT_ONCE = "isAtOnce";
    public static final String TYPE = "type";

    private Timer progressTimer;
    private boolean isWaitingUploadProgress;


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which matches neither type, so the broadcast is ignored.
        int type = intent.getIntExtra(TYPE,-1);
        if (type == UPDATE_PRICE_QUESTION_PROGRESS) {
            String activityId = intent.getStringExtra("activity_id");
            boolean isAtOnce = intent.getBooleanExtra(IS_AT_ONCE, false);
            if (!isAtOnce) {
                //十分钟后上传
                startTimerForUpdate(activityId, 600000);
            } else {
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                // Clearing the flag first lets startTimerForUpdate schedule again instead of
                // returning early because of the cancelled timer.
                isWaitingUploadProgress = false;
                startTimerForUpdate(activityId, 0);
            }
        } else if (type == STOP_UPDATE_PROGRESS_ACTION) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            isWaitingUploadProgress = false;
        }
    }

    /**
     * At most one upload is pending: the flag blocks new timers until a server callback, a stop,
     * an immediate request or a run with no rows clears it.
     */
    private void startTimerForUpdate(String activityId, long delay) {
        if(isWaitingUploadProgress){
            return;
        }
        isWaitingUploadProgress = true;
        Timer timer = new Timer();
        progressTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                int price_table_now_number = DataSupport.where("activity_id = ? and is_exist = ?", activityId, "1").count(PriceRow.class);
                // With no rows nothing is sent, and the flag is released straight away.
                if(price_table_now_number != 0) {
                    SSZQUAApiImpl.getSSZQUApiImpl().updateSKUProcess(activityId, price_table_now_number, new SSZQObserver(null, null, null) {
                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            isWaitingUploadProgress = false;
                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {
                            isWaitingUploadProgress = false;
                        }
                    });
                } else {
                    isWaitingUploadProgress = false;
                }
                // Each timer carries exactly one task, so cancelling it after the run ends its
                // background thread.
                timer.cancel();
                // An immediate request may already have replaced the field with a newer timer, and
                // that timer must not be forgotten.
                if (progressTimer == timer) {
                    progressTimer = null;
                }
            }
        };
        progressTimer.schedule(timerTask, delay);
    }
}
