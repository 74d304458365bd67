/*
 * Runs the field user's store screens against the seeded back end: the task list, a task's stores
 * sorted by distance, a store's detail, its visit records and photos. storesOfPatrolTask steps
 * from the map's list mode through the task list to the patrol task's stores, and rows renders
 * each adapter row to "name(channel) distance" text. The tests check the sort order and distance
 * units, the same text under a German locale, an evaluation reaching the server, paging to the end
 * and a task whose start button only opens the records.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.PoiUARecordsActivity;
import com.galdelio.mengniu.activities.TaskListActivity;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.activities.TaskPoiListActivity;
import com.galdelio.sszq.common.activities.PhotoWallActivity;
import com.galdelio.sszq.common.activities.SmartQuestionEntranceActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Task list, a task's stores by distance, a store's detail, its visit records and photos. */
public class TaskStoresTest extends MapJobsBase {

    // At the Chaoyangmen corner shop.
    private static final double LAT = 39.924, LNG = 116.435;

    /**
     * Each step waits for the activity the previous click started, via next, before clicking on
     * it.
     */
    private static TaskPoiListActivity storesOfPatrolTask(MapActivity map) {
        map.findViewById(R.id.llListModel).performClick();
        TaskListActivity tasks = next(map, TaskListActivity.class);
        clickItem(tasks.findViewById(R.id.rvTasks), "门店巡查");
        return next(tasks, TaskPoiListActivity.class);
    }

