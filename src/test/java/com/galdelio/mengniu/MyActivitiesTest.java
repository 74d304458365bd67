/*
 * Tests the field user's own-activities screen through its two tabs. It covers giving up and
 * deleting from a row's swipe menu and planning a drive route through the ticked stores. It also
 * covers counting a chosen day's visits. Outcomes are checked both on screen and in the back end's
 * stored activities. For routing, the test feeds a hand-built AMap drive result straight into the
 * listener the route screen registered, found by reflection, so no network call is made. Row
 * positions in the list are offset by a header row, which both helpers below account for.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import android.widget.TextView;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.galdelio.mengniu.activities.MyUAListActivity;
import com.galdelio.mengniu.activities.RouteSearchActivity;
import com.galdelio.mengniu.activities.VisitStatisticsActivity;
import com.galdelio.sszq.common.entities.UserActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Modifier;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My activities: the two tabs, giving up, deleting, route planning and a day's visits. */
public class MyActivitiesTest extends FieldUserTestBase {
    /**
     * Activity ids as both the list items and the back end's activities collection hold them.
     */
    static final String PRICE_SURVEY = "5e0000000000000000000006";  // answering, at 西单MA店
    static final String STORE_VISIT = "5e0000000000000000000002";  // answering, at 国贸超市
    static final String ONLINE_SURVEY = "5e0000000000000000000009";  // answering, online
    static final String SUBMITTED_SURVEY = "5e0000000000000000000007";  // submitted 2024-06-05
    static final String FRIDGE_PHOTO = "5e0000000000000000001301";  // answering, at 西单MA店

