/*
 * Prepares the app process when it starts. It creates storage folders under external storage and
 * sets up the local database, preferences, crash handler, networking and two image libraries. It
 * then starts the upload service, registers the progress receiver and begins keeping the server
 * time. Subclasses supply initParams, which runs first so that currentPackage and the static paths
 * are set before anything reads them, and initThirdConfig, which runs only in the main process.
 * The class also holds shared static state: the cached user, a list of open activities managed by
 * the stack helpers, and serverTime, which is fetched every ten minutes and advanced locally once
 * a second in between.
 */
package com.galdelio.sszq.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.localData.CommonDBHelper;
import com.galdelio.sszq.common.network.SSZQAppApiImpl;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.receivers.ProgressReceiver;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.CrashHandler;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

/**
 * 基础的Application，各个项目应该都有自己的application<br/>
 * 由于这个framework不能独立存在，所以它是一个abstract，只能被继承<br/>
 * 它所独有的就是做一些初始化的操作，比如：建立目录，初始化第三方库
 */
public abstract class SSZQBaseApplication extends LitePalApplication {

    public final static String PHILIPPINES  = "philippines";
    public final static String ZH_CN        = "zh_cn";

    public static String versionCountry;

    public static boolean isDebug = false;

    protected static final String TAG = "SSZQApplication";

    /**
     * Not final. createMKDir builds every sub-path from whatever BASE holds when it runs, so a new
     * value set in initParams moves all the folders.
     */
    public static String BASE               = Environment.getExternalStorageDirectory() + "/sszq";
    /**
     * This and the following paths stay null until createMKDir runs.
     */
    public static String BASE_PICS;
    public static String BASE_LOG;
    public static String BASE_SOUNDS;
    /**
     * Unlike the other paths this one is relative ("sszq/sounds/"), with no storage root in front
     * and with a trailing slash.
     */
    public static String SOUNDS_DIR_FILE;
    public static String DOWNLOAD_FILE;
    public static Class  mainActivityClass;
    public static String currentPackage;

    protected static boolean isStartMQ   = false;

    private static DisplayImageOptions options;
    /**
     * Created lazily by inStack, so each stack helper first returns early while it is still null.
     */
    public static List<Activity> activities;

    protected static User user;

    /** qiniu domain name */
    public static String qiNiuDomainName;

    /**
     * Milliseconds. It is written under the class lock both by network callbacks and by the
     * one-second ticker thread.
     */
    public static long         serverTime;
    @SuppressLint("StaticFieldLeak")
    private static Timer       timer;
    @SuppressLint("StaticFieldLeak")
    private static Timer       longTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before createMKDir and the process check, which read values a subclass may set
        // here.
        initParams();
        createMKDir();

        LitePal.initialize(this);
        // Runs after LitePal.initialize so the helper sees an initialized database layer.
        CommonDBHelper.getInstance().initDB(this);

        SharedPreferencesUtil.init(this.getApplicationContext());

        CrashHandler handler = CrashHandler.getInstance();
        handler.init(getApplicationContext());
        Fresco.initialize(this);

        SSZQNetWork.initNetWork();

