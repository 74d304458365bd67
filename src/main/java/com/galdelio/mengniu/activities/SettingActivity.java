package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.mengniu.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Settings: clearing the locally kept submitted activities (MapActivity sends the user here when
 * there are many) and signing out.
 */
public class SettingActivity extends SSZQBaseActivity {
    TextView tvBack;
    TextView tvTitle;
    TextView tvClearData;
    TextView tvDataCount;
    TextView tvSignOut;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        tvBack = findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.setting_title);

        tvDataCount = findViewById(R.id.tvDataCount);
        tvClearData = findViewById(R.id.tvClearData);
        tvClearData.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                clearSubmittedData();
            }
        });
        tvSignOut = findViewById(R.id.tvSignOut);
        tvSignOut.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null,
                        getString(R.string.setting_sign_out_prompt), getString(R.string.cancel),
                        getString(R.string.confirm), true, true, new Handler(msg -> {
                            if (msg.what == SSZQDialogView.CLICK_RIGHT) {
                                signOut();
                            }
                            return false;
                        }));
            }
        });
    }

    @Override
    public void loadData() {
        showDataCount();
    }

    /**
     * The same count MapActivity checks before offering the clean-up.
     */
    private void showDataCount() {
        int count = DataSupport.where("status = ?", "submit").count(UserActivity.class);
        tvDataCount.setText(getString(R.string.setting_data_count, count));
    }

    /**
     * Deletes submitted activities with their papers, answers and file records. An activity whose
     * files are still waiting or uploading is kept, so no photo is lost before it is sent.
     */
    private void clearSubmittedData() {
        safePd.show();
        Handler handler = new Handler(msg -> {
            safePd.dismiss();
            showToast(getString(R.string.setting_data_cleared, msg.arg1));
            showDataCount();
            return false;
        });
        new Thread(() -> {
            int cleared = 0;
            List<UserActivity> list = DataSupport.where("status = ?", "submit").find(UserActivity.class);
            for (UserActivity ua : list) {
                String activityId = ua.getActivity_id();
                if (DataSupport.isExist(UploadFile.class, "activity_id = ? and status in (?, ?)",
                        activityId, "waiting", "uploading")) {
                    continue;
                }
                UserActivityDBHelper.getInstance().deleteUserActivity(activityId);
                cleared++;
            }
            handler.sendMessage(handler.obtainMessage(0, cleared, 0));
        }).start();
    }

    /**
     * Same clean-up as CommonDBHelper.loginOut, done here on the main thread: loginOut works on a
     * thread of its own, and MainActivity must not find the stored user while it still runs.
     */
    private void signOut() {
        SSZQBaseApplication.setUser(null);
        SSZQNetWork.removeAccessToken();
        SharedPreferencesUtil.removeAll();
        // Keep the mark that the app has been installed.
        SharedPreferencesUtil.save("isInstalled", true);
        DataSupport.deleteAll(User.class);

        // MainActivity finishes every other tracked screen when it loads.
        startActivity(new Intent(mContext, SSZQBaseApplication.mainActivityClass));
        finish();
    }
}
