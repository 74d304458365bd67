package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.MyUAListActivity;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.UserActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The field user's way in for the UA jobs: sign in from the launcher, the map located by the
 * device at a place, and the screens the app opens from there.
 */
public abstract class FieldUserTestBase extends AppTestBase {

    /** Near the store 西单MA店 (116.374, 39.907), where the seed user answers a price survey. */
    static final double XIDAN_LAT = 39.9071, XIDAN_LNG = 116.3742;

    @Before
    public void theDevice() {
        // Frames come as the clock is advanced: an endless animation (the upload banner's
        // breathing) then can't keep the looper busy forever.
        ShadowChoreographer.setPaused(true);
        // A device's storage stays in one place, but each test here gets its own while the app's
        // folders are statics made once: they are made again for this test's storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SSZQBaseApplication.BASE = Environment.getExternalStorageDirectory() + "/sszq";
        SSZQBaseApplication.createMKDir();
        // The device's storage has room for photos (1 GB free).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private static int startId;

    /**
     * The system runs the services of these types that the app started since the last call: a
     * start goes to the running instance, or to a new one once the last has stopped itself.
     */
    @SafeVarargs
    protected static void runStartedServices(Class<? extends Service>... types) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            for (Class<? extends Service> type : types) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    ServiceController<?> running = services.get(type);
                    if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                        running = Robolectric.buildService(type, intent).create();
                        services.put(type, running);
                    }
                    running.startCommand(0, ++startId);
                }
            }
        }
    }

    /** A file the stand-in keeps (uploads and seeds), or null. */
    protected byte[] storedFile(String key) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/files/" + key)
                .openConnection();
        try {
            return c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : null;
        } finally {
            c.disconnect();
        }
    }

    /** A record of the stand-in's state (read under its lock). */
    protected JsonObject stored(String list, String key, String value) {
        synchronized (backend) {
            JsonObject o = backend.state().find(list, key, value);
            return o == null ? null : o.deepCopy();
        }
    }

    /** Signs the field user in from the launcher and opens the map, located by the device. */
    protected MapActivity signInToMap(double lat, double lng) {
        assertEquals(MapActivity.class, LaunchTest.signInFromLauncher("13800000002", "field1234"));
        MapActivity map = build(null, MapActivity.class, new Intent(app, MapActivity.class));
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setErrorCode(0);
        fix.setProvince("北京市");
        fix.setCity("北京市");
        fix.setDistrict("西城区");
        fix.setAdCode("110102");
        map.onLocationChanged(fix);
        return map;
    }

    /** The map's "my activities" entry. */
    protected MyUAListActivity openMyUAs(MapActivity map) {
        map.findViewById(R.id.llMyUserActivities).performClick();
        return next(map, MyUAListActivity.class);
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private static final Map<Activity, Activity> parents = new HashMap<>();
    private static final Map<Activity, Intent> intents = new HashMap<>();

    @After
    public void forgetScreens() {
        services.clear();
        controllers.clear();
        parents.clear();
        intents.clear();
    }

    /**
     * Opens the screen the activity started last (explicit or by route action), as the system
     * would: the caller goes to the background and the new screen comes up.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type, target(intent));
        if (controllers.containsKey(from)) {
            controllers.get(from).pause().stop();
        }
        return build(from, type, intent);
    }

    private static <T extends Activity> T build(Activity from, Class<T> type, Intent intent) {
        // A copy: the system resolves the started intent without changing what the caller sent.
        ActivityController<T> c = Robolectric.buildActivity(type, new Intent(intent)).setup();
        controllers.put(c.get(), c);
        parents.put(c.get(), from);
        intents.put(c.get(), intent);
        return c.get();
    }

    /**
     * A screen that finished: the screen that opened it comes back, with its result when it
     * asked for one.
     */
    protected static <T extends Activity> T back(Activity child) {
        waitUntil(child::isFinishing);
        @SuppressWarnings("unchecked")
        T parent = (T) parents.get(child);
        controllers.get(child).pause();
        ActivityController<?> c = controllers.get(parent);
        c.restart();
        try {
            shadowOf(parent).receiveResult(intents.get(child), shadowOf(child).getResultCode(),
                    shadowOf(child).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without asking for a result
        }
        c.resume();
        controllers.get(child).stop().destroy();
        idle();
        return parent;
    }

    /** The class an intent opens, resolving route actions through the manifest. */
    protected static Class<?> target(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            assertEquals("route " + intent.getAction(), 1, found.size());
            name = found.get(0).activityInfo.name;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a moment (what is due now and soon). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The device's back key. */
    protected static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The row (0-based, below the header) of a UA list showing this activity, or -1. */
    protected static int rowOf(ListView list, String activityId) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof UserActivity && activityId.equals(((UserActivity) o).getActivity_id())) {
                return i - 1;
            }
        }
        return -1;
    }

    /** Clicks row i (0-based, below the list header) of a pull-to-refresh list. */
    protected static void clickRow(ListView list, int i) {
        shadowOf(list).populateItems();  // the rows as the screen shows them
        list.performItemClick(null, i + 1, 0);
    }

    /** Waits for a showing dialog with a view of this text and clicks that view. */
    protected static void clickInDialog(String text) {
        try {
            waitUntil(() -> inDialog(text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in the dialogs: " + dialogTexts());
        }
        inDialog(text).performClick();
        idle();
    }

    /** The texts of the showing dialogs. */
    protected static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                sb.append('[').append(viewText(d.getWindow().getDecorView()).replace('\n', '|')).append(']');
            }
        }
        return sb.toString();
    }

    /** The view of this text in a showing dialog, or null. */
    protected static View inDialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                View v = findText(shown.get(i).getWindow().getDecorView(), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The first view under root showing this text, or null. */
    protected static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
