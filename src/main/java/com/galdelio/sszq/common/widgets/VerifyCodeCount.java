/*
 * A countdown timer for an SMS verification code. On each tick it writes the remaining whole
 * seconds into the given TextView. When the countdown ends, it re-enables the view and restores
 * the "get verify code" label.
 */
package com.galdelio.sszq.common.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.galdelio.sszq.common.R;

/**
 * 短信验证码倒计时
 */
public class VerifyCodeCount extends CountDownTimer {
    Context context;
    private TextView textView;

    public VerifyCodeCount(long millisInFuture, long countDownInterval, Context context, TextView view) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        textView = view;
    }

    @Override
    public void onTick(long first) {
        // Integer division truncates the seconds, so 59999 ms left shows as "59s".
        textView.setText(context.getString(R.string.countdown_sms_code, String.valueOf(first / 1000) + "s"));
    }

    @Override
    public void onFinish() {
        cancel();
        // The view is re-enabled only here, at the end of the countdown.
        textView.setEnabled(true);
        textView.setText(R.string.get_verify_code);
    }
}