        // Three download threads at below-normal priority, a 2 MB memory cache, a 5 s connect
        // timeout and a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(3).threadPriority(
                Thread.NORM_PRIORITY - 2).memoryCacheSize(2 * 1024 * 1024)
                .imageDownloader(
                        new BaseImageDownloader(getApplicationContext(), 5 * 1000, // connectTimeout
                                // (5 s)
                                30 *1000)) // readTimeout (30 s)
                .build();

        ImageLoader.getInstance().init(config);

        // An unreadable process name (null) counts as the main process, so third-party setup still
        // runs.
        String proName = getProcessName(android.os.Process.myPid());
        if (proName == null || proName.equals(currentPackage)) {
            initThirdConfig();
        }

        // startService can throw, for example IllegalStateException when background service starts
        // are not allowed. A failure here is logged and does not abort startup.
        try {
            this.startService(new Intent(getApplicationContext(), FileUploadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Price-table progress reports ("updateProgress" from the answer screen) need one
        // long-lived receiver for their timer.
        registerReceiver(new ProgressReceiver(), new IntentFilter(ProgressReceiver.UPDATE_PROGRESS_ACTION));

        // No handler to notify at startup. The first fetch fires at once because the schedule
        // delay is 0.
        startTimer(null);

        // Restores the last stored user. Recently submitted UA ids are requested only when someone
        // is logged in.
        user = User.findLast(User.class);
        if (user!=null){
            SSZQUAApiImpl.getSSZQUApiImpl().getRecentlySubmittedUAIds();
        }
        new Thread();
    }

    /**
     * init params
     */
    protected abstract void initParams();

    /**
     * initThird configs
     */
    protected abstract void initThirdConfig();

    /**
     * get the display option about image
     */
    public static DisplayImageOptions getOption() {
        // Built on the first call and reused afterwards. RGB_565 uses two bytes per pixel instead
        // of four, at the cost of transparency.
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    // 设置下载的图片是否缓存在内存中
                    .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return options;
    }

    /**
     * Debug logging follows BuildConfig.DEBUG. Stopping JPush's crash handler after init leaves
     * crash capture to the handler installed in onCreate.
     */
    protected void initJPush() {
        if (BuildConfig.DEBUG) {
            JPushInterface.setDebugMode(true);
        } else {
            JPushInterface.setDebugMode(false);
        }
        JPushInterface.init(getApplicationContext());
        JPushInterface.stopCrashHandler(getApplicationContext());
    }

    public static User getUser_2() {
        // A null result is not cached, so each call retries the database until a user has been
        // stored.
        if (user == null) {
            user = User.findLast(User.class);
        }
        return user;
    }

    public static void setUser(User user_) {
        user = user_;
    }

    /**
     * @return whether starts the mq service
     */
    public static boolean isStartMQ() {
        return isStartMQ;
    }

    /**
     * Paths are assigned even when storage is not mounted; folders are created only when it is.
     * Order matters: mkdirs on log creates the missing BASE folder, which the later plain mkdir
     * calls for sounds and files need as their parent.
     */
    public static void createMKDir() {
        BASE_PICS = BASE + "/pics";
        BASE_LOG = BASE + "/log";
        BASE_SOUNDS = BASE + "/sounds";
        SOUNDS_DIR_FILE = "sszq" + "/sounds/";
        DOWNLOAD_FILE = BASE + "/files";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File files = new File(BASE_LOG);
            if (!files.exists()) {
                files.mkdirs();
            }
            files = new File(BASE_PICS);
            if (!files.exists()) {
                files.mkdirs();
            }
            files = new File(BASE_SOUNDS);
            if (!files.exists()) {
                files.mkdir();
            }
            files = new File(DOWNLOAD_FILE);
            if (!files.exists()) {
                files.mkdir();
            }
        }
    }

    public static void inStack(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        activities.add(activity);
    }

    /**
     * Matches getLocalClassName, the class name relative to the package, and removes only the
     * first match. The return right after remove stops the for-each before it touches the changed
     * list.
     */
    public static void outStack(String activityName) {
        if (activities == null) {
            return;
        }
        for (Activity activity : activities) {
            if (activity.getLocalClassName().equals(activityName)) {
                activities.remove(activity);
                return;
            }
        }
    }

    /**
     * Finishes every tracked activity, then empties the list in one step instead of removing while
     * iterating.
     */
    public static void outStackAllActivity() {
        if (activities == null) {
            return;
        }
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this);
    }

    /**
     * Both outcomes seed serverTime, from the server's Long in errorInfo.object or from the device
     * clock, then start the ticker once and send message 0 to the handler if there is one.
     * Example: a response of 1,000,000 ms becomes 1,001,000 at once, because the first tick has no
     * delay, and 1,004,000 three seconds later.
     */
    private static void initServerTime(final Handler handler) {
        SSZQAppApiImpl.getAppApiImpl().getServerTime(
                new SSZQObserver<ErrorInfo>(null, null, null) {

                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        synchronized (SSZQBaseApplication.class) {
                            serverTime = ((Long) errorInfo.object).longValue();
                        }
                        // Later refreshes only overwrite serverTime; the same ticker keeps adding
                        // 1000 each second.
                        if (timer == null) {
                            timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    synchronized (SSZQBaseApplication.class) {
                                        serverTime += 1000L;
                                    }
                                }
                            }, 0, 1000L);
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        synchronized (SSZQBaseApplication.class) {
                            serverTime = System.currentTimeMillis();
                        }
                        if (timer == null) {
                            timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    synchronized (SSZQBaseApplication.class) {
                                        serverTime += 1000L;
                                    }
                                }
                            }, 0, 1000L);
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * Only the first call schedules anything, so only that call's handler is ever notified. 600000
     * ms is ten minutes.
     */
    public static void startTimer(final Handler handler) {
        if (longTimer == null) {
            longTimer = new Timer();
            // refresh the server time every 10 minutes
            longTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    initServerTime(handler);
                }
            }, 0, 600000L);
        }
    }

    /**
     * 获取当前进程名称
     */
    protected static String getProcessName(int pid) {
        // Reads /proc/<pid>/cmdline. Its NUL-padded first line is trimmed, since trim strips
        // characters up to U+0020, NUL included. Any read error returns null.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Finishes and drops every tracked activity whose simple class name is not MapActivity.
     * Iterator.remove allows removal during the traversal.
     */
    public static void outStackUnMapActivity() {
        if (activities == null) {
            return;
        }
        Iterator<Activity> iter = activities.iterator();
        while (iter.hasNext()) {
            Activity activity = iter.next();
            if (!activity.getClass().getSimpleName().equals("MapActivity")) {
                activity.finish();
                iter.remove();
            }
        }
    }

}
