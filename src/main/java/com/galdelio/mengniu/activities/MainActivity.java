/*
 * Runs the launch screen, which finishes itself when an existing task is only brought to the
 * front, loads the saved user and re-registers push alias and tags when the device's push
 * registration id has changed. After the runtime permissions are granted, it plays one of two
 * intro animations. A logged-in user gets a countdown that, when it ends or is tapped, opens the
 * boss entrance or the map screen. A logged-out user gets a login button that opens sign-in. The
 * isLogin and user fields are set in initVariables and read by initViews, setAnimation and
 * toMapActivity, so initVariables must run first.
 */
package com.galdelio.mengniu.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.mengniu.MyApplication;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.services.LocationService;
import com.galdelio.mengniu.utils.UserUtil;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MainActivity extends SSZQBaseActivity {
    @Override
    public void initVariables() {
        // When the launcher only brings an existing task to the front, this new copy closes at
        // once instead of replaying the intro over the running screens.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        user = SSZQBaseApplication.getUser_2();

        if (user != null) {
            isLogin = true;
        }

        // MIUI devices take the id from Xiaomi push and all others from JPush, so the value
        // compared below depends on the platform.
        String devicesRegistrationID; //设备registration id
        if (SystemUtil.isMIUI()) {
            devicesRegistrationID = MiPushClient.getRegId(this);
        } else {
            devicesRegistrationID = JPushInterface.getRegistrationID(this);
        }
        // Because && binds tighter than ||, a logged-in user re-registers when the stored id is
        // empty, or when the device id is non-empty and differs from it. For example, stored "a"
        // and device "b" re-registers, while an empty device id never does.
        if (user != null && (TextUtils.isEmpty(user.getDevice_registration_id())
                || !TextUtils.isEmpty(devicesRegistrationID) && !devicesRegistrationID.equals(user.getDevice_registration_id()))) {
            UserUtil.setAliasAndTags(this);
        }
    }

    ImageView ivLogo;
    ImageView ivCenterBg;
    TextView tvCountdown;
    LinearLayout llBottom;
    TextView tvLogin;

    private boolean isToMap = false;
    private User user;
    private MyCount mc;
    private boolean isLogin;
    private boolean needCheckAgain;

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_main_login);
        ivLogo = findViewById(R.id.ivLogo);
        ivCenterBg = findViewById(R.id.ivCenterBg);
        tvCountdown = findViewById(R.id.tvCountdown);
        llBottom = findViewById(R.id.llBottom);
        tvLogin = findViewById(R.id.tvLogin);

        tvLogin.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                startActivity(new Intent(mContext, SignInActivity.class));
                finish();
            }
        });

        // A logged-in user sees no login button, so the logo is centred in its RelativeLayout.
        if (isLogin) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivLogo.setLayoutParams(param);
        }

        // The timer runs 3100 ms with 1000 ms ticks. It is only started from
        // animationWithIsLogged.
        mc = new MyCount(3100, 1000);
        // Tapping the countdown skips the rest of the timer. Cancelling first keeps onFinish from
        // trying to navigate a second time.
        tvCountdown.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                mc.cancel();
                toMapActivity();
            }
        });

        setAnimation();

        // In debug builds, six or more logo taps within 3 s of the first tap open a dialog that
        // edits the server address. For example, taps at 0, 0.4, 0.8, 1.2, 1.6 and 2.0 s reach
        // clickNumber 6 on the last one and show the dialog. A tap 3 s or more after the first
        // resets both counters, and the next tap starts a new window.
        if (SSZQBaseApplication.isDebug) {
            ivLogo.setOnClickListener(v -> {
                clickNumber++;
                if (clickTime == 0) {
                    clickTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - clickTime < 3000) {
                        if (clickNumber > 5) {
                            final EditText inputServer = new EditText(mContext);
                            String setUrl = SharedPreferencesUtil.getString("debugUrl", "");
                            // The field is prefilled with the saved debugUrl, or with the network
                            // layer's default debug URL when none has been saved.
                            inputServer.setText(!TextUtils.isEmpty(setUrl) ? setUrl : SSZQNetWork.getDebugUrl());
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("设置服务器地址").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);
                            builder.setPositiveButton("确认", (dialog, which) -> {
                                String debugUrl = inputServer.getText().toString();
                                SharedPreferencesUtil.save("debugUrl", debugUrl);
                                SSZQNetWork.resetConfig();
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    } else {
                        clickNumber = 0;
                        clickTime = 0;
                    }
                }
            });
        }
    }

    @Override
    public void loadData() {
        // Closes every other tracked activity, so that only this screen is left. Any activity
        // whose simple class name equals this one's is kept.
        SSZQBaseApplication.startTimer(null);
        if (MyApplication.activities != null) {
            for (Activity activity : MyApplication.activities) {
                if (!activity.getClass().getSimpleName().equals(getClass().getSimpleName())) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(mContext);
        // Set when the user is sent to the settings screen, so the permissions are requested
        // again on that return only.
        if (needCheckAgain) {
            needCheckAgain = false;
            setAnimation();
        }
    }

    private void setAnimation() {
        // RxPermissions emits a single boolean here, true only when all five permissions are
        // granted. One denial sends the user to the prompt instead of the animation.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        if (isLogin) {
                            animationWithIsLogged();
                        } else {
                            animationWithNotLogged();
                        }
                    } else {
                        if (mContext == null) {
                            return;
                        }
                        SSZQDialogView.showPromptDialog(
                                mActivity,
                                R.drawable.bg_prompt,
                                null,
                                getString(R.string.lack_permission),
                                getString(R.string.exit),
                                getString(R.string.to_open),
                                false,
                                true,
                                new Handler(msg -> {
                                    // Message 1 ends the process. Message 2 opens this app's
                                    // system settings page and sets needCheckAgain, so that
                                    // onResume asks for the permissions again when the user comes
                                    // back.
                                    if (msg.what == 1) {
                                        System.exit(0);
                                    } else if (msg.what == 2) {
                                        needCheckAgain = true;
                                        Uri packageURI = Uri.parse("package:" + SSZQBaseApplication.currentPackage);
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        startActivity(intent);
                                    }
                                    return false;
                                }));
                    }
                });
    }

    /**
     * 未登录时的动画
     */
    private void animationWithNotLogged() {
        PropertyValuesHolder am1 = PropertyValuesHolder.ofFloat("alpha", 0, 1);

        new Handler().postDelayed(() -> {
            ivCenterBg.setVisibility(View.VISIBLE);
            ivCenterBg.setBackgroundResource(R.drawable.bg_loading_center);
            ObjectAnimator
                    .ofPropertyValuesHolder(ivCenterBg, am1)
                    .setDuration(250)
                    .start();
        }, 1000);

        PropertyValuesHolder btLoginAm1 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        // Moves the bottom bar up by 100 density-independent units in pixels. For example, density
        // 3 gives -300 px.
        PropertyValuesHolder btLoginAm2 = PropertyValuesHolder.ofFloat("translationY", 0, -ScreenUtil.getScreenDensity(mContext) * 100);

        // The login button appears at 1750 ms, after the centre background has started fading in
        // at 1000 ms.
        new Handler().postDelayed(() -> {
            tvLogin.setVisibility(View.VISIBLE);
            ObjectAnimator.ofPropertyValuesHolder(llBottom, btLoginAm1, btLoginAm2)
                    .setDuration(750)
                    .start();
        }, 1750);

    }

    /**
     * 已登录时的动画
     */
    private void animationWithIsLogged() {
        ivCenterBg.setVisibility(View.GONE);

        PropertyValuesHolder am1 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        new Handler().postDelayed(() -> {
            tvCountdown.setVisibility(View.VISIBLE);
            // Shows 3 before the timer starts, which matches the first value its tick will write.
            tvCountdown.setText(String.format(getString(R.string.countdown), 3));
            ObjectAnimator
                    .ofPropertyValuesHolder(tvCountdown, am1)
                    .setDuration(500)
                    .start();
        }, 1250);

        new Handler().postDelayed(() -> {
            // Cancels any running timer and resets s to 4 before restarting. Each tick decrements
            // s before it is shown, so the display starts at 3 again.
            mc.cancel();
            mc.s = 4;
            mc.start();
        }, 1750);
    }

    /**
     * Counts down on the countdown text and then navigates. It touches tvCountdown and
     * toMapActivity of the enclosing activity, so it only works while that activity's views exist.
     */
    class MyCount extends CountDownTimer {
        int s = 4;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and
         *                          {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            --s;
            tvCountdown.setText(String.format(getString(R.string.countdown), s));
        }

        @Override
        public void onFinish() {
            this.cancel();
            toMapActivity();
        }
    }

    /**
     * Tap count and first-tap time for the debug server dialog. Both go back to 0 when a tap comes
     * 3 s or more after the first.
     */
    protected int clickNumber;
    protected long clickTime;

    private void toMapActivity() {
        // The tap on the countdown and the timer can both arrive here; only the first one
        // navigates, and neither once the user has left the screen.
        if (isToMap || isFinishing()) {
            return;
        }
        isToMap = true;

        // Boss users start the location service and go to the entrance screen. Everyone else goes
        // to the map with a custom transition, which must be set right after startActivity to take
        // effect.
        if (user.isBoss()) {
            startService(new Intent(this, LocationService.class));
            startActivity(new Intent(mContext, EntrancesActivity.class));
            finish();
        } else {
            startActivity(new Intent(mContext, MapActivity.class));
            overridePendingTransition(R.anim.in_from_map, R.anim.exit_main);
            finish();
        }
    }
}
