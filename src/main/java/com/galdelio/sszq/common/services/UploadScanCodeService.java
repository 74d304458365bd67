/*
 * Uploads saved scan codes one activity at a time on its own looper thread. NEXT finds price_table
 * questions whose uploaded_scan_code is "0", takes the activity of the first one and sends all of
 * that activity's ScanCode rows in one batch. Success queues NEXT again, and failure waits 10 s
 * and retries. An activity with no codes has its questions marked as uploaded, so the search moves
 * on. When no pending question is left, COMMIT quits the looper and stops the service.
 */
package com.galdelio.sszq.common.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.ScanCode;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 把产品条码或产品编号 上传至后台的 service
 */
public class UploadScanCodeService extends Service {

    private static final int NEXT = 1;
    private static final int COMMIT = 2;

    /**
     * Set by each start request and cleared when the queue runs dry.
     */
    public static boolean isRunning;


    private UploadThread uploadThread;

    /**
     * Static, and null until the upload thread creates it.
     */
    private static Handler uploadHandler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (uploadThread == null) {
            uploadThread = new UploadThread();
            uploadThread.start();
        }
        isRunning = true;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * There is no null check, so this may run only after the thread has built uploadHandler. Every
     * call here comes from that thread or from callbacks it started.
     */
    private static void sendHandlerMessage(int type) {
        Message msg = uploadHandler.obtainMessage();
        msg.what = type;
        msg.sendToTarget();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class UploadThread extends Thread {

        @Override
        public void run() {
            Looper.prepare();
            uploadHandler = new Handler(msg -> {
                switch (msg.what) {
                    case NEXT:
                        // Only the two selected columns are loaded, and each pass uses only the
                        // first row's activity.
                        List<Question> questionList = DataSupport.select("activity_id,question_string").where("uploaded_scan_code = ? and type = ?", "0", "price_table").find(Question.class);
                        if (questionList.size() != 0) {
                            String activity_id = questionList.get(0).getActivity_id();
                            List<ScanCode> scanCodeList = DataSupport.where("activity_id = ?", activity_id).find(ScanCode.class);
                            if (scanCodeList.size() > 0) {
                                SSZQUAApiImpl.getSSZQUApiImpl().batchImportQuestionScanCodes(scanCodeList, new SSZQObserver(null, null, null) {
                                    @Override
                                    public void nextSuccess(ErrorInfo errorInfo) {
                                        sendHandlerMessage(NEXT);
                                    }

                                    @Override
                                    public void nextFailed(ErrorInfo errorInfo) {
                                        // sleep is Thread.sleep, so it pauses the thread that
                                        // delivers the failure for 10 s before the retry.
                                        try {
                                            sleep(10000);
                                            sendHandlerMessage(NEXT);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // A fresh Question with only the flag set serves as the update
                                // template, applied to every price_table question of that
                                // activity.
                                Question q = new Question();
                                q.setUploaded_scan_code(true);
                                q.updateAll("activity_id = ? and type = ?", activity_id, "price_table");
                                sendHandlerMessage(NEXT);
                            }
                        } else {
                            sendHandlerMessage(COMMIT);
                        }
                        break;
                    case COMMIT:
                        isRunning = false;
                        // Ending the loop lets run return, so the thread exits before the service
                        // stops.
                        Looper.myLooper().quit();
                        stopSelf();
                        break;
                }
                return false;
            });
            sendHandlerMessage(NEXT);
            Looper.loop();
        }
    }
}
