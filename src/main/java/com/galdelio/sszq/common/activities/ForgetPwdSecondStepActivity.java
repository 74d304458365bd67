/*
 * Second step of password recovery. It shows where the code went, runs a 60-second countdown on
 * the resend button, lets the user ask for a new code, and submits the code and new password
 * together with the verify id. A successful reset logs in at once with the same number and
 * password. It stores the returned user and access token, updates the application's cached user
 * and opens the MapActivity route. Each resend replaces smsVerifyId, so a reset always sends the
 * id from the latest request.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.common.view.LineEditText;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.galdelio.sszq.common.widgets.VerifyCodeCount;
import com.google.gson.JsonObject;

/**
 * 忘记密码第二步，填写验证码，重置密码
 */
public class ForgetPwdSecondStepActivity extends SSZQBaseActivity {
    ImageView      ivBack;
    TextView       tvTip;
    TextView       tvLogin;
    TextView       tvSendCode;
    LineEditText   etCode;
    LineEditText   etPwd;

    public static final String MOBILE_PHONE_NUMBER  = "mobilePhoneNumber";
    public static final String SMS_VERIFY_ID        = "smsVerifyId";

    private String      mobilePhoneNumber;
    private String      smsVerifyId;

    private static final String SIGN_IN = "sign_in";
    /**
     * Countdown for the resend button. It is restarted after each successful resend and cancelled
     * in onDestroy.
     */
    private VerifyCodeCount     mc;

    @Override
    public void initVariables() {
        // Both extras are required. An empty value ends the activity.
        mobilePhoneNumber = getIntent().getStringExtra(MOBILE_PHONE_NUMBER);
        if (TextUtils.isEmpty(mobilePhoneNumber)) {
            finish();
        }
        smsVerifyId = getIntent().getStringExtra(SMS_VERIFY_ID);
        if (TextUtils.isEmpty(smsVerifyId)) {
            finish();
        }
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_forget_pwd_second_step);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });

        tvTip = findViewById(R.id.tvTip);
        StringBuilder   sb = new StringBuilder();
        sb.append(getString(R.string.send_verify_code_to_mobile));
        // Formats in 3-4-rest groups, for example "12345678901" becomes "123 4567 8901". Numbers
        // shorter than 7 characters are shown as they are.
        String phoneNumber = mobilePhoneNumber.length() < 7 ? mobilePhoneNumber
                : mobilePhoneNumber.substring(0, 3) + " "
                + mobilePhoneNumber.substring(3, 7) + " "
                + mobilePhoneNumber.substring(7, mobilePhoneNumber.length());
        sb.append(phoneNumber);
        tvTip.setText(sb.toString());
        sb.setLength(0);

        tvSendCode = findViewById(R.id.tvSendCode);
        // Starts disabled because step one has just sent a code. The countdown built in loadData
        // receives this view.
        tvSendCode.setEnabled(false);
        tvSendCode.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                sendCode();
            }
        });

        tvLogin = findViewById(R.id.tvLogin);
        tvLogin.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                forgetPwd();
            }
        });

        etCode = findViewById(R.id.etCode);
        etPwd = findViewById(R.id.etPwd);
        SpannableString ss1 = new SpannableString(getString(R.string.input_verify_code));
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(18, true);
        ss1.setSpan(ass1, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etCode.setHint(new SpannedString(ss1));

        SpannableString ss2 = new SpannableString(getString(R.string.pls_input_password));
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(18, true);
        ss2.setSpan(ass2, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etPwd.setHint(new SpannedString(ss2));

    }

    @Override
    public void loadData() {
        // 60000 ms in total with a tick every 1000 ms, which gives 60 ticks.
        mc = new VerifyCodeCount(60000, 1000, this, tvSendCode);
        mc.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from updating the button after the screen is gone.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

    private void sendCode() {
        tvSendCode.setEnabled(false);
        SSZQUserApiImpl.getSSZQUserApiImpl().getSMSCode(mobilePhoneNumber,
                SIGN_IN, new SSZQObserver<ErrorInfo>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // Replaces the id so the reset matches the newest code.
                        smsVerifyId = (String) errorInfo.object;
                        showToast(getString(R.string.get_sms_code_success));
                        mc.start();
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        tvSendCode.setEnabled(true);
                        // On a "sms_verify_timeout" failure the typed code is cleared, since it is
                        // no longer valid.
                        if (errorInfo != null
                                && errorInfo.getMessage().equals(
                                        "sms_verify_timeout")) {
                            etCode.setText("");
                        }
                    }
                });
    }

    /**
     * Checks run in order: code present, password present, password at least 6 characters. For
     * example "abc12" is rejected with the six-character message.
     */
    private void forgetPwd() {
        final String smsCode = etCode.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            showToast(getString(R.string.un_input_sms_code));
            return;
        }

        final String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToast(getString(R.string.pls_input_password));
            return;
        }
        
        if (pwd.length() < 6) {
            showToast(getString(R.string.password_limit_six));
            return;
        }
        // The button is enabled again only on failure. On success login takes over.
        tvLogin.setEnabled(false);
        safePd.show();

        SSZQUserApiImpl.getSSZQUserApiImpl().forgetPassword(mobilePhoneNumber, pwd, smsVerifyId, smsCode,
                new SSZQObserver<ErrorInfo>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                       login(pwd);
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        tvLogin.setEnabled(true);
                    }
                });
    }

    /**
     * Expects a JSON object holding "user" and "access_token". The user is saved to the database
     * before it is cached in the application, so both getUser_2 and a later restart see it. finish
     * removes this step from the back stack.
     */
    private void login(String password) {
        final String customDeviceId = SystemUtil.getCustomDeviceId();
        String deviceName = SystemUtil.getDeviceName();
        SSZQUserApiImpl.getSSZQUserApiImpl().loginByPwd(mobilePhoneNumber,
                password, customDeviceId, deviceName,
                new SSZQObserver<ErrorInfo>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        JsonObject object = (JsonObject) errorInfo.object;
                        JsonObject userObj = object
                                .getAsJsonObject("user");
                        User user = SSZQNetWork.getGson().fromJson(userObj,
                                User.class);
                        user.save();
                        String accessToken = object
                                .get("access_token").getAsString();
                        SharedPreferencesUtil.save("access_token",
                                accessToken);
                        SSZQBaseApplication.setUser(user);
                        Intent mainIntent = RouteUtil
                                .getRouteIntent("MapActivity");
                        startActivity(mainIntent);
                        finish();
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        tvLogin.setEnabled(true);
                    }
                });
    }

}
