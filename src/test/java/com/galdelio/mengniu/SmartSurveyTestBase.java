package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SmartQuestionsAnswerActivity;
import com.galdelio.mengniu.activities.StoreLocationActivity;
import com.galdelio.mengniu.activities.TaskListActivity;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.activities.TaskPoiListActivity;
import com.galdelio.mengniu.services.LocationService;
import com.galdelio.sszq.common.activities.CustomCameraActivity;
import com.galdelio.sszq.common.activities.SmartQuestionEntranceActivity;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.fragments.question.SmartQuestionsFragment;
import com.galdelio.sszq.common.services.FileUploadService;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The way from the launcher to a store of the visit task, the device's position, answering rows
 * of the smart questions and QiNiu's cloud played by the back-end stand-in.
 */
@Config(shadows = ShadowAMapLocationClient.class, instrumentedPackages = "com.amap.api.location",
        qualifiers = "w400dp-h2400dp")
public abstract class SmartSurveyTestBase extends AppTestBase {
    static final String VISIT_TASK = "门店巡查";
    static final String STORE = "朝阳门便利店";
    /** The store's position, [lng, lat] as data.json keeps it. */
    static final double STORE_LNG = 116.435, STORE_LAT = 39.924;
    static final String STORE_ADDRESS = "北京市朝阳区朝阳门外大街1号";

