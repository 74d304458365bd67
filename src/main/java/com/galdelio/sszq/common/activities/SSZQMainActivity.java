/*
 * Runs the app's launch screen: on first install it shows a four-page guide, otherwise a splash
 * that requests permissions, animates and, for a signed-in user, counts down before handing off to
 * the subclass's toMapActivity. initVariables derives the login state from the stored user and
 * reads the install flag, initViews picks guide or splash, and loadData syncs unread
 * customer-service messages, moves a pending saved answer and starts the application timer.
 * Subclasses supply the splash layout, the background image set and the target screen. Denied
 * permissions lead to a dialog that either exits or opens app settings, and onResume retries the
 * request on return.
 */
package com.galdelio.sszq.common.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.receivers.MessageReceiver;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.Gson;
import com.meiqia.core.MQManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class SSZQMainActivity extends SSZQBaseActivity implements ViewPager.OnPageChangeListener {

    protected User user;
    /**
     * True once the guide has been shown on an earlier launch; read from shared preferences in
     * initVariables.
     */
    protected boolean isInstalled;

    protected ImageView ivLogo;
    protected ImageView ivCenterBg;
    protected TextView tvCountdown;
    protected LinearLayout llBottom;
    protected String customDeviceId;
    /**
     * Set only when a stored user exists; after permissions are granted, it chooses which splash
     * animation runs.
     */
    protected boolean isLogin;
    protected TextView tvLogin;

    /**
     * Splash countdown timer; built fresh each time initViewsOfLogin runs and started only by
     * animationWithIsLogged.
     */
    protected MyCount mc;

    /**
     * Together with clickNumber, tracks the debug logo-tap window; zero means no window is open.
     */
    protected long clickTime;
    protected int clickNumber;

    /**
     * Raised just before the app settings screen opens, so onResume requests permissions again
     * when the user returns.
     */
    protected boolean needCheckAgain;

    protected View view1;
    protected View view2;
    protected View view3;
    protected View view4;
    protected ViewPager viewPager; //对应的viewPager

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Observable.create(new ObservableOnSubscribe<String>() {
                              @Override
                              public void subscribe(ObservableEmitter<String> e) throws Exception {
                              }
                         }).map(new Function<String, String>() {
                                    @Override
                                    public String apply(@NonNull String s) throws Exception {
                                        return null;
                                    }
                                }).subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(String s) {

                               }

                               @Override
                               public void onError(Throwable e) {

                               }

                               @Override
                               public void onComplete() {

                               }
                           }
                );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计代码：App 启动
        JPushInterface.onResume(mContext);

        // Set after the user is sent to app settings, so permissions are requested again on
        // that return only.
        if (needCheckAgain) {
            needCheckAgain = false;
            setAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 统计代码：App 退出
        JPushInterface.onPause(this);
    }

    @Override
    public void initVariables() {
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes at
        // once and the rest of this setup is skipped, leaving user and the flags unset.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        user = SSZQBaseApplication.getUser_2();
        customDeviceId = SystemUtil.getCustomDeviceId();

        if (null != user) {
            // 已登录
            isLogin = true;
        }
        isInstalled = SharedPreferencesUtil.getBoolean("isInstalled", false);

        // Runs last, so subclasses see user, customDeviceId, isLogin and isInstalled already set.
        doAppUniqueThings();
    }

    protected abstract void doAppUniqueThings();

    @Override
    public void initViews(Bundle savedInstanceState) {
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);

        // 查看是否已引导
        if (isInstalled) {
            initViewsOfLogin();
        } else {
            // The flag is saved as soon as the guide appears, so the next launch goes straight to
            // the splash even if the guide was left unfinished.
            initViewsOfGuide();
            // 保存该次登录已安装
            SharedPreferencesUtil.save("isInstalled", true);
        }
    }

    @Override
    public void loadData() {
        if (null != user) {
            // The unread check runs only for a signed-in user; on success the shared flag is set
            // true for a non-empty list and false otherwise, and a failure leaves it as it was.
            MQManager.getInstance(this).getUnreadMessages(new OnGetMessageListCallback() {

                @Override
                public void onSuccess(List<MQMessage> messageList) {
                    // 初始化有无新消息的标记
                    if (null != messageList && messageList.size() > 0) {
                        MessageReceiver.haveNewMessage = true;
                    } else {
                        MessageReceiver.haveNewMessage = false;
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                }
            });

            // 查看是否有上一次的UA答案
            String uaStr = SharedPreferencesUtil.getString("lastUAAnswer", null);
            // With nothing stored, the string is null and Gson returns null, so nothing moves;
            // otherwise the answer is re-saved under its activity id and the temporary key is
            // removed.
            UserActivity ua = new Gson().fromJson(uaStr, UserActivity.class);
            if (ua != null) {
                SharedPreferencesUtil.save(ua.getActivity_id(), new Gson().toJson(ua));
                SharedPreferencesUtil.remove("lastUAAnswer");
            }
        }

        // 开始定时器
        SSZQBaseApplication.startTimer(null);
    }

    /**
     * 引导界面
     */
    private void initViewsOfGuide() {
        setContentView(R.layout.act_main_guide);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        LayoutInflater mLi = LayoutInflater.from(this);
        // Final, so the adapter and the last page's click handler share the same list.
        final List<View> views = new ArrayList<>();

        // ----------------------- 第一张引导页 ----------------
        view1 = mLi.inflate(R.layout.fm_guide_page, null);

        // ----------------------- 第二张引导页 ----------------
        view2 = mLi.inflate(R.layout.fm_guide_page, null);

        // ----------------------- 第三张引导页 ----------------
        view3 = mLi.inflate(R.layout.fm_guide_page, null);

        // ----------------------- 第四张引导页 ----------------
        view4 = mLi.inflate(R.layout.fm_guide_page, null);
        // Tapping the last page leaves the guide: the list is emptied, the page views are released
        // and initViewsOfLogin replaces the whole content view with the splash.
        view4.setOnClickListener(new MyOnClickListener() {

            @Override
            public void OnceOnClick(View arg0) {
                views.clear();

                view1 = null;
                view2 = null;
                view3 = null;
                view4 = null;

                initViewsOfLogin();
            }
        });

        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page is its own key, since instantiateItem returns the very view it adds.
                return view == o;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position,
                                    @NonNull Object object) {
                container.removeView(views.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(
                    @NonNull ViewGroup container, int position) {

                // Each page's image is set when the pager first asks for it, from bg_guide1 at
                // position 0 to bg_guide4 at position 3; the four pages share one layout and
                // differ only here.
                switch (position) {
                    case 0:
                        view1.findViewById(R.id.img).setBackgroundResource(R.drawable.bg_guide1);
                        break;
                    case 1:
                        view2.findViewById(R.id.img).setBackgroundResource(R.drawable.bg_guide2);
                        break;
                    case 2:
                        view3.findViewById(R.id.img).setBackgroundResource(R.drawable.bg_guide3);
                        break;
                    case 3:
                        view4.findViewById(R.id.img).setBackgroundResource(R.drawable.bg_guide4);
                        break;
                }

                container.addView(views.get(position));
                return views.get(position);
            }
        });

        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 登录加载界面初始化
     */
    protected void initViewsOfLogin() {
        // 3100 ms in 1000 ms steps: the first tick comes right at start and moves seconds from 4
        // to 3, matching the 3 already shown, and each later tick lowers it by one.
        mc = new MyCount(3100, 1000);
        // The subclass builds the splash here; tvCountdown and ivLogo are used right after, and
        // the animations use ivCenterBg and llBottom, so it must assign them.
        setContentView();

        tvCountdown.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // Cancelled first, so onFinish cannot call toMapActivity again after the manual
                // skip.
                mc.cancel();
                toMapActivity();
            }
        });

        // Permissions are requested each time the splash is built, including right after the
        // guide.
        setAnimation();

        // 调试模式下，3秒内连续点击logo可设置服务器地址
        if (SSZQBaseApplication.isDebug) {
            // The first tap opens a 3 s window, and from the sixth tap inside it (clickNumber
            // above 5) each tap shows the server dialog. A tap after the window clears both
            // counters, so the next tap opens a new window.
            ivLogo.setOnClickListener(v -> {
                clickNumber++;
                if (clickTime == 0) {
                    clickTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - clickTime < 3000) {
                    if (clickNumber > 5) {
                        EditText inputServer = new EditText(mContext);
                        String url = SharedPreferencesUtil.getString("debugUrl", "");
                        // A saved override wins; an empty saved value falls back to SSZQNetWork's
                        // debug address.
                        inputServer.setText(!TextUtils.isEmpty(url) ? url : SSZQNetWork.getDebugUrl());
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("设置服务器地址")
                                .setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
                                .setNegativeButton("取消", null);
                        builder.setPositiveButton("确认", (dialog, which) -> {
                            String newUrl = inputServer.getText().toString();
                            SharedPreferencesUtil.save("debugUrl", newUrl);
                            SSZQNetWork.resetConfig();
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    clickNumber = 0;
                    clickTime = 0;
                }
            });
        }
    }

    /**
     * 登录加载界面
     */
    protected abstract void setContentView();

    protected abstract TypedArray initImgArray();

    private void setAnimation() {
        // 检查权限
        RxPermissions rxPermissions = new RxPermissions(SSZQMainActivity.this);
        // RxPermissions emits one boolean for the whole group, true only when all five permissions
        // are granted.
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        if (isLogin) {
                            animationWithIsLogged();
                        } else {
                            animationWithNotLogged();
                        }
                    } else {
                        // Message 1 from the dialog ends the process; message 2 sets
                        // needCheckAgain and opens this app's details screen in system settings,
                        // so onResume retries the request when the user comes back.
                        SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, getString(R.string.lack_permission),
                                getString(R.string.exit), getString(R.string.to_open), false, true, new Handler(msg -> {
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
     * 已经签到的动画
     */
    private void animationWithIsLogged() {
        // 背景图片的动画效果
        PropertyValuesHolder ivCenterBgAm1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        // At 500 ms a background is chosen at random from the subclass's image array and faded in
        // over 250 ms; the array needs at least one entry, as nextInt(0) throws.
        new Handler().postDelayed(() -> {
            ivCenterBg.setVisibility(View.VISIBLE);
            TypedArray ar = initImgArray();
            int len = ar.length();
            int[] resIds = new int[len];

            for (int i = 0; i < len; i++) {
                resIds[i] = ar.getResourceId(i, 0);
            }

            Random rand = new Random();
            // Any index from 0 to len - 1, so with three images each has an equal chance.
            int randNum = rand.nextInt(resIds.length);

            ivCenterBg.setBackgroundResource(resIds[randNum]);
            ObjectAnimator.ofPropertyValuesHolder(ivCenterBg, ivCenterBgAm1).setDuration(250).start();
        }, 500);

        // 倒计时的动画效果
        PropertyValuesHolder tvCountdownAm1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        // At 1250 ms the countdown fades in over 500 ms already showing 3, and at 1750 ms, as that
        // fade ends, the timer starts.
        new Handler().postDelayed(() -> {
            tvCountdown.setVisibility(View.VISIBLE);
            tvCountdown.setText(String.format(getString(R.string.countdown), 3));
            ObjectAnimator.ofPropertyValuesHolder(tvCountdown, tvCountdownAm1).setDuration(500).start();
        }, 1250);

        // 启动倒计时
        new Handler().postDelayed(() -> mc.start(), 1750);
    }

    /**
     * 未登录时的执行的动画
     */
    protected void animationWithNotLogged() {
        // Unlike the signed-in path, no timer is started here, so nothing leaves the splash
        // automatically.
        PropertyValuesHolder ivCenterBgAm1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        // At 1000 ms the fixed center background fades in over 250 ms.
        new Handler().postDelayed(() -> {
            ivCenterBg.setVisibility(View.VISIBLE);
            ivCenterBg.setBackgroundResource(R.drawable.bg_loading_center1);
            ObjectAnimator.ofPropertyValuesHolder(ivCenterBg, ivCenterBgAm1).setDuration(250).start();
        }, 1000);

        // 登录方式选择，显示
        PropertyValuesHolder btLoginAm1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        // The shift is 60 times the value from getScreenDensity, upward; for a value of 3 the bar
        // rises 180 px.
        PropertyValuesHolder btLoginAm2 = PropertyValuesHolder.ofFloat("translationY", 0f, -ScreenUtil.getScreenDensity(mContext) * 60);

        // At 1750 ms the bottom block fades in and rises together over 750 ms.
        new Handler().postDelayed(() -> ObjectAnimator.ofPropertyValuesHolder(llBottom, btLoginAm1, btLoginAm2).setDuration(750).start(), 1750);

    }

    /**
     * 界面跳转
     */
    protected abstract void toMapActivity();

    /**
     * Inner class, so it reaches the activity's tvCountdown and toMapActivity directly.
     */
    class MyCount extends CountDownTimer {
        /**
         * Starts one above the first shown value because each tick decrements before displaying.
         */
        int seconds = 4;

        MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            seconds--;
            tvCountdown.setText(String.format(getString(R.string.countdown), seconds));
        }

        @Override
        public void onFinish() {
            // Stops the timer before leaving the splash. Nothing opens once the user has left it,
            // by a tap on the countdown or by back, even if the delayed start ran after that.
            cancel();

            if (!isFinishing()) {
                toMapActivity();
            }
        }
    }

    abstract protected void signInSuccess();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed after the app's activity stack is cleared, so the default back
            // handling does not also run.
            SSZQBaseApplication.outStackAllActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
