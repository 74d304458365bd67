package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.mengniu.activities.AnswerActivity;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.UADetailActivity;
import com.galdelio.mengniu.activities.UnGrabUAListActivity;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.PlayVideoActivity;
import com.galdelio.sszq.common.activities.ScannerActivity;
import com.galdelio.sszq.common.activities.TallyPlanActivity;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import me.dm7.barcodescanner.zbar.Result;

/**
 * Activities open to take, online and offline, and an activity's detail. The app opens the list
 * by its route only from a grab's dialogs ("go on grabbing"), over the map.
 */
@Config(shadows = ShadowZBarScannerView.class)
public class AvailableActivitiesTest extends FieldUserTestBase {
    static final String SHELF_CHECK = "5e0000000000000000001302";  // open, at 西单MA店, with descriptions
    /**
     * The three price activities follow the shelf check in the nearest-first order from Xidan; the
     * bonus sort swaps the first two of them.
     */
    static final String PRICE_CHAOYANG = "5e0000000000000000000003";
    static final String PRICE_GUOMAO = "5e0000000000000000000004";
    static final String PRICE_ZHONGGUANCUN = "5e0000000000000000000005";

    @Before
    public void filesAtTheStandIn() {
        // The file domain the app is configured with, at this test's stand-in.
        SSZQBaseApplication.qiNiuDomainName = "http://127.0.0.1:" + backend.port() + "/files/";
        // The device plays the audio description.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SSZQBaseApplication.qiNiuDomainName + "j13/brief.amr"),
                new ShadowMediaPlayer.MediaInfo(75_000, 0));
    }

    static UnGrabUAListActivity openAvailable(MapActivity map) {
        // The offline uaType picks the offline tab, which is the tab the grab dialogs open.
        map.startActivity(RouteUtil.getRouteIntent("UnGrabUAListActivity").putExtra("uaType", "offline"));
        return next(map, UnGrabUAListActivity.class);
    }

    /** The shelf check's detail, opened from the offline list, ready to be taken. */
    static UADetailActivity shelfCheckDetail(MapActivity map) {
        UnGrabUAListActivity list = openAvailable(map);
        ListView lv = list.findViewById(R.id.lvUAs);
        // Rows arrive only after the network reply, and rowOf gives a negative index while the row
        // is absent.
        waitUntil(() -> rowOf(lv, SHELF_CHECK) >= 0);
        clickRow(lv, rowOf(lv, SHELF_CHECK));
        UADetailActivity detail = next(list, UADetailActivity.class);
        // The take label appears only once the detail has loaded, so waiting on it leaves the
        // detail ready to take.
        waitUntil(() -> "领取活动".contentEquals(((TextView) detail.findViewById(R.id.tvRightBottom)).getText()));
        return detail;
    }

    /**
     * The offline tab lists open activities nearest first, the sort tabs and the search narrow
     * them, the online tab lists the online ones; an activity's detail shows its descriptions and
     * taking it makes it the user's.
     */
    @Test
    public void listSortSearchAndTakeAnActivity() {
        UnGrabUAListActivity list = openAvailable(signInToMap(XIDAN_LAT, XIDAN_LNG));
        ListView lv = list.findViewById(R.id.lvUAs);
        // The seed data has four open offline activities, and the wait lets the reply fill the
        // list before the order is checked.
        waitUntil(() -> MyActivitiesTest.ids(lv).size() == 4);
        assertEquals(Arrays.asList(SHELF_CHECK, PRICE_CHAOYANG, PRICE_GUOMAO, PRICE_ZHONGGUANCUN), MyActivitiesTest.ids(lv));
        // Sorting by bonus keeps the shelf check first and moves PRICE_GUOMAO to position 1, so
        // the wait watches that position.
        list.findViewById(R.id.tvSortBonus).performClick();
        waitUntil(() -> MyActivitiesTest.ids(lv).get(1).equals(PRICE_GUOMAO));
        assertEquals(Arrays.asList(SHELF_CHECK, PRICE_GUOMAO, PRICE_CHAOYANG, PRICE_ZHONGGUANCUN), MyActivitiesTest.ids(lv));
        ((EditText) list.findViewById(R.id.etSearchKey)).setText("超市");
        list.findViewById(R.id.ivSearch).performClick();
        waitUntil(() -> MyActivitiesTest.ids(lv).size() == 1);
        assertEquals(PRICE_GUOMAO, MyActivitiesTest.ids(lv).get(0));
        // The online tab lists its own two activities, which the search key does not narrow.
        list.findViewById(R.id.tvOnline).performClick();
        waitUntil(() -> MyActivitiesTest.ids(lv).size() == 2);
        assertEquals(Arrays.asList("8a0000000000000000000002", "8a0000000000000000000001"), MyActivitiesTest.ids(lv));
        list.findViewById(R.id.tvOffLine).performClick();
        // Returning to the offline tab keeps the search key, so the single searched row comes back
        // instead of all four.
        waitUntil(() -> MyActivitiesTest.ids(lv).equals(Arrays.asList(PRICE_GUOMAO)));  // still searched
        list.findViewById(R.id.tvClearSearch).performClick();
        waitUntil(() -> MyActivitiesTest.ids(lv).size() == 4);

        // Same row as in the first list: clearing the search restores the nearest-first order.
        clickRow(lv, rowOf(lv, SHELF_CHECK));
        UADetailActivity detail = next(list, UADetailActivity.class);
        TextView take = detail.findViewById(R.id.tvRightBottom);
        waitUntil(() -> "领取活动".contentEquals(take.getText()));
        // The seed data has one comment on the shelf check; the count label shows it once the
        // comments have loaded.
        waitUntil(() -> "评论（1）".contentEquals(((TextView) detail.findViewById(R.id.tvCommentCount)).getText()));
        // Robolectric makes no list rows without a layout pass; populateItems builds them so
        // screenText sees the comments' texts.
        shadowOf((ListView) detail.findViewById(R.id.lvComments)).populateItems();
        String shown = screenText(detail);
        // "1'15''" is the 75_000 ms given to the media player in the @Before, that is 75 s or one
        // minute fifteen.
        for (String text : new String[]{"新品陈列检查", "限时 48", "西单MA店", "执行指引.pdf", "1'15''", "货架在入口左侧"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }

        take.performClick();
        clickInDialog("我知道了");
        waitUntil(() -> "开始答题".contentEquals(take.getText()));
        JsonObject ua = stored("activities", "activity_id", SHELF_CHECK);
        assertEquals("answering", ua.get("status").getAsString());
        assertEquals("5b0000000000000000000002", ua.get("user").getAsString());
    }

    /** The detail's descriptions: the PDF is fetched and handed to a viewer, the tally plan, the video. */
    @Test
    public void detailOpensItsPdfTallyPlanAndVideo() throws Exception {
        UADetailActivity detail = shelfCheckDetail(signInToMap(XIDAN_LAT, XIDAN_LNG));

        // The PDF is downloaded first and then handed on in a chooser, which wraps the view intent
        // in EXTRA_INTENT.
        detail.findViewById(R.id.rlPDFDownload).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        File pdf = new File(view.getData().getPath());
        // The file lands under DOWNLOAD_FILE in a folder named by that id, keeping the name the
        // detail shows.
        assertEquals(new File(SSZQBaseApplication.DOWNLOAD_FILE + "/5c0000000000000000000003", "执行指引.pdf"), pdf);
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));

        detail.findViewById(R.id.llTally).performClick();
        TallyPlanActivity tally = next(detail, TallyPlanActivity.class);
        // Both the intent and the list show the two schedules; the rows are counted without header
        // and footer rows.
        assertEquals(2, tally.getIntent().getParcelableArrayListExtra("timeSchedules").size());
        ListView plans = tally.findViewById(R.id.lv);
        assertEquals(2, plans.getAdapter().getCount() - plans.getHeaderViewsCount() - plans.getFooterViewsCount());
        tally.findViewById(R.id.tvDefaultHeaderLeft).performClick();
        back(tally);

        detail.findViewById(R.id.rlPlayVideo).performClick();
        // Off wifi the app asks before playing; confirming starts the player.
        clickInDialog("确定");  // not on wifi: play anyway
        PlayVideoActivity video = next(detail, PlayVideoActivity.class);
        assertTrue(video.getIntent().getStringExtra("url").endsWith("video?url=" + SSZQBaseApplication.qiNiuDomainName + "j13/brief.mp4"));
    }

    /** A comment written on the detail is sent and shown at once. */
    @Test
    public void aCommentIsSentAndShown() {
        UADetailActivity detail = shelfCheckDetail(signInToMap(XIDAN_LAT, XIDAN_LNG));

        detail.findViewById(R.id.tvSetComment).performClick();
        EditText comment = detail.findViewById(R.id.etComment);
        comment.setText("冷柜灯不亮");
        detail.findViewById(R.id.tvSend).performClick();
        // The app empties the field once the send succeeds, which marks the reply as arrived.
        waitUntil(() -> comment.getText().length() == 0);  // sent
        ListView comments = detail.findViewById(R.id.lvComments);
        shadowOf(comments).populateItems();
        assertTrue(viewText(comments), viewText(comments).contains("冷柜灯不亮"));
        // Index 1, since the seed comment is at index 0.
        assertEquals("冷柜灯不亮", stored("activities", "activity_id", SHELF_CHECK).getAsJsonArray("comments")
                .get(1).getAsJsonObject().get("content").getAsString());
    }

    /**
     * Someone else took the activity while its detail was open: taking it fails with a prompt
     * whose "go on grabbing" opens the list again (the app's way to the list).
     */
    @Test
    public void takingAnActivitySomeoneTookLeadsBackToTheList() {
        UADetailActivity detail = shelfCheckDetail(signInToMap(XIDAN_LAT, XIDAN_LNG));
        TextView take = detail.findViewById(R.id.tvRightBottom);
        synchronized (backend) {
            JsonObject ua = backend.state().find("activities", "activity_id", SHELF_CHECK);
            ua.addProperty("user", "5b0000000000000000000003");
            ua.addProperty("status", "answering");
        }

        take.performClick();
        // The failure prompt offers to go on grabbing; tapping it starts the list and finishes the
        // detail.
        clickInDialog("继续领取");
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(UnGrabUAListActivity.class, target(again));
        assertEquals("offline", again.getStringExtra("uaType"));
        assertTrue(detail.isFinishing());
    }

    /**
     * Taken from the questionnaire's preview: "go on grabbing" in the success prompt opens the
     * list again (the app's other way to the list).
     */
    @Test
    public void takingAnActivityFromItsPreview() {
        UnGrabUAListActivity list = openAvailable(signInToMap(XIDAN_LAT, XIDAN_LNG));
        ListView lv = list.findViewById(R.id.lvUAs);
        waitUntil(() -> rowOf(lv, SHELF_CHECK) >= 0);
        clickRow(lv, rowOf(lv, SHELF_CHECK));
        UADetailActivity detail = next(list, UADetailActivity.class);
        TextView preview = detail.findViewById(R.id.tvLeftBottom);
        // The preview label shows only once the detail has loaded.
        waitUntil(() -> "预览".contentEquals(preview.getText()));
        preview.performClick();
        AnswerActivity answer = next(detail, AnswerActivity.class);
        TextView take = answer.findViewById(R.id.tvBtmRight);
        // The questionnaire's own take button waits for its load too.
        waitUntil(() -> "领取活动".contentEquals(take.getText()));
        take.performClick();
        clickInDialog("继续领取");
        Intent again = shadowOf(answer).getNextStartedActivity();
        assertEquals(UnGrabUAListActivity.class, target(again));
        assertEquals("offline", again.getStringExtra("uaType"));
        // Taking it from the preview changes the stored record the same way as taking it from the
        // detail.
        assertEquals("answering", stored("activities", "activity_id", SHELF_CHECK).get("status").getAsString());
    }

    /** Without the network the detail shows the no-network view; the app doesn't crash. */
    @Test
    public void detailWithoutTheNetwork() {
        UnGrabUAListActivity list = openAvailable(signInToMap(XIDAN_LAT, XIDAN_LNG));
        ListView lv = list.findViewById(R.id.lvUAs);
        waitUntil(() -> rowOf(lv, SHELF_CHECK) >= 0);
        // RxJava2 sends errors it cannot deliver to this handler, and without one they go to the
        // thread's uncaught handler. The collecting handler lets the test see them.
        List<Throwable> crashes = new ArrayList<>();  // on a device these end the app
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // Stopped after the list loaded, so only the detail's requests fail.
            backend.stop();
            clickRow(lv, rowOf(lv, SHELF_CHECK));
            UADetailActivity detail = next(list, UADetailActivity.class);
            waitUntil(() -> detail.findViewById(R.id.llNoInternet).getVisibility() == View.VISIBLE);
            // Drains the looper, so late errors reach the list before it is checked.
            idle();
            assertEquals("[]", crashes.toString());
        } finally {
            // Resetting to null restores RxJava's default for the tests that follow.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** The scanner reads an entry code (sent to the back end) or something else (refused). */
    @Test
    public void scanningAnEntryCode() {
        // The scan icon needs a camera, which Robolectric's package manager lacks until it is
        // declared.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        UnGrabUAListActivity list = openAvailable(signInToMap(XIDAN_LAT, XIDAN_LNG));
        list.findViewById(R.id.ivScan).performClick();
        ScannerActivity scanner = next(list, ScannerActivity.class);
        Result code = new Result();
        code.setContents("{\"_id\":\"9a0000000000000000001301\",\"type\":\"input_answer\"}");
        scanner.handleResult(code);
        back(scanner);
        waitUntil(() -> stored("qrcodes", "_id", "9a0000000000000000001301").has("entered_users"));
        assertEquals("[\"5b0000000000000000000002\"]",
                stored("qrcodes", "_id", "9a0000000000000000001301").get("entered_users").toString());
        waitUntil(() -> "扫描二维码成功".equals(ShadowToast.getTextOfLatestToast()));

        list.findViewById(R.id.ivScan).performClick();
        scanner = next(list, ScannerActivity.class);
        // Contents that are not an entry code's JSON are refused at once, with no request, so the
        // toast is checked without waiting.
        code.setContents("6920000000011");
        scanner.handleResult(code);
        back(scanner);
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
    }
}