    @Before
    public void deviceAndCloud() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // nineoldandroids' animation frames come every 10 ms, sooner than the paused looper's
        // vsync moves the clock, so an idle step would never end while one runs.
        ValueAnimator.setFrameDelay(100);
        // Free space on the card, which the camera checks before each photo.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        pointQiNiuAtBackend();
    }

    /**
     * As AppTestBase's, but first brings the running animations of the nineoldandroids library to
     * their end (endless ones, like the upload banner's breathing lamp, are stopped): under the
     * paused looper their frames never let an idle step end.
     */
    protected static void waitUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a moment. */
    static void idle() {
        for (String list : new String[]{"sAnimations", "sPendingAnimations"}) {
            try {
                Field f = ValueAnimator.class.getDeclaredField(list);
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                List<ValueAnimator> running = ((ThreadLocal<ArrayList<ValueAnimator>>) f.get(null)).get();
                for (ValueAnimator a : new ArrayList<>(running)) {
                    if (a.getRepeatCount() == ValueAnimator.INFINITE) {
                        a.cancel();
                    } else {
                        a.end();
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // ---- the way to a store

    /** Signs the field user in from the launcher and opens the map, located near the store. */
    MapActivity fieldUserOnMap() {
        assertEquals(MapActivity.class, LaunchTest.signInFromLauncher("13800000002", "field1234"));
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = c.get();
        controllers.put(map, c);
        map.onLocationChanged(ShadowAMapLocationClient.fix(STORE_LNG + 0.0005, STORE_LAT, STORE_ADDRESS));
        return map;
    }

    /** From the map's list mode: the task list, then the stores of the visit task. */
    TaskPoiListActivity visitTaskStores(MapActivity map) {
        map.findViewById(R.id.llListModel).performClick();
        TaskListActivity tasks = start(map, TaskListActivity.class);
        RecyclerView rvTasks = tasks.findViewById(R.id.rvTasks);
        waitUntil(() -> rvTasks.getAdapter().getItemCount() > 0);
        clickable(scrollTo(rvTasks, VISIT_TASK)).performClick();
        TaskPoiListActivity stores = start(tasks, TaskPoiListActivity.class);
        waitUntil(() -> findByText(stores.findViewById(R.id.lvUAs), STORE + "(传统)") != null);
        return stores;
    }

    TaskPoiDetailActivity openStore(TaskPoiListActivity stores, String name) {
        AdapterView<?> list = stores.findViewById(R.id.lvUAs);
        View row = rowOf(list, findByText(list, name + "(传统)"));
        list.performItemClick(row, list.getPositionForView(row), 0);
        return start(stores, TaskPoiDetailActivity.class);
    }

    /** The visit's questions, as the entrance lists their groups. */
    SmartQuestionEntranceActivity startVisit() {
        MapActivity map = fieldUserOnMap();
        TaskPoiDetailActivity detail = openStore(visitTaskStores(map), STORE);
        View start = detail.findViewById(R.id.tvStart);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        StoreLocationActivity location = locateAt(detail, STORE_LNG + 0.0005, STORE_LAT, STORE_ADDRESS);
        location.findViewById(R.id.tvDefaultHeaderRight).performClick();
        returnTo(detail, location);
        SmartQuestionEntranceActivity entrance = start(detail, SmartQuestionEntranceActivity.class);
        GridView groups = entrance.findViewById(R.id.gvGroups);
        waitUntil(() -> groups.getAdapter().getCount() == 3);
        return entrance;
    }

    SmartQuestionsAnswerActivity openGroup(SmartQuestionEntranceActivity entrance, int index) {
        GridView groups = entrance.findViewById(R.id.gvGroups);
        groups.performItemClick(groups.getChildAt(index), index, index);
        return start(entrance, SmartQuestionsAnswerActivity.class);
    }

    /** The location screen the caller opened for a result, located at the given place. */
    StoreLocationActivity locateAt(Activity caller, double lng, double lat, String address) {
        StoreLocationActivity location = start(caller, StoreLocationActivity.class);
        Robolectric.buildService(LocationService.class, lastStartedService("galdelio.intent.LocationService"))
                .create().startCommand(0, 1);
        ShadowAMapLocationClient.deliver(ShadowAMapLocationClient.fix(lng, lat, address));
        waitUntil(() -> ((TextView) location.findViewById(R.id.tvAddress)).getText().toString().equals(address));
        return location;
    }

    Intent lastStartedService(String action) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(next.getAction())) {
                found = next;
            }
        }
        assertNotNull("service " + action + " started", found);
        return found;
    }

    // ---- screens

    /** The request each screen opened for a result was started with. */
    private static final Map<Activity, Integer> requests = new HashMap<>();
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Builds the screen the activity started last (a result request or a plain start). */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent.getComponent() != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        // The screen left behind goes to the background, as on a device.
        if (controllers.containsKey(from) && !from.isFinishing()) {
            controllers.get(from).pause();
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        T started = c.get();
        controllers.put(started, c);
        if (request != null && request.intent.filterEquals(intent)) {
            requests.put(started, request.requestCode);
        }
        return started;
    }

    /** Hands a finished screen's result to the screen that opened it. */
    static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        try {
            Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            result.setAccessible(true);
            result.invoke(caller, requests.remove(finished), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        controllers.remove(finished).pause().stop().destroy();
        controllers.get(caller).resume();
        idle();
    }

    /** The first shown TextView under root whose text is exactly text, or null. */
    static TextView findByText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the list until a row shows the text, and returns that text's view. */
    static TextView scrollTo(RecyclerView rv, String text) {
        for (int i = 0; findByText(rv, text) == null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            idle();
        }
        return findByText(rv, text);
    }

    /** The nearest view from v up that takes clicks. */
    static View clickable(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The direct child of the list that holds v. */
    static View rowOf(ViewGroup list, View v) {
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the right-hand button of the prompt dialog showing now. */
    static void confirmPrompt() {
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.tvRight) != null);
        latestDialog().findViewById(R.id.tvRight).performClick();
        idle();
    }

    // ---- answering rows

    /** The question list of the answer page showing now. */
    static RecyclerView questions(FragmentActivity answer) {
        for (Fragment f : answer.getSupportFragmentManager().getFragments()) {
            if (f instanceof SmartQuestionsFragment && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView().findViewById(R.id.rvQuestions);
            }
        }
        throw new AssertionError("no question page shows");
    }

    /** The row of the question with that title on the page showing now. */
    static View row(FragmentActivity answer, String title) {
        waitUntil(() -> scrollTo(questions(answer), title) != null);
        RecyclerView rv = questions(answer);
        return rowOf(rv, findByText(rv, title));
    }

    /** Picks branches of a choice question (or a region) in its dialog. */
    static void choose(FragmentActivity answer, String title, String... branches) {
        row(answer, title).findViewById(R.id.tvText).performClick();
        waitUntil(() -> latestDialog() instanceof MaterialDialog && latestDialog().isShowing()
                && findByText(latestDialog().getWindow().getDecorView(), branches[0]) != null);
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        for (String branch : branches) {
            clickable(findByText(dialog.getWindow().getDecorView(), branch)).performClick();
            idle();
        }
        if (dialog.isShowing()) {
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        idle();
    }

    /** Types keys on the calculator of a number question and confirms. */
    void calculate(FragmentActivity answer, String title, String... keys) {
        row(answer, title).findViewById(R.id.tvText).performClick();
        // The page scrolls the row above the keypad a moment after it opens.
        idle();
        idle();
        idle();
        PopupWindow calculator = shadowOf(app).getLatestPopupWindow();
        assertNotNull(calculator);
        for (String key : keys) {
            findByText(calculator.getContentView(), key).performClick();
        }
        findByText(calculator.getContentView(), app.getString(R.string.confirm)).performClick();
        idle();
    }

    /** Takes n photos for a photo question with the camera and comes back. */
    void takePhotos(FragmentActivity answer, String title, int n) {
        row(answer, title).findViewById(R.id.rlTakePhoto).performClick();
        CustomCameraActivity camera = start(answer, CustomCameraActivity.class);
        String questionId = camera.getIntent().getStringExtra("question_id");
        for (int i = 0; i < n; i++) {
            int taken = i + 1;
            camera.findViewById(R.id.rlTakePhoto).performClick();
            waitUntil(() -> DataSupport.where("question_id = ?", questionId).count(UploadFile.class) >= taken);
        }
        if (!camera.isFinishing()) {
            camera.findViewById(R.id.tvOut).performClick();
        }
        returnTo(answer, camera);
    }

    /** Runs the upload service until no file waits for upload. */
    void uploadFiles() {
        Robolectric.buildService(FileUploadService.class).create().startCommand(0, 1);
        waitUntil(() -> DataSupport.where("status = ?", "uploading").count(UploadFile.class) == 0);
    }
}