    /**
     * The in-progress tab lists what the user is answering, the committed tab what was submitted;
     * giving one up takes it off the list and hands it back to the pool.
     */
    @Test
    public void tabsListTheActivitiesAndGivingUpHandsOneBack() {
        MyUAListActivity mine = openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG));
        ListView list = mine.findViewById(R.id.lvUAs);
        waitUntil(() -> rowOf(list, PRICE_SURVEY) >= 0);
        // The in-progress tab's activity rows, in the order the list shows them.
        assertEquals(Arrays.asList(FRIDGE_PHOTO, ONLINE_SURVEY, PRICE_SURVEY, STORE_VISIT), ids(list));

        swipeMenu(list, rowOf(list, PRICE_SURVEY), "放弃");
        clickInDialog("放弃活动");
        waitUntil(() -> rowOf(list, PRICE_SURVEY) < 0);
        // Giving up leaves the activity in the back end with status "opening" rather than deleting
        // it.
        assertEquals("opening", stored("activities", "activity_id", PRICE_SURVEY).get("status").getAsString());

        mine.findViewById(R.id.tvCommit).performClick();
        waitUntil(() -> rowOf(list, SUBMITTED_SURVEY) >= 0);
        // The committed tab replaces the list's rows.
        assertEquals(Arrays.asList(SUBMITTED_SURVEY, "5e0000000000000000000001"), ids(list));
    }

    /** Deleting a committed activity asks first, then removes it here and at the back end. */
    @Test
    public void deletingACommittedActivity() {
        MyUAListActivity mine = openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG));
        ListView list = mine.findViewById(R.id.lvUAs);
        waitUntil(() -> rowOf(list, PRICE_SURVEY) >= 0);
        mine.findViewById(R.id.tvCommit).performClick();
        waitUntil(() -> rowOf(list, SUBMITTED_SURVEY) >= 0);

        swipeMenu(list, rowOf(list, SUBMITTED_SURVEY), "删除");
        // The delete confirmation's button carries the same text as the one for giving up.
        clickInDialog("放弃活动");
        waitUntil(() -> rowOf(list, SUBMITTED_SURVEY) < 0);
        // Deleting marks the stored activity as deleted.
        assertTrue(stored("activities", "activity_id", SUBMITTED_SURVEY).get("deleted").getAsBoolean());
    }

    /**
     * Route planning takes the chosen stores (offline activities in progress) to the route screen,
     * which asks AMap's route service for a drive through them and draws the route it gets.
     */
    @Test
    public void routePlanningDrawsTheDriveThroughTheChosenStores() throws Exception {
        MyUAListActivity mine = openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG));
        ListView list = mine.findViewById(R.id.lvUAs);
        waitUntil(() -> rowOf(list, STORE_VISIT) >= 0);
        mine.findViewById(R.id.tvRoute).performClick();
        // Tapping route shows the route-type popup and puts the list into ticking mode. The popup
        // is kept so the drive option can be tapped after the ticks change.
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Unticks one of the stores at 西单, leaving PRICE_SURVEY and STORE_VISIT. ONLINE_SURVEY
        // never reaches the route.
        clickRow(list, rowOf(list, FRIDGE_PHOTO));  // one of the two at 西单 left out
        types.getContentView().findViewById(R.id.rlDrive).performClick();

        RouteSearchActivity route = next(mine, RouteSearchActivity.class);
        List<UserActivity> stops = route.getIntent().getParcelableArrayListExtra("activities");
        List<String> chosen = new ArrayList<>();
        for (UserActivity ua : stops) {
            chosen.add(ua.getActivity_id());
        }
        // The route screen gets the still-ticked offline activities, in list order.
        assertEquals(Arrays.asList(PRICE_SURVEY, STORE_VISIT), chosen);

        // AMap's route service: a drive from here past 西单MA店 to 国贸超市, one step a leg.
        DrivePath path = new DrivePath();
        path.setSteps(Arrays.asList(step("西长安街", XIDAN_LAT, XIDAN_LNG, 39.907, 116.374),
                step("建国门内大街", 39.907, 116.374, 39.909, 116.461)));
        DriveRouteResult result = new DriveRouteResult();
        result.setPaths(Arrays.asList(path));
        result.setStartPos(new LatLonPoint(XIDAN_LAT, XIDAN_LNG));
        result.setTargetPos(new LatLonPoint(39.909, 116.461));
        // Calls the route screen's own listener directly with the hand-built result, standing in
        // for the service's reply. Idling afterwards lets the map draw.
        routeListener(route).onDriveRouteSearched(result, 1000);
        idle();

        MapView map = route.findViewById(R.id.routeMap);
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        // Stop markers are titled with the store's name and address on two lines, and step markers
        // with the road's name.
        assertTrue(titles.toString(), titles.contains("西单MA店\n北京市西城区西单北大街120号"));
        assertTrue(titles.toString(), titles.contains("国贸超市\n北京市朝阳区建国门外大街1号"));
        assertTrue(titles.toString(), titles.contains("西长安街"));
    }

    /** With every store unticked, a drive closes the route screen back to my activities. */
    @Test
    public void routePlanningWithNoStoreChosenClosesTheRouteScreen() {
        MyUAListActivity mine = openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG));
        ListView list = mine.findViewById(R.id.lvUAs);
        waitUntil(() -> rowOf(list, STORE_VISIT) >= 0);
        mine.findViewById(R.id.tvRoute).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clicking each ticked row unticks it, so no store is left chosen.
        for (String id : Arrays.asList(FRIDGE_PHOTO, PRICE_SURVEY, STORE_VISIT)) {
            clickRow(list, rowOf(list, id));
        }
        types.getContentView().findViewById(R.id.rlDrive).performClick();

        RouteSearchActivity route = next(mine, RouteSearchActivity.class);
        assertTrue(route.getIntent().getParcelableArrayListExtra("activities").isEmpty());
        // With no stops the route screen finishes itself, and going back lands on my activities.
        assertEquals(mine, back(route));
    }

    /** The committed tab's statistics count a chosen day's visited stores by channel. */
    @Test
    public void visitStatisticsCountADaysStoresByChannel() {
        MyUAListActivity mine = openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG));
        mine.findViewById(R.id.tvCommit).performClick();
        // On the committed tab the route button opens the visit statistics instead of the route
        // popup.
        mine.findViewById(R.id.tvRoute).performClick();
        VisitStatisticsActivity stats = next(mine, VisitStatisticsActivity.class);
        ListView channels = stats.findViewById(R.id.lvChannel);
        idle();
        assertEquals(0, channels.getAdapter().getCount());  // nothing visited today

        stats.findViewById(R.id.tvDefaultHeaderRight).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) stats.getFragmentManager().findFragmentByTag("picker date");
        // Months count from zero here, so 5 is the sixth month.
        picker.onDayOfMonthSelected(2024, 5, 5);  // 2024-06-05
        // Waiting on the count is needed because the day's figures load after the pick.
        waitUntil(() -> channels.getAdapter().getCount() == 2);  // a price survey and an order
        assertEquals("2024年6月5日", ((TextView) stats.findViewById(R.id.tvDefaultHeaderTitle)).getText().toString());
        // Creates the rows' views so their text can be read.
        shadowOf(channels).populateItems();
        assertTrue(viewText(channels), viewText(channels).contains("20店"));
        assertTrue(viewText(channels), viewText(channels).contains("传统"));
    }

    // ----

    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof UserActivity) {
                ids.add(((UserActivity) o).getActivity_id());
            }
        }
        return ids;
    }

    /** Swipes a row open and clicks its menu item. */
    static void swipeMenu(ListView list, int row, String item) {
        // Row indices exclude the header, hence the +1. A fresh row view is built from the adapter
        // and its menu item found by text, so the row need not be on screen.
        View rowView = list.getAdapter().getView(row + 1, null, list);
        View button = findText(rowView, item);
        assertNotNull("no \"" + item + "\" in the row's menu", button);
        button.performClick();
    }

    /**
     * The road name doubles as the step's instruction, and the polyline runs straight between the
     * two points.
     */
    static DriveStep step(String road, double lat1, double lng1, double lat2, double lng2) {
        DriveStep step = new DriveStep();
        step.setInstruction(road);
        step.setRoad(road);
        step.setPolyline(Arrays.asList(new LatLonPoint(lat1, lng1), new LatLonPoint(lat2, lng2)));
        return step;
    }

    /** The listener the route screen gave AMap's route search (where the service's answer goes). */
    static RouteSearch.OnRouteSearchListener routeListener(Activity route) throws Exception {
        // mRouteSearch is private to the route screen, so reflection reaches it before searching
        // its fields for the listener.
        Field f = RouteSearchActivity.class.getDeclaredField("mRouteSearch");
        f.setAccessible(true);
        Object found = find(f.get(route), RouteSearch.OnRouteSearchListener.class, 3);
        assertNotNull(found);
        return (RouteSearch.OnRouteSearchListener) found;
    }

    /**
     * Depth-first search through instance fields for the first object of the type, declared order
     * first, then superclasses up to Object. With depth 3 it looks at the start object and at
     * objects up to three references away; deeper ones hit depth -1 and yield null. The depth
     * limit also stops cycles. Primitive and static fields are skipped. Arrays have no declared
     * fields, so their elements are never searched.
     */
    private static Object find(Object o, Class<?> type, int depth) throws IllegalAccessException {
        if (o == null || depth < 0) {
            return null;
        }
        if (type.isInstance(o)) {
            return o;
        }
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType().isPrimitive() || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object found = find(f.get(o), type, depth - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
