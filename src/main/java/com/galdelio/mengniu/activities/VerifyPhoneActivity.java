/*
 * Binds a phone number to the account after two checks. A locally drawn image code gates the SMS
 * request, and the server validates the SMS code before bindPhone is called. Verifying, retrying
 * and skipping each first need a tagged location with a city or province. Skip binds with a null
 * number. A 60-second MyCount timer holds the get-code button after each request and is ended
 * early when a request fails. smsId from the SMS request ties the later validation to that
 * request.
 */
package com.galdelio.mengniu.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.listener.SimpleTextWatcher;
import com.galdelio.common.util.BPUtil;
import com.galdelio.common.util.StringUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.mengniu.utils.AMapUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

public class VerifyPhoneActivity extends SSZQBaseActivity {
    EditText etPhoneNumber;
    EditText etImageCode;
    EditText etVerifyCode;
    ImageView ivImageCode;
    TextView tvLeft;
    TextView tvTitle;
    TextView tvConfirm;
    TextView tvGetCode;
    TextView tvSkip;
    TextView tvReviewDescription;
    ImageView ivMask;
    /**
     * Created in loadData and cancelled in onDestroy.
     */
    private MyCount mc;
    /**
     * Captured when the SMS code is requested and later used for binding. Confirm re-checks only
     * the format of the field's current text, so an edit made after requesting is not what gets
     * bound.
     */
    private String phoneNumber;
    /**
     * Id returned by the SMS request and sent with the typed code to validVerifyCode. It stays
     * null until a request succeeds.
     */
    private String smsId;
    /**
     * This flag is set as soon as binding starts and is reset when a new SMS code is requested.
     * After a failed bind, Confirm retries the bind directly without checking the SMS code again.
     */
    private boolean completeVerifyPhone;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_verify_phone);

        tvReviewDescription = (TextView) findViewById(R.id.tvReviewDescription);
        tvLeft = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_light);
        tvLeft.setOnClickListener(new MyOnClickListener() {

            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.verify_phone);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new MyOnClickListener() {

            @Override
            public void OnceOnClick(View view) {
                // Both checks run on every press, including a retry of a failed bind.
                String phone = etPhoneNumber.getText().toString().trim();
                if (!StringUtil.isMobileNumber(phone)) {
                    showToast(getString(R.string.must_input_phone_number), Toast.LENGTH_SHORT);
                    return;
                }
                String smsCode = etVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(smsCode)) {
                    showToast(getString(R.string.un_input_sms_code), Toast.LENGTH_SHORT);
                    return;
                }
                if (completeVerifyPhone) {
                    AMapLocation aMapLocation = AMapUtil.getHaveTagLocation();
                    // A location counts as ready only when it exists and has a city or a province.
                    // For example, a fix with a province but no city passes.
                    if(aMapLocation == null || (TextUtils.isEmpty(aMapLocation.getCity()) && TextUtils.isEmpty(aMapLocation.getProvince()))){
                        showToast(getString(R.string.waiting_position), Toast.LENGTH_SHORT);
                        return;
                    }
                    uploadData(aMapLocation, phoneNumber);
                } else {
                    verifyPhone();
                }
            }
        });
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvGetCode.setOnClickListener(new MyOnClickListener() {

            @Override
            public void OnceOnClick(View view) {
                // The input is lower-cased before the comparison, so it matches only if getCode
                // returns the same lower-case text.
                String imageCode = etImageCode.getText().toString().trim().toLowerCase();
                if (!imageCode.equals(BPUtil.getInstance().getCode())) {
                    showToast(getString(R.string.must_image_code), Toast.LENGTH_SHORT);
                    return;
                }
                String phone = etPhoneNumber.getText().toString().trim();
                if (StringUtil.isMobileNumber(phone)) {
                    phoneNumber = phone;
                    // Greys the button at once. getSMSCode then disables it and starts the
                    // countdown.
                    tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_gray));
                    getSMSCode();
                } else {
                    showToast(getString(R.string.must_input_phone_number), Toast.LENGTH_SHORT);
                }
            }
        });
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        etImageCode = (EditText) findViewById(R.id.etImageCode);
        // Gives live feedback as the user types: a black button and border on a match, a grey
        // button and red border otherwise. It only colours the views, and the get-code click
        // repeats the check.
        etImageCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String imageCode = etImageCode.getText().toString().trim().toLowerCase();
                if (imageCode.equals(BPUtil.getInstance().getCode())) {
                    tvGetCode.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                    etImageCode.setBackgroundResource(R.drawable.radius_25dp_col_white_border_black);
                } else {
                    tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_gray));
                    etImageCode.setBackgroundResource(R.drawable.radius_25dp_col_white_border_red);
                }
            }
        });
        etVerifyCode = (EditText) findViewById(R.id.etSMSCode);
        ivImageCode = (ImageView) findViewById(R.id.ivImageCode);
        ivImageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new bitmap changes the code getCode returns, so the typed text is re-checked
                // against it and recoloured the same way as in the text watcher.
                ivImageCode.setImageBitmap(BPUtil.getInstance().createBitmap());
                String imageCode = etImageCode.getText().toString().trim().toLowerCase();
                if (imageCode.equals(BPUtil.getInstance().getCode())) {
                    tvGetCode.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                    etImageCode.setBackgroundResource(R.drawable.radius_25dp_col_white_border_black);
                } else {
                    tvGetCode.setTextColor(ContextCompat.getColor(mContext, R.color.text_light_gray));
                    etImageCode.setBackgroundResource(R.drawable.radius_25dp_col_white_border_red);
                }
            }
        });
        tvSkip = (TextView) findViewById(R.id.tvSkip);
        tvSkip.setOnClickListener(new MyOnClickListener() {

            @Override
            public void OnceOnClick(View view) {
                // The same location rule applies as for Confirm, but a null number is bound
                // instead of a verified one.
                AMapLocation aMapLocation = AMapUtil.getHaveTagLocation();
                if (aMapLocation == null) {
                    showToast(getString(R.string.waiting_position), Toast.LENGTH_SHORT);
                    return;
                }
                if(TextUtils.isEmpty(aMapLocation.getCity()) && TextUtils.isEmpty(aMapLocation.getProvince())){
                    showToast(getString(R.string.waiting_position), Toast.LENGTH_SHORT);
                    return;
                }

                uploadData(aMapLocation, null);
            }
        });

        ivMask = (ImageView) findViewById(R.id.ivMask);
    }

    @Override
    public void loadData() {
        // Draws the first image code. The countdown runs 60000 ms with a tick every 1000 ms, and
        // it only starts when a code is requested.
        ivImageCode.setImageBitmap(BPUtil.getInstance().createBitmap());
        mc = new MyCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        mc.cancel();
        super.onDestroy();
    }

    // 获取短信验证码
    private void getSMSCode() {
        // These steps run before the network call, so the button is locked and the countdown shown
        // even while waiting. Clearing completeVerifyPhone makes the next Confirm validate the new
        // code.
        tvGetCode.setEnabled(false);
        completeVerifyPhone = false;
        mc.start();

        UserApiImpl.getUserApiImpl().getVerifyCode(phoneNumber, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                smsId = (String) errorInfo.object;
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // Calling onFinish by hand cancels the countdown and restores the button, so the
                // user can ask again right away.
                mc.onFinish();
            }
        });
    }

    // 短信验证验证码
    private void verifyPhone() {
        // Confirm reaches this path without checking location itself, so the check is made here
        // before any request.
        final AMapLocation aMapLocation = AMapUtil.getHaveTagLocation();
        if (aMapLocation == null || (TextUtils.isEmpty(aMapLocation.getCity()) && TextUtils.isEmpty(aMapLocation.getProvince()))) {
            showToast(getString(R.string.waiting_position), Toast.LENGTH_SHORT);
            return;
        }
        safePd.show();
        String smsCode = etVerifyCode.getText().toString().trim();
        // smsId is null if no SMS request has succeeded yet.
        UserApiImpl.getUserApiImpl().validVerifyCode(smsCode, smsId, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                uploadData(aMapLocation, phoneNumber);
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // Every failure frees the get-code button. Only the "sms_verify_code_wrong" type
                // writes a message into tvReviewDescription and shows it.
                mc.onFinish();
                if(errorInfo == null) return;  // no network: the observer shows a toast
                if(errorInfo.getType().equals("sms_verify_code_wrong")){
                    tvReviewDescription.setText(R.string.sms_verify_code_wrong);
                    tvReviewDescription.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void uploadData(AMapLocation aMapLocation, String phoneNumber) {
        completeVerifyPhone = true;
        // All inputs are locked while the bind request is open. On failure they are unlocked, and
        // on success a toast is shown and the screen closes.
        etPhoneNumber.setEnabled(false);
        etVerifyCode.setEnabled(false);
        ivImageCode.setEnabled(false);
        tvGetCode.setEnabled(false);

        UserApiImpl.getUserApiImpl().bindPhone(phoneNumber, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                showToast(getString(R.string.bind_phone_success), Toast.LENGTH_SHORT);
                VerifyPhoneActivity.this.finish();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                etPhoneNumber.setEnabled(true);
                etVerifyCode.setEnabled(true);
                ivImageCode.setEnabled(true);
                tvGetCode.setEnabled(true);
            }
        });
    }

    // 定时器
    private class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds come from integer division, which floors them. For example, 59800 ms
            // remaining shows "59s" through countdown_sms_code.
            tvGetCode.setText(getString(R.string.countdown_sms_code, (millisUntilFinished / 1000) + "s"));
        }

        @Override
        public void onFinish() {
            // cancel() stops pending ticks when onFinish is called by hand from a failure
            // callback, so no later tick overwrites the restored label.
            this.cancel();
            tvGetCode.setEnabled(true);
            tvGetCode.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
            tvGetCode.setText(R.string.get_verify_code);
        }
    }
}
