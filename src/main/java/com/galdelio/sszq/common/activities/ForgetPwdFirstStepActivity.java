/*
 * First step of password recovery. The user enters a phone number, the server is asked for an SMS
 * code of type "sign_in", and on success the number and the returned verify id are passed as
 * extras to ForgetPwdSecondStepActivity. The progress dialog is created in initVariables and shown
 * by sendCode while the request runs.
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
import com.galdelio.common.view.LineEditText;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

/**
 * 忘记密码第一步，填写手机号码
 */
public class ForgetPwdFirstStepActivity extends SSZQBaseActivity {

    ImageView      ivBack;
    LineEditText   etPhoneNumber;
    TextView       tvGetCode;

    /**
     * Same code type that the second step sends when it asks for the code again.
     */
    private static final String SIGN_IN = "sign_in";

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_forget_pwd_first_step);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });

        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        tvGetCode = findViewById(R.id.tvGetCode);
        tvGetCode.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                sendCode();
            }
        });
        // The span's dip flag makes the hint 18dp no matter what text size the field uses.
        // Wrapping it in SpannedString keeps the span when it is set as the hint.
        SpannableString ss1 = new SpannableString(getString(R.string.input_mobile_phone));
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(18, true);
        ss1.setSpan(ass1, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etPhoneNumber.setHint(new SpannedString(ss1));
    }

    @Override
    public void loadData() {

    }

    /**
     * Only emptiness is checked; any non-empty text is sent as the number. The button stays
     * disabled while the request runs and is enabled again in both outcomes, which blocks
     * duplicate requests.
     */
    private void sendCode() {
        final String phoneNumber = etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(getString(R.string.input_phone_number));
            return;
        }
        safePd.show();
        tvGetCode.setEnabled(false);

        SSZQUserApiImpl.getSSZQUserApiImpl().getSMSCode(phoneNumber,
                SIGN_IN, new SSZQObserver<ErrorInfo>(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        tvGetCode.setEnabled(true);
                        showToast(getString(R.string.get_sms_code_success));
                        // The verify id that the second step needs to reset the password.
                        String smsVerifyId = (String) errorInfo.object;
                        Intent intent = new Intent(mContext,
                                ForgetPwdSecondStepActivity.class);
                        intent.putExtra(ForgetPwdSecondStepActivity.MOBILE_PHONE_NUMBER, phoneNumber);
                        intent.putExtra(ForgetPwdSecondStepActivity.SMS_VERIFY_ID,
                                smsVerifyId);
                        startActivity(intent);
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        tvGetCode.setEnabled(true);
                    } 
                });
    }
}