    /** Each store row as "name(channel) distance". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter's count includes header and footer views, so the loop skips both ends.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // getView with a null convertView builds a fresh row, so rows outside the visible area
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvPoiName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvDistance)).getText());
        }
        return rows;
    }

    @Test
    public void aTasksNearestStoresLeadToTheStoresKpisVisitRecordsAndPhotos() {
        MapActivity map = fieldUserMapAt(LAT, LNG);
        TaskPoiListActivity stores = storesOfPatrolTask(map);
        ListView list = stores.findViewById(R.id.lvUAs);
        // The seed gives this task five stores.
        waitUntil(() -> rows(list).size() == 5);
        List<String> rows = rows(list);
        // The shop itself prints as 0 metres; Guomao, about 2.8 km away, prints as 2.x, so longer
        // distances switch to kilometres with one point.
        assertEquals("朝阳门便利店(传统) 0米", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("国贸超市(现代) 2."));
        // The farthest store ends in kilometres.
        assertTrue(rows.get(4), rows.get(4).startsWith("石家庄二十店(20店) ") && rows.get(4).endsWith("公里"));

        clickRow(list, "朝阳门便利店");
        TaskPoiDetailActivity detail = next(stores, TaskPoiDetailActivity.class);
        TextView start = detail.findViewById(R.id.tvStart);
        // A market manager may visit the stores of this task.
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        // The start_record label marks a task that can begin a visit, unlike the record label in
        // the last test.
        assertEquals(detail.getString(R.string.start_record), start.getText().toString());
        waitUntil(() -> screenText(detail).contains("拜访次数"));
        assertTrue(screenText(detail).contains("累计销售额"));
        RecyclerView photos = detail.findViewById(R.id.rvPhotos);
        // The detail loads three store photos.
        waitUntil(() -> photos.getAdapter().getItemCount() == 3);

        detail.findViewById(R.id.tvRecords).performClick();
        PoiUARecordsActivity records = next(detail, PoiUARecordsActivity.class);
        RecyclerView recordList = records.findViewById(R.id.rvRecord);
        // The latest visit of each patrol role, with its comments.
        waitUntil(() -> screenText(records).contains("王总：冰柜陈列整齐"));
        assertTrue(screenText(records).contains("赵强"));
        View mine = null;
        // Only attached children are searched, and the last match wins; no match leaves mine null
        // and fails at the click below.
        for (int i = 0; i < recordList.getChildCount(); i++) {
            if (texts(recordList.getChildAt(i), new StringBuilder()).contains("李明")) {
                mine = recordList.getChildAt(i);
            }
        }
        mine.findViewById(R.id.sdPhoto1).performClick();
        PhotoWallActivity wall = next(records, PhotoWallActivity.class);
        // The first thumbnail opens the wall with both photos of that visit, in this order.
        assertEquals(List.of("seed/door-5d01.png", "seed/shelf-5d01.png"),
                wall.getIntent().getStringArrayListExtra(PhotoWallActivity.PHOTOS));
        RecyclerView wallPhotos = wall.findViewById(R.id.rvPhotos);
        assertEquals(2, wallPhotos.getAdapter().getItemCount());
    }

    /** On a device whose language writes decimals with a comma the stores still show their distances. */
    @Test
    public void storeDistancesShowUnderACommaDecimalLocale() {
        Locale before = Locale.getDefault();
        // The default locale is process-wide, so the finally block restores it for the tests that
        // follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            ListView list = storesOfPatrolTask(fieldUserMapAt(LAT, LNG)).findViewById(R.id.lvUAs);
            waitUntil(() -> rows(list).size() == 5);
            assertEquals("朝阳门便利店(传统) 0米", rows(list).get(0));
            // Even under German, which writes 2,8, the distance is expected with a decimal point.
            assertTrue(rows(list).get(1), rows(list).get(1).startsWith("国贸超市(现代) 2."));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Another patroller's visit opens for evaluation from the records; a like and a comment reach the server. */
    @Test
    public void anotherPatrollersVisitIsEvaluated() {
        TaskPoiListActivity stores = storesOfPatrolTask(fieldUserMapAt(LAT, LNG));
        ListView list = stores.findViewById(R.id.lvUAs);
        waitUntil(() -> rows(list).size() == 5);
        clickRow(list, "朝阳门便利店");
        TaskPoiDetailActivity detail = next(stores, TaskPoiDetailActivity.class);
        detail.findViewById(R.id.tvRecords).performClick();
        PoiUARecordsActivity records = next(detail, PoiUARecordsActivity.class);
        RecyclerView recordList = records.findViewById(R.id.rvRecord);
        waitUntil(() -> screenText(records).contains("赵强"));
        // Clicks every visible record that contains the name; the seed is expected to show one.
        for (int i = 0; i < recordList.getChildCount(); i++) {
            if (texts(recordList.getChildAt(i), new StringBuilder()).contains("赵强")) {
                recordList.getChildAt(i).performClick();
            }
        }
        waitUntil(() -> shadowOf(records).peekNextStartedActivity() != null);
        SmartQuestionEntranceActivity entrance = next(records, SmartQuestionEntranceActivity.class);
        TextView confirm = entrance.findViewById(R.id.tvConfirm);
        // getText returns a CharSequence, hence contentEquals.
        waitUntil(() -> entrance.getString(R.string.i_want_to_evaluate).contentEquals(confirm.getText()));
        confirm.performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rlEvaluateGood).performClick();
        ((EditText) popup.findViewById(R.id.etEvaluate)).setText("陈列到位");
        popup.findViewById(R.id.tvComplete).performClick();
        waitUntil(entrance::isFinishing);

        JsonObject visit;
        // Read under the back end's lock and copied, as in the visit helper of the survey tests.
        synchronized (backend) {
            visit = backend.state().find("activities", "activity_id", "5e0000000000000000000008").deepCopy();
        }
        JsonObject like = visit.getAsJsonArray("evaluations").get(0).getAsJsonObject();
        assertEquals("like", like.get("type").getAsString());
        assertEquals("5b0000000000000000000002", like.get("user_id").getAsString());
        JsonArray comments = visit.getAsJsonArray("comments");
        // The seed visit may already carry comments, so only the newest one is checked.
        assertEquals("陈列到位", comments.get(comments.size() - 1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void moreStoresThanAPageLoadPageByPageUntilNoneAreLeft() {
        synchronized (backend) {
            JsonArray pois = backend.state().array("pois");
            // Eight extra stores, each 0.001° of longitude (about 85 m) further east, so the
            // eighth is about 680 m away and all are nearer than Guomao; location is [longitude,
            // latitude].
            for (int i = 1; i <= 8; i++) {
                JsonObject poi = new JsonObject();
                // The loop number is spliced in, giving ids such as 5d0000000000000000000110 that
                // stay distinct from the seeded ones.
                poi.addProperty("_id", "5d00000000000000000001" + i + "0");
                poi.addProperty("name", "东四小店" + i);
                poi.addProperty("address", "北京市东城区东四北大街" + i + "号");
                JsonArray location = new JsonArray();
                location.add(LNG + i * 0.001);
                location.add(LAT);
                poi.add("location", location);
                poi.addProperty("mengniu_first_channel", "传统");
                JsonArray tasks = new JsonArray();
                // Tying each store to the patrol task's id puts it in that task's list.
                tasks.add("5c0000000000000000000001");
                poi.add("task_ids", tasks);
                pois.add(poi);
            }
        }
        MapActivity map = fieldUserMapAt(LAT, LNG);
        TaskPoiListActivity stores = storesOfPatrolTask(map);
        ListView list = stores.findViewById(R.id.lvUAs);
        // The nearest ten first: the shop here and the eight new ones beside it, then Guomao.
        waitUntil(() -> rows(list).size() == 10);
        // Index 9 is the tenth row, the last of the first page.
        assertTrue(rows(list).get(9).startsWith("国贸超市"));

        // Called directly, as a scroll to the bottom would; 5 seeded plus 8 added gives 13 stores
        // in all.
        stores.onLoadMore();
        waitUntil(() -> rows(list).size() == 13);
        stores.onLoadMore();
        // The second load finds nothing more; the toast and the unchanged count of 13 show no
        // duplicate page was appended.
        waitUntil(() -> stores.getString(R.string.no_more_ua).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, rows(list).size());
    }

    @Test
    public void aTaskThatDoesNotVisitStoresOnlyShowsTheRecords() {
        MapActivity map = fieldUserMapAt(LAT, LNG);
        waitUntil(() -> storeNames(map).contains("朝阳门便利店"));
        map.onMarkerClick(storeMarker(map, "朝阳门便利店"));
        // Picks the ordering task at the same shop instead of the patrol task.
        clickRow(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvUAs), "门店订货");
        TaskPoiDetailActivity detail = next(map, TaskPoiDetailActivity.class);
        TextView start = detail.findViewById(R.id.tvStart);
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
        // The record label replaces start_record here, and clicking it opens the records rather
        // than the picker.
        assertEquals(detail.getString(R.string.record), start.getText().toString());
        start.performClick();
        next(detail, PoiUARecordsActivity.class);
    }
}
