/*
 * Lets the user choose between male and female and saves the choice. The cached user's stored sex
 * decides the initial check mark, taps on either row only move the check mark and the isMale flag,
 * and the save button sends "male" or "female" to the server. The same value is written to the
 * cached user only when the request succeeds, after which the screen closes with RESULT_OK.
 */
package com.galdelio.sszq.common.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import org.json.JSONException;

public class SelectSexActivity extends SSZQBaseActivity {

    private User user;

    /**
     * Starts false, so female stays the choice unless the stored sex is exactly "male" or the male
     * row is tapped.
     */
    private boolean isMale;

    @Override
    public void initVariables() {
        user = SSZQBaseApplication.getUser_2();

        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_sex);

        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);

        findViewById(R.id.tvDefaultHeaderLeft).setBackgroundResource(R.drawable.button_back_dark);
        findViewById(R.id.tvDefaultHeaderLeft).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tvDefaultHeaderTitle)).setText(R.string.sex);

        ((TextView) findViewById(R.id.tvDefaultHeaderRight)).setText(R.string.save);
        findViewById(R.id.tvDefaultHeaderRight).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                safePd.show();
                String sex;
                if (isMale) {
                    sex = "male";
                } else {
                    sex = "female";
                }

                try {
                    // Only the sex argument is filled here and the job list is null, the reverse
                    // of the job screen, which passes only jobs.
                    SSZQUserApiImpl.getSSZQUserApiImpl().updateBaseInfo(null, sex, 0, new SSZQObserver(mActivity, safePd, null) {
                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            // Written only after the server confirms, so a failed request leaves
                            // the cached user unchanged.
                            user.setSex(isMale ? "male" : "female");
                            user.saveThrows();
                            SSZQBaseApplication.setUser(user);

                            showToast(getString(R.string.update_info_success), 0);

                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Any value other than "male", including "female" or an unknown string, checks the female
        // row.
        if (user.getSex().equals("male")) {
            findViewById(R.id.ivChoiceMale).setBackgroundResource(R.drawable.ic_check);
            isMale = true;
        } else {
            findViewById(R.id.ivChoiceFemale).setBackgroundResource(R.drawable.ic_check);
        }

        findViewById(R.id.rlMale).setOnClickListener(v -> {
            findViewById(R.id.ivChoiceMale).setBackgroundResource(R.drawable.ic_check);
            // Clearing the other icon with resource 0 keeps exactly one row checked.
            findViewById(R.id.ivChoiceFemale).setBackgroundResource(0);

            isMale = true;
        });

        findViewById(R.id.rlFemale).setOnClickListener(v -> {
            findViewById(R.id.ivChoiceMale).setBackgroundResource(0);
            findViewById(R.id.ivChoiceFemale).setBackgroundResource(R.drawable.ic_check);

            isMale = false;
        });
    }

    @Override
    public void loadData() {

    }
}
