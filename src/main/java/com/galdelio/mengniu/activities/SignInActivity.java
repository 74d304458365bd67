/*
 * Signs a user in with a phone number plus either a password or an SMS code. initViews wires the
 * buttons and starts in password mode, and loadData builds the send-code countdown. sendCode asks
 * for a code and keeps the verify id the server returns. login checks the fields of the current
 * mode, locks the login button and calls the matching API with one shared observer. On success,
 * signInSuccess stores the user and token, then moves on. The two modes share state: setCodeMode
 * sets isCodeMode, and a code login needs the smsVerifyId left by an earlier successful sendCode.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.services.LocationService;
import com.galdelio.mengniu.utils.UserUtil;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.ForgetPwdFirstStepActivity;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.galdelio.sszq.common.widgets.VerifyCodeCount;
import com.google.gson.JsonObject;

/**
 * Sign-in by password or by SMS code. On success the user and token are stored and the user goes
 * where MainActivity's countdown would send them.
 */
public class SignInActivity extends SSZQBaseActivity {
    EditText etPhone;
    EditText etPwd;
    LinearLayout llCode;
    EditText etCode;
    TextView tvSendCode;
    TextView tvSwitchMode;
    TextView tvLogin;
    TextView tvForgetPwd;

    /**
     * SMS purpose sent with the code request, the same as the forgot-password steps.
     */
    private static final String SIGN_IN = "sign_in";

    /**
     * Decides which login call is made; it changes only through setCodeMode, so it always matches
     * the visible fields.
     */
    private boolean isCodeMode;
    /**
     * Null until a code request succeeds; each later successful request replaces it.
     */
    private String smsVerifyId;
    /**
     * Created in loadData and started only when a code request succeeds; cancelled in onDestroy so
     * it does not outlive the screen.
     */
    private VerifyCodeCount mc;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sign_in);
        etPhone = findViewById(R.id.etPhone);
        etPwd = findViewById(R.id.etPwd);
        llCode = findViewById(R.id.llCode);
        etCode = findViewById(R.id.etCode);
        tvSendCode = findViewById(R.id.tvSendCode);
        tvSendCode.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                sendCode();
            }
        });
        tvSwitchMode = findViewById(R.id.tvSwitchMode);
        tvSwitchMode.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                setCodeMode(!isCodeMode);
            }
        });
        tvLogin = findViewById(R.id.tvLogin);
        tvLogin.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                login();
            }
        });
        tvForgetPwd = findViewById(R.id.tvForgetPwd);
        tvForgetPwd.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                startActivity(new Intent(mContext, ForgetPwdFirstStepActivity.class));
            }
        });
        // Sets the password layout and the switch text together, as a later toggle would.
        setCodeMode(false);
    }

    @Override
    public void loadData() {
        // 60000 ms in 1000 ms ticks, tied to the send-code button.
        mc = new VerifyCodeCount(60000, 1000, this, tvSendCode);
    }

    @Override
    protected void onDestroy() {
        // Null if the screen is destroyed before loadData has run.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows either the password field or the code row.
     */
    private void setCodeMode(boolean codeMode) {
        isCodeMode = codeMode;
        if (isCodeMode) {
            etPwd.setVisibility(View.GONE);
            llCode.setVisibility(View.VISIBLE);
            tvSwitchMode.setText(R.string.sign_in_by_pwd);
        } else {
            etPwd.setVisibility(View.VISIBLE);
            llCode.setVisibility(View.GONE);
            tvSwitchMode.setText(R.string.sign_in_by_code);
        }
    }

    private void sendCode() {
        final String phoneNumber = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(getString(R.string.input_phone_number));
            return;
        }
        // Locked before the request so a second tap cannot send another one; only a failure
        // unlocks it here, and on success it stays locked while the countdown runs.
        tvSendCode.setEnabled(false);
        safePd.show();
        SSZQUserApiImpl.getSSZQUserApiImpl().getSMSCode(phoneNumber, SIGN_IN,
                new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // The latest verify id is the one the code is checked against.
                        smsVerifyId = (String) errorInfo.object;
                        showToast(getString(R.string.get_sms_code_success));
                        // The countdown starts only once the server has accepted the request.
                        mc.start();
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        // Unlocks the button so the user can ask again.
                        tvSendCode.setEnabled(true);
                    }
                });
    }

    private void login() {
        String phoneNumber = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(getString(R.string.input_phone_number));
            return;
        }
        // Device id and name go with both kinds of login.
        String customDeviceId = SystemUtil.getCustomDeviceId();
        String deviceName = SystemUtil.getDeviceName();
        // One observer serves both login calls, so success and failure are handled the same way in
        // either mode.
        SSZQObserver observer = new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                signInSuccess((JsonObject) errorInfo.object);
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // Unlocks login for a retry; on success the screen finishes instead.
                tvLogin.setEnabled(true);
            }
        };
        // Only the visible mode's field is read; text left in the hidden field is ignored.
        if (isCodeMode) {
            String smsCode = etCode.getText().toString().trim();
            // A code is only valid together with the verify id of the request that sent it.
            if (TextUtils.isEmpty(smsVerifyId) || TextUtils.isEmpty(smsCode)) {
                showToast(getString(R.string.un_input_sms_code));
                return;
            }
            // Locked only after every check has passed, so an early return never leaves the button
            // disabled.
            tvLogin.setEnabled(false);
            safePd.show();
            SSZQUserApiImpl.getSSZQUserApiImpl().loginByCode(phoneNumber, smsVerifyId, smsCode,
                    customDeviceId, deviceName, observer);
        } else {
            // Not trimmed like the phone and code, so leading or trailing spaces count as part of
            // the password.
            String pwd = etPwd.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                showToast(getString(R.string.pls_input_password));
                return;
            }
            tvLogin.setEnabled(false);
            safePd.show();
            SSZQUserApiImpl.getSSZQUserApiImpl().loginByPwd(phoneNumber, pwd,
                    customDeviceId, deviceName, observer);
        }
    }

    /**
     * The reply holds "user" and "access_token"; both are stored as after a password reset.
     */
    private void signInSuccess(JsonObject object) {
        // Parsed from the nested "user" object of the reply with the network layer's Gson.
        User user = SSZQNetWork.getGson().fromJson(object.getAsJsonObject("user"), User.class);
        user.save();
        String accessToken = object.get("access_token").getAsString();
        // The token is saved to preferences and also given to the network layer at once.
        SharedPreferencesUtil.save("access_token", accessToken);
        SSZQNetWork.setAccessToken(accessToken);
        SSZQBaseApplication.setUser(user);
        // Ties this device's push id to the signed-in user.
        UserUtil.setAliasAndTags(this);

        // The same targets as MainActivity's countdown.
        if (user.isBoss()) {
            // Boss users also get LocationService started before their entrance screen.
            startService(new Intent(this, LocationService.class));
            startActivity(new Intent(mContext, EntrancesActivity.class));
        } else {
            startActivity(new Intent(mContext, MapActivity.class));
        }
        // Finishing keeps Back from returning to the sign-in form.
        finish();
    }
}
