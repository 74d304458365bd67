package com.galdelio.mengniu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.galdelio.backend.BackendServer;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.ZoneInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the back-end stand-in on this machine and the real MyApplication pointed at it through the
 * app's own "debugUrl" preference. Each test gets the server's seed data afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static int port;
    private Thread.UncaughtExceptionHandler processHandler;
    protected BackendServer backend;
    protected MyApplication app;

    @Before
    public void startBackendAndApp() throws Exception {
        // The host's share under Robolectric: no native libraries, and the app data folder a
        // device has (CommonDBHelper puts SQLite's temp files below it).
        SoLoader.setInTestMode();
        // Each app start is a new process on a device: crash handlers the app installs go with it.
        processHandler = Thread.getDefaultUncaughtExceptionHandler();
        new File("/data/data/com.galdelio.mengniu/databases").mkdirs();
        backend = new BackendServer();
        // The same port for every test: the app's API singletons outlive a test.
        port = backend.start(port, new File("stubs/backend/data.json"));
        app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.save("debugUrl", "http://127.0.0.1:" + port + "/");
        SSZQNetWork.resetConfig();
    }

    @After
    public void stopBackend() {
        backend.stop();
        Thread.setDefaultUncaughtExceptionHandler(processHandler);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** All the texts an activity shows, in view order. */
    protected static String screenText(Activity activity) {
        return viewText(activity.getWindow().getDecorView());
    }

    /** The texts shown under a view, one a line. */
    protected static String viewText(View v) {
        StringBuilder sb = new StringBuilder();
        collectText(v, sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * QiNiu's cloud is played by the back-end stand-in: its directory entry for the bucket of the
     * stand-in's tokens points the served SDK's uploads at the stand-in.
     */
    protected void pointQiNiuAtBackend() throws Exception {
        JsonObject set;
        synchronized (backend) {
            set = backend.state().setting("upload_settings");
        }
        Constructor<?> index = Class.forName("com.qiniu.android.common.AutoZone$ZoneIndex")
                .getDeclaredConstructor(String.class, String.class);
        index.setAccessible(true);
        Field zones = AutoZone.class.getDeclaredField("zones");
        zones.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Object, ZoneInfo> map = (Map<Object, ZoneInfo>) zones.get(AutoZone.autoZone);
        String host = "127.0.0.1:" + backend.port();
        Map<String, Long> frozen = new HashMap<>();  // the SDK marks hosts it gave up on here
        frozen.put(host, 0L);
        map.put(index.newInstance(set.get("access_key").getAsString(), set.get("bucket").getAsString()),
                new ZoneInfo(86400, Collections.singletonList(host), frozen));
    }
}
