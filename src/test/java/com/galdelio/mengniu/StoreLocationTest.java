/*
 * Drives the store location picker end to end under Robolectric, with the location client replaced
 * by ShadowAMapLocationClient so each test pushes fixes by hand. locationServiceReports takes the
 * last service intent the app asked for, runs LocationService on it and feeds it the given fixes
 * in order. The picker tests press the header's right button and hand the picker's result back by
 * hand to the screen that opened it. The three service tests listen on the default EventBus and
 * expect exactly one report after five tries: the fix within 100 m if one comes, else the most
 * accurate fix, else the failure with its code.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SmartQuestionsAnswerActivity;
import com.galdelio.mengniu.activities.StoreLocationActivity;
import com.galdelio.mengniu.activities.TaskListActivity;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.activities.TaskPoiListActivity;
import com.galdelio.mengniu.services.LocationService;
import com.galdelio.sszq.common.activities.SmartQuestionEntranceActivity;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.OtherEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The store location picker: the device's fix, the distance rules, a place picked on the map, the result. */
@Config(shadows = ShadowAMapLocationClient.class)
public class StoreLocationTest extends MapJobsBase {

    // The Chaoyangmen corner shop, whose patrol task must be started within 500 m.
    private static final double SHOP_LAT = 39.924, SHOP_LNG = 116.435;

    @Before
    public void noListenersYet() {
        // The shadow's listener list is reached statically and outlives a test, so clients
        // registered by an earlier test are dropped here before this test delivers fixes.
        ShadowAMapLocationClient.listeners.clear();
    }

