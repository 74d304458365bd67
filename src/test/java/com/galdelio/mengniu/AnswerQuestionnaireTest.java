package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galdelio.mengniu.activities.AnswerActivity;
import com.galdelio.mengniu.activities.MyUAListActivity;
import com.galdelio.mengniu.activities.UADetailActivity;
import com.galdelio.mengniu.services.LocationService;
import com.galdelio.sszq.common.activities.CustomCameraActivity;
import com.galdelio.sszq.common.activities.PriceCheckActivity;
import com.galdelio.sszq.common.activities.ScannerActivity;
import com.galdelio.sszq.common.activities.SearchGoodsActivity;
import com.galdelio.sszq.common.activities.TableQuestionActivity;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.entities.TablePosition;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.services.UploadScanCodeService;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;


/** Answering a questionnaire of one of the user's activities, from the map on. */
@Config(shadows = {ShadowZBarScannerView.class, ShadowMicrophoneMediaRecorder.class})
public class AnswerQuestionnaireTest extends FieldUserTestBase {
    static final String PRICE_SURVEY = "5e0000000000000000000006";
    static final String CONSUMER_SURVEY = "5e0000000000000000000009";

    /**
     * The price survey at 西单MA店: a blank, a number, a choice, the price table (a scanned bar
     * code, a SKU found by its typed code and a row from the goods list, each with a photo of the
     * price tag) and the scan-code question. The answers and the scanned codes reach the back end;
     * the photos are queued and uploaded.
     */
    @Test
    public void priceSurveyIsSubmittedAndItsPhotosUploaded() throws Exception {
        AnswerActivity answer = startAnswering(openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG)), PRICE_SURVEY);

        ((EditText) page(answer, 0).findViewById(R.id.etStringAnswer)).setText("赵店长");
        ((EditText) page(answer, 1).findViewById(R.id.etNumberAnswer)).setText("3");
        choose(page(answer, 2), 0);

        View price = page(answer, 3);
        price.findViewById(R.id.ivScan).performClick();
        back(scan(next(answer, ScannerActivity.class), "6920000000011"));
        checkPriceRow(next(answer, PriceCheckActivity.class), "48");
        ((EditText) price.findViewById(R.id.etBarCode)).setText("6920000000028");
        price.findViewById(R.id.ivSearch).performClick();
        checkPriceRow(next(answer, PriceCheckActivity.class), "52");
        price.findViewById(R.id.tvAnswerCount1).performClick();
        SearchGoodsActivity goods = next(answer, SearchGoodsActivity.class);
        clickGoods(goods, "6920000000035");
        checkPriceRow(next(goods, PriceCheckActivity.class), "39.9");
        goods.findViewById(R.id.tvDefaultHeaderLeft).performClick();
        back(goods);

        page(answer, 4).findViewById(R.id.ivScanCode).performClick();
        ScannerActivity scanner = scan(scan(next(answer, ScannerActivity.class), "6920000000011"), "6920000000059");
        pressBack(scanner);
        back(scanner);
        answer.findViewById(R.id.rlOperation).performClick();  // the question's one bar code
        back(scan(next(answer, ScannerActivity.class), "6920000000042"));

        submit(answer, "土豪随机");
        next(answer, MyUAListActivity.class);

        JsonObject ua = stored("activities", "activity_id", PRICE_SURVEY);
        assertEquals("submit", ua.get("status").getAsString());
        JsonArray q = ua.getAsJsonArray("questions");
        assertEquals("赵店长", q.get(0).getAsJsonObject().get("string_answer").getAsString());
        assertEquals("3", q.get(1).getAsJsonObject().get("number_answer").getAsString());
        assertTrue(q.get(2).getAsJsonObject().getAsJsonArray("branches").get(0).getAsJsonObject().get("selected").getAsBoolean());
        assertEquals(Arrays.asList("48", "52", "39.9"), prices(q.get(3).getAsJsonObject()));
        assertEquals("6920000000011,6920000000059", q.get(4).getAsJsonObject().get("string_answer").getAsString());
        assertEquals("[\"6920000000042\"]", q.get(4).getAsJsonObject().getAsJsonArray("barcodes").toString());

        pointQiNiuAtBackend();
        runStartedServices(FileUploadService.class, UploadScanCodeService.class);
        waitUntil(() -> DataSupport.where("activity_id = ? and status = ?", PRICE_SURVEY, "committed").count(UploadFile.class) == 3);
        for (UploadFile f : DataSupport.where("activity_id = ?", PRICE_SURVEY).find(UploadFile.class)) {
            assertNotNull(f.getFile_key(), storedFile(f.getFile_key()));
        }
        waitUntil(() -> stored("activities", "activity_id", PRICE_SURVEY).has("scan_codes"));
        assertEquals("{\"Q4\":[\"6920000000011\"]}", stored("activities", "activity_id", PRICE_SURVEY).get("scan_codes").toString());
    }

    /** The price table's goods list: a tap on its class bar leaves the list open with all its goods. */
    @Test
    public void tappingTheGoodsListsClassBarKeepsTheList() {
        AnswerActivity answer = startAnswering(openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG)), PRICE_SURVEY);
        page(answer, 3).findViewById(R.id.tvAnswerCount1).performClick();
        SearchGoodsActivity goods = next(answer, SearchGoodsActivity.class);
        ListView list = goods.findViewById(R.id.lvGoods);
        waitUntil(() -> goods.findViewById(R.id.tvFirstClass).hasOnClickListeners());
        int rows = list.getAdapter().getCount();
        goods.findViewById(R.id.tvFirstClass).performClick();
        idle();
        assertFalse(goods.isFinishing());
        assertEquals(rows, list.getAdapter().getCount());
    }

    /**
     * The online consumer questionnaire: multiple, picture and logic choices, a recording, a photo
     * for the operation and the table (filtered by class, rows not found switched off, a row
     * answered). The answers reach the back end; the recording and the photo are uploaded.
     */
    @Test
    @Config(qualifiers = "w900dp-h600dp-land")  // the table asks for landscape
    public void consumerQuestionnaireWithRecordingPhotoAndTable() throws Exception {
        AnswerActivity answer = startAnswering(openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG)), CONSUMER_SURVEY);
        choose(page(answer, 0), 0);
        choose(page(answer, 0), 1);
        choose(page(answer, 1), 2);
        choose(page(answer, 2), 0);

        page(answer, 3);
        answer.findViewById(R.id.btRecord).performClick();
        idle();
        answer.findViewById(R.id.btRecord).performClick();

        page(answer, 4);
        answer.findViewById(R.id.rlOperation).performClick();
        takePhoto(answer);

        page(answer, 5).findViewById(R.id.llForm).performClick();
        TableQuestionActivity table = next(answer, TableQuestionActivity.class);
        waitUntil(() -> table.findViewById(R.id.tvFirstClass).hasOnClickListeners());
        table.findViewById(R.id.tvFirstClass).performClick();
        PopupWindow classes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) classes.getContentView().findViewById(R.id.lvClasses)).performItemClick(null, 2, 0);  // 奶粉
        ((CompoundButton) tableCell(table, 0, -1)).setChecked(false);  // not found
        table.findViewById(R.id.tvClearSearch).performClick();
        ((CompoundButton) tableCell(table, 1, -1)).setChecked(false);  // 酸奶 not found
        ((CompoundButton) tableCell(table, 0, 0)).setChecked(true);  // 纯牛奶: bought,
        ((EditText) tableCell(table, 0, 1)).setText("4");  // 4 times a week,
        tableCell(table, 0, 2).performClick();  // at the supermarket
        PopupWindow branches = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) ((ViewGroup) branches.getContentView()).getChildAt(1)).performItemClick(null, 0, 0);
        clickText(branches.getContentView(), "确定");
        table.findViewById(R.id.tvDefaultHeaderLeft).performClick();
        back(table);

        submit(answer, "土豪随机");
        next(answer, MyUAListActivity.class);

        JsonArray q = stored("activities", "activity_id", CONSUMER_SURVEY).getAsJsonArray("questions");
        assertEquals("[true,true,false,false]", selected(q.get(0)));
        assertEquals("[false,false,true]", selected(q.get(1)));
        assertEquals("[true,false]", selected(q.get(2)));
        String audio = q.get(3).getAsJsonObject().get("audio_answer").getAsString();
        String photo = q.get(4).getAsJsonObject().getAsJsonArray("take_photos").get(0).getAsString();
        JsonArray rows = q.get(5).getAsJsonObject().getAsJsonObject("table_content").getAsJsonArray("rows");
        assertEquals(1, rows.size());
        JsonArray cells = rows.get(0).getAsJsonObject().getAsJsonArray("cells");
        assertEquals("纯牛奶", rows.get(0).getAsJsonObject().get("first_name").getAsString());
        assertTrue(cells.get(0).getAsJsonObject().get("boolean_answer").getAsBoolean());
        assertEquals("4", cells.get(1).getAsJsonObject().get("number_answer").getAsString());
        assertEquals("[true,false,false]", selected(cells.get(2)));

        pointQiNiuAtBackend();
        runStartedServices(FileUploadService.class);
        waitUntil(() -> DataSupport.where("activity_id = ? and status = ?", CONSUMER_SURVEY, "committed").count(UploadFile.class) == 2);
        assertNotNull(storedFile(audio));
        assertNotNull(storedFile(photo));
    }

    /** A table row switched to "not found" can be switched back on, and its cells then take answers again. */
    @Test
    @Config(qualifiers = "w900dp-h600dp-land")  // the table asks for landscape
    public void aTableRowSwitchedOffCanBeSwitchedOnAgain() {
        AnswerActivity answer = startAnswering(openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG)), CONSUMER_SURVEY);
        page(answer, 5).findViewById(R.id.llForm).performClick();
        TableQuestionActivity table = next(answer, TableQuestionActivity.class);
        waitUntil(() -> table.findViewById(R.id.tvFirstClass).hasOnClickListeners());
        ((CompoundButton) tableCell(table, 0, -1)).setChecked(false);
        assertFalse(tableCell(table, 0, 0).isEnabled());
        assertTrue("the switch still takes a tap", tableCell(table, 0, -1).isEnabled());
        ((CompoundButton) tableCell(table, 0, -1)).setChecked(true);
        assertTrue(tableCell(table, 0, 0).isEnabled());
        // Leaving the paper releases its recorder, which the app keeps for the next paper.
        table.findViewById(R.id.tvDefaultHeaderLeft).performClick();
        back(table);
        answer.findViewById(R.id.ivLeft).performClick();
        back(answer);
    }

    /** A required question left open stops the submit and offers to jump to it; nothing is sent. */
    @Test
    public void anUnansweredQuestionStopsTheSubmit() {
        AnswerActivity answer = startAnswering(openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG)), PRICE_SURVEY);
        ((EditText) page(answer, 0).findViewById(R.id.etStringAnswer)).setText("赵店长");
        page(answer, 4);
        answer.findViewById(R.id.tvBtmMid).performClick();
        clickInDialog("跳转到题目");
        assertEquals(1, ((ViewPager) answer.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("answering", stored("activities", "activity_id", PRICE_SURVEY).get("status").getAsString());
    }

    /** Without the microphone the app offers its own settings page to allow it. */
    @Test
    @Config(shadows = ShadowDeniedMicrophone.class)
    public void withoutTheMicrophoneTheAppsSettingsAreOffered() {
        AnswerActivity answer = startAnswering(openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG)), CONSUMER_SURVEY);
        clickInDialog("去开启");
        Intent settings = shadowOf(answer).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.galdelio.mengniu", settings.getDataString());
        // submitting still checks the answers
        page(answer, 5);
        answer.findViewById(R.id.tvBtmMid).performClick();
        clickInDialog("跳转到题目");
    }

    /** With no position known, submit asks the device for one; a failed fix is shown and nothing is sent. */
    @Test
    @Config(shadows = ShadowAMapLocationClient.class)
    public void aFailedFixAtSubmitIsShownAndNothingIsSent() {
        MyUAListActivity mine = openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG));
        SharedPreferencesUtil.remove("lastLocation");
        AnswerActivity answer = startAnswering(mine, PendingUploadsTest.FRIDGE_PHOTO);
        page(answer, 0);
        answer.findViewById(R.id.rlOperation).performClick();
        takePhoto(answer);
        GridView photos = page(answer, 0).findViewById(R.id.gvTakePhotos);
        waitUntil(() -> photos.getAdapter().getCount() == 2);
        answer.findViewById(R.id.tvBtmMid).performClick();
        clickInDialog("提交");
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if ("galdelio.intent.LocationService".equals(i.getAction())) started[0] = i;
            }
            return started[0] != null;
        });
        Robolectric.buildService(LocationService.class, started[0]).create().startCommand(0, 1);
        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(12);
        for (int i = 0; i < 5; i++) ShadowAMapLocationClient.deliver(failed);
        clickInDialog("无法获取您当前位置，请稍后递交。无法获取您当前的精确位置,错误码:12");
        assertEquals("answering", stored("activities", "activity_id", PendingUploadsTest.FRIDGE_PHOTO).get("status").getAsString());
    }

    /** Leaving a paper with a price table reports the price rows' progress to the back end. */
    @Test
    public void leavingThePriceSurveyReportsItsSkuProgress() {
        AnswerActivity answer = startAnswering(openMyUAs(signInToMap(XIDAN_LAT, XIDAN_LNG)), PRICE_SURVEY);
        answer.findViewById(R.id.ivLeft).performClick();
        back(answer);
        waitUntil(() -> stored("activities", "activity_id", PRICE_SURVEY).has("complete_sku_count"));
        assertEquals(3, stored("activities", "activity_id", PRICE_SURVEY).get("complete_sku_count").getAsInt());
    }

    // ---- the way there and the screens' own controls

    /** My activities: the activity's row, its detail and "start answering". */
    static AnswerActivity startAnswering(MyUAListActivity mine, String activityId) {
        ListView list = mine.findViewById(R.id.lvUAs);
        waitUntil(() -> rowOf(list, activityId) >= 0);
        clickRow(list, rowOf(list, activityId));
        UADetailActivity detail = next(mine, UADetailActivity.class);
        TextView start = detail.findViewById(R.id.tvRightBottom);
        waitUntil(() -> "开始答题".contentEquals(start.getText()));
        start.performClick();
        AnswerActivity answer = next(detail, AnswerActivity.class);
        ViewPager pager = answer.findViewById(R.id.viewPager);
        waitUntil(() -> pager.getAdapter().getCount() > 0);
        return answer;
    }

    /** The view of the question on page i (0-based), paged to. */
    static View page(AnswerActivity answer, int i) {
        ((ViewPager) answer.findViewById(R.id.viewPager)).setCurrentItem(i);
        idle();
        for (Fragment f : answer.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("pageIndex") == i + 1) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + i);
    }

    /** The view of a table cell on screen: row of the shown rows, column of the row's cells (-1: "found"). */
    static View tableCell(TableQuestionActivity table, int row, int column) {
        idle();
        View found = findTagged(table.findViewById(R.id.table), row, column);
        assertNotNull("no cell " + row + "," + column, found);
        return found;
    }

    private static View findTagged(View v, int row, int column) {
        if (v.getTag() instanceof TablePosition && ((TablePosition) v.getTag()).getRow() == row
                && ((TablePosition) v.getTag()).getColumn() == column) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findTagged(((ViewGroup) v).getChildAt(i), row, column);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no \"" + text + "\"", v);
        v.performClick();
    }

    /** Clicks branch i of a choice question, as its grid shows it. */
    static void choose(View page, int i) {
        GridView grid = page.findViewById(R.id.gvBranches);
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvBranchName).performClick();
        idle();
    }

    /** The bottom button (upload answer), the confirmation, and the choice of when to upload. */
    static void submit(AnswerActivity answer, String uploadChoice) {
        answer.findViewById(R.id.tvBtmMid).performClick();
        clickInDialog("提交");
        clickInDialog(uploadChoice);
    }

    /** The device's camera sees a code: it goes to the scanner's result handler. */
    static ScannerActivity scan(ScannerActivity scanner, String code) {
        Result result = new Result();
        result.setContents(code);
        scanner.handleResult(result);
        idle();
        return scanner;
    }

    /** The camera the caller opened takes a picture; its result goes back to the caller. */
    static void takePhoto(Activity caller) {
        CustomCameraActivity camera = next(caller, CustomCameraActivity.class);
        int objects = DataSupport.where("id > ?", "0").count(TakePhotoObject.class);
        int files = DataSupport.where("id > ?", "0").count(UploadFile.class);
        boolean forQuestion = camera.getIntent().hasExtra("questionPrimaryKey");
        camera.findViewById(R.id.rlTakePhoto).performClick();
        // One shot: the camera closes by itself when that was all it was asked for; else the
        // picture is saved (for a question, its photo object last).
        waitUntil(() -> camera.isFinishing() || (forQuestion
                ? DataSupport.where("id > ?", "0").count(TakePhotoObject.class) > objects
                : DataSupport.where("id > ?", "0").count(UploadFile.class) > files));
        if (!camera.isFinishing()) {
            camera.findViewById(R.id.ivBack).performClick();
        }
        back(camera);
    }

    /** A price row's cells: in stock, the price and a photo of the tag; then saved. */
    static void checkPriceRow(PriceCheckActivity check, String price) {
        ListView cells = check.findViewById(R.id.lvCells);
        waitUntil(() -> cells.getAdapter().getCount() > 3);
        shadowOf(cells).populateItems();
        // below the SKU header: 规格, 是否有货, 零售价, 生产日期, 价签照片
        cells.getChildAt(2).findViewById(R.id.tvChoice).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) ((ViewGroup) pop.getContentView()).getChildAt(1)).performItemClick(null, 0, 0);
        ((EditText) cells.getChildAt(3).findViewById(R.id.et)).setText(price);
        cells.getChildAt(5).findViewById(R.id.rlTakePhoto).performClick();
        takePhoto(check);
        check.findViewById(R.id.tvDefaultHeaderRight).performClick();
        back(check);
    }

    static void clickGoods(SearchGoodsActivity goods, String skuCode) {
        ListView list = goods.findViewById(R.id.lvGoods);
        waitUntil(() -> list.getAdapter().getCount() > 3);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof PriceRow && skuCode.equals(((PriceRow) row).getSku_code())) {
                clickRow(list, i - 1);
                return;
            }
        }
        throw new AssertionError("no goods " + skuCode);
    }

    /** The selected flags of a question's or cell's branches, as JSON. */
    static String selected(JsonElement question) {
        JsonArray out = new JsonArray();
        for (JsonElement b : question.getAsJsonObject().getAsJsonArray("branches")) {
            out.add(b.getAsJsonObject().has("selected") && b.getAsJsonObject().get("selected").getAsBoolean());
        }
        return out.toString();
    }

    /** The prices given in the rows of a submitted price table. */
    static List<String> prices(JsonObject priceQuestion) {
        List<String> out = new ArrayList<>();
        for (JsonElement row : priceQuestion.getAsJsonObject("price_content").getAsJsonArray("rows")) {
            for (JsonElement cell : row.getAsJsonObject().getAsJsonArray("cells")) {
                if ("零售价".equals(cell.getAsJsonObject().get("column_title").getAsString())) {
                    out.add(cell.getAsJsonObject().get("number_answer").getAsString());
                }
            }
        }
        return out;
    }
}