    /** The system runs the location service the screen asked for, and the device gives it fixes. */
    private void locationServiceReports(AMapLocation... fixes) {
        // Drains the queue of started services and keeps only the last intent, so the check below
        // is made on the most recent start request.
        Intent started = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started = i;
        }
        // Fails with a clear message here rather than with a null intent inside buildService.
        assertNotNull("the location service was not started", started);
        assertEquals("galdelio.intent.LocationService", started.getAction());
        // Fixes are delivered only after create and startCommand (flags 0, start id 1) have run,
        // so whatever the service prepares there is in place before the first fix.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        for (AMapLocation fix : fixes) {
            // Each fix goes to the registered listeners in argument order; the service tests
            // depend on that order.
            ShadowAMapLocationClient.deliver(fix);
        }
    }

    private static AMapLocation failed(int code) {
        // A fix carrying only an error code, with no coordinates or accuracy set.
        AMapLocation fix = new AMapLocation("lbs");
        fix.setErrorCode(code);
        return fix;
    }

    /** The picker the detail screen opens when the user starts a visit of the shop. */
    private Intent startVisitAtTheShop(TaskPoiDetailActivity[] detailOut) {
        MapActivity map = fieldUserMapAt(SHOP_LAT, SHOP_LNG);
        // The marker exists only after the map has loaded the stores, so the test waits before
        // tapping it and picking the patrol task in the popup.
        waitUntil(() -> storeNames(map).contains("朝阳门便利店"));
        map.onMarkerClick(storeMarker(map, "朝阳门便利店"));
        clickRow(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvUAs), "门店巡查");
        TaskPoiDetailActivity detail = next(map, TaskPoiDetailActivity.class);
        TextView start = detail.findViewById(R.id.tvStart);
        // The start button appears only after the detail has loaded; clicking it earlier would not
        // exercise the start path.
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        // The detail screen goes out through the one-element array because the return value is
        // already the picker's intent, and the caller needs the detail to receive the picker's
        // result.
        detailOut[0] = detail;
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(StoreLocationActivity.class.getName(), componentOf(pick));
        return pick;
    }

    @Test
    public void startingAVisitTakesTheFixedPlaceToTheNewVisit() {
        TaskPoiDetailActivity[] detail = new TaskPoiDetailActivity[1];
        Intent pick = startVisitAtTheShop(detail);
        // The picker is built from a copy, so pick stays as the detail sent it when it is passed
        // to receiveResult later.
        StoreLocationActivity picker = Robolectric.buildActivity(StoreLocationActivity.class, new Intent(pick)).setup().get();
        // Accuracy is 30 m and the point lies about 30 m from the shop, well inside the 500 m
        // limit.
        AMapLocation here = fix(39.9242, 116.4352, 30);
        locationServiceReports(here);
        assertEquals(here.getAddress(), ((TextView) picker.findViewById(R.id.tvAddress)).getText().toString());

        picker.findViewById(R.id.tvDefaultHeaderRight).performClick();
        // The picker finishes only when it accepts the place; a refusal keeps it open, as the
        // far-away test shows.
        assertTrue(picker.isFinishing());
        // Robolectric does not route results between separately built activities, so the result is
        // handed to the detail by hand.
        shadowOf(detail[0]).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The survey is started later than the result call returns, hence the wait.
        waitUntil(() -> shadowOf(detail[0]).peekNextStartedActivity() != null);
        Intent survey = shadowOf(detail[0]).getNextStartedActivity();
        assertEquals(SmartQuestionEntranceActivity.class.getName(), survey.getComponent().getClassName());
        // The new visit of the shop keeps the picked place as where it was answered.
        UserActivity visit = DataSupport.where("activity_id = ?", survey.getStringExtra("activity_id")).findFirst(UserActivity.class);
        assertEquals("5d0000000000000000000001", visit.getPoi_id());
        // Stored as longitude first, then latitude: [116.4352, 39.9242].
        assertEquals(List.of(116.4352, 39.9242), visit.getAnswer_location());
    }

    @Test
    public void farFromTheShopTheVisitCannotStart() {
        Intent pick = startVisitAtTheShop(new TaskPoiDetailActivity[1]);
        StoreLocationActivity picker = Robolectric.buildActivity(StoreLocationActivity.class, new Intent(pick)).setup().get();
        // At the Guomao supermarket, about 3 km away.
        locationServiceReports(fix(39.909, 116.461, 30));
        picker.findViewById(R.id.tvDefaultHeaderRight).performClick();
        assertTrue(dialogText().contains("只有到店才能答题哦!"));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void reportingANewStoreOpensItsFormAtTheFixedPlace() {
        MapActivity map = fieldUserMapAt(SHOP_LAT, SHOP_LNG);
        map.findViewById(R.id.llListModel).performClick();
        TaskListActivity tasks = next(map, TaskListActivity.class);
        clickItem(tasks.findViewById(R.id.rvTasks), "门店巡查");
        TaskPoiListActivity stores = next(tasks, TaskPoiListActivity.class);
        stores.findViewById(R.id.tvReported).performClick();
        Intent pick = shadowOf(stores).getNextStartedActivity();
        // Opened without a store position.
        StoreLocationActivity picker = Robolectric.buildActivity(StoreLocationActivity.class, new Intent(pick)).setup().get();
        AMapLocation here = fix(39.9301, 116.4402, 30);
        locationServiceReports(here);
        picker.findViewById(R.id.tvDefaultHeaderRight).performClick();

        shadowOf(stores).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil(() -> shadowOf(stores).peekNextStartedActivity() != null);
        Intent form = shadowOf(stores).getNextStartedActivity();
        assertEquals(SmartQuestionsAnswerActivity.class.getName(), componentOf(form));
        // A missing extra would read as 0, so this also proves the extra is set.
        assertEquals(2, form.getIntExtra("userType", 0));
        assertEquals(here.getAddress(), ((LocationInfo) form.getParcelableExtra("location_info")).address);
    }

    /** Counts the location service's reports. */
    public static class Reports {
        /**
         * Collects every OtherEvent posted to the default bus while registered.
         */
        final List<OtherEvent<?>> events = new ArrayList<>();

        @Subscribe
        public void onOtherEvent(OtherEvent<?> event) {
            events.add(event);
        }
    }

    private Reports listen() {
        Reports reports = new Reports();
        // Each caller unregisters before asserting, so a failing assertion never leaves this
        // subscriber on the shared default bus.
        EventBus.getDefault().register(reports);
        return reports;
    }

    @Test
    public void aFixWithin100mIsReportedOnceEvenOnTheFifthTry() {
        Reports reports = listen();
        // Started directly so that locationServiceReports finds a service intent; setPackage
        // limits the action to this app.
        app.startService(new Intent("galdelio.intent.LocationService").setPackage(app.getPackageName()));
        // Accuracies 300, 250, a failure, 400, then 50 on the fifth try: only the 50 m fix may be
        // reported.
        locationServiceReports(fix(39.92, 116.43, 300), fix(39.92, 116.43, 250), failed(12),
                fix(39.92, 116.43, 400), fix(39.9201, 116.4301, 50));
        EventBus.getDefault().unregister(reports);
        assertEquals(1, reports.events.size());
        assertEquals("get_location_info_success", reports.events.get(0).getType());
        assertEquals(50, ((LocationInfo) reports.events.get(0).getData()).accuracy, 0);
    }

    @Test
    public void afterFiveFixesTheMostAccurateIsReported() {
        Reports reports = listen();
        app.startService(new Intent("galdelio.intent.LocationService").setPackage(app.getPackageName()));
        // Accuracies 300, 150, 250, 400, 200; none is within 100 m, so the 150 m fix at latitude
        // 39.9202 should win.
        locationServiceReports(fix(39.92, 116.43, 300), fix(39.9202, 116.4302, 150), fix(39.92, 116.43, 250),
                fix(39.92, 116.43, 400), fix(39.92, 116.43, 200));
        EventBus.getDefault().unregister(reports);
        assertEquals(1, reports.events.size());
        LocationInfo best = (LocationInfo) reports.events.get(0).getData();
        assertEquals(150, best.accuracy, 0);
        // The latitude proves the reported coordinates come from the 150 m fix, not merely its
        // accuracy.
        assertEquals(39.9202, best.lat, 1e-9);
    }

    @Test
    public void fiveFailuresAreReportedWithTheErrorCode() {
        Reports reports = listen();
        app.startService(new Intent("galdelio.intent.LocationService").setPackage(app.getPackageName()));
        // A 13 sits among the 12s; the message below expects 12.
        locationServiceReports(failed(12), failed(12), failed(13), failed(12), failed(12));
        EventBus.getDefault().unregister(reports);
        assertEquals(1, reports.events.size());
        assertEquals("get_location_info_failed", reports.events.get(0).getType());
        assertEquals("无法获取您当前的精确位置,错误码:12", reports.events.get(0).getData());
    }
}
