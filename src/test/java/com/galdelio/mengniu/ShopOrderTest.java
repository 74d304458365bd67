package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.sszq.common.activities.ShopPlaceOrderActivity;
import com.galdelio.sszq.common.activities.ShopPlaceOrderConfirmActivity;
import com.galdelio.sszq.common.activities.SignatureActivity;
import com.galdelio.sszq.common.entities.OrderRow;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.services.FileUploadService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shop orders: goods by type, counts on the keypad, the totals, the signature, placing the order.
 * No screen the launcher leads to opens the order screen (it is opened by the order task and
 * claim screens, which are not in the tree), so each test signs the field user in, lets the map
 * take a position fix and then opens ShopPlaceOrderActivity with the extras it reads, for the
 * store the user has claimed in the seed data.
 */
public class ShopOrderTest extends AppTestBase {

    static final String ORDER_TASK = "8c0000000000000000000001";
    static final String CLAIMED_STORE = "5d0000000000000000000001";

    @Before
    public void signInWithAPositionFix() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        assertEquals(MapActivity.class, LaunchTest.signInFromLauncher("13800000002", "field1234"));
        // The map is closed again after the fix: its "loading" animation never ends while open.
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9219);
        fix.setLongitude(116.4336);
        fix.setErrorCode(0);
        map.get().onLocationChanged(fix);
        map.pause().stop().destroy();
    }

    private ShopPlaceOrderActivity orderScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopPlaceOrderActivity.class);
        intent.putExtra("activity_id", ORDER_TASK);
        intent.putExtra("private_poi_id", CLAIMED_STORE);
        intent.putExtra("poi_name", "朝阳门便利店");
        ShopPlaceOrderActivity order = Robolectric.buildActivity(ShopPlaceOrderActivity.class, intent).setup().get();
        waitUntil(() -> rows(order, "goodsList").size() > 0);
        return order;
    }

    private static List<OrderRow> rows(Activity screen, String field) {
        return ReflectionHelpers.getField(screen, field);
    }

    private static int rowOf(List<OrderRow> rows, String brief) {
        for (int i = 0; i < rows.size(); i++) {
            if (brief.equals(rows.get(i).getGoods_name_brief())) {
                return i;
            }
        }
        throw new AssertionError(brief + " not listed");
    }

    /**
     * Taps the goods (on the confirm screen: its count), types the count on the keypad and
     * presses its confirm key.
     */
    private static void setCount(Activity screen, String list, String brief, String count) {
        int position = rowOf(rows(screen, list), brief);
        RecyclerView rv = screen.findViewById(R.id.rvGoods);
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        (screen instanceof ShopPlaceOrderConfirmActivity ? item.findViewById(R.id.tvCount) : item).performClick();
        PopupWindow keypad = ReflectionHelpers.getField(screen, "popWindow");
        GridView keys = keypad.getContentView().findViewById(R.id.gvKeypad);
        for (char c : count.toCharArray()) {
            int key = c == '0' ? 10 : c - '1';
            keys.performItemClick(null, key, key);
        }
        keys.performItemClick(null, 11, 11);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Forgets the screens started on the way in (the record is shared by all activities). */
    private static void dropStartedScreens(Activity screen) {
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // next
        }
    }

    private ShopPlaceOrderConfirmActivity confirmScreen(ShopPlaceOrderActivity order) {
        dropStartedScreens(order);
        // A second tap within a second is dropped as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        order.findViewById(R.id.tvConfirm).performClick();
        waitUntil(() -> shadowOf(order).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(order).getNextStartedActivityForResult().intent;
        ShopPlaceOrderConfirmActivity confirm = Robolectric.buildActivity(ShopPlaceOrderConfirmActivity.class, intent).setup().get();
        waitUntil(() -> text(confirm, R.id.tvTotalPrice).length() > 0);
        return confirm;
    }

    /** Opens the signature screen, draws a stroke unless told not to, confirms and hands the result back. */
    private static void sign(ShopPlaceOrderConfirmActivity confirm, boolean draw) {
        confirm.findViewById(R.id.tvDefaultHeaderRight).performClick();
        Intent intent = shadowOf(confirm).getNextStartedActivityForResult().intent;
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        if (draw) {
            View pad = sign.findViewById(R.id.sp);
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 30, 0));
        }
        sign.findViewById(R.id.tvConfirm).performClick();
        waitUntil(sign::isFinishing);
        shadowOf(confirm).receiveResult(intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
    }

    private static void placeOrder(ShopPlaceOrderConfirmActivity confirm) {
        confirm.findViewById(R.id.tvConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The orders the stand-in keeps for the order task, the latest last. */
    private List<JsonObject> orders() {
        List<JsonObject> found = new ArrayList<>();
        synchronized (backend) {
            for (JsonObject a : backend.state().list("activities")) {
                if (a.has("order_task") && ORDER_TASK.equals(a.get("order_task").getAsString())) {
                    found.add(a.deepCopy());
                }
            }
        }
        return found;
    }

    private JsonObject latestOrder() {
        List<JsonObject> all = orders();
        return all.get(all.size() - 1);
    }

    private static JsonObject orderContent(JsonObject order) {
        return order.getAsJsonArray("questions").get(0).getAsJsonObject().getAsJsonObject("order_content");
    }

    private static double total(Activity screen) {
        return Double.parseDouble(text(screen, R.id.tvTotalPrice).replace("总价：", ""));
    }

    private int storedFileStatus(String key) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/files/" + key).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void placesASignedOrderAndTheSignatureIsUploaded() throws Exception {
        pointQiNiuAtBackend();
        ShopPlaceOrderActivity order = orderScreen();
        // Goods grouped by type: each title row is followed by the goods of its type.
        List<OrderRow> goods = rows(order, "goodsList");
        assertEquals(9, goods.size());
        String type = null;
        for (OrderRow row : goods) {
            if (row.isTitle) {
                type = (String) row.getFilter_types().get(0);
            } else {
                assertEquals(type, row.getFilter_types().get(0));
            }
        }

        // 2 × 48.00 and 3 × 39.90, then the first changed to 1.
        setCount(order, "goodsList", "纯奶", "2");
        setCount(order, "goodsList", "原味酸奶", "3");
        assertEquals(215.7, total(order), 0.001);
        setCount(order, "goodsList", "纯奶", "1");
        assertEquals(167.7, total(order), 0.001);
        assertEquals("确认订单：4", text(order, R.id.tvConfirm));

        ShopPlaceOrderConfirmActivity confirm = confirmScreen(order);
        assertEquals(2, rows(confirm, "orderRowList").size());
        assertEquals(167.7, total(confirm), 0.001);
        assertEquals("下单（4）", text(confirm, R.id.tvConfirm));

        sign(confirm, true);
        ((TextView) confirm.findViewById(R.id.etRemark)).setText("周五送货");
        placeOrder(confirm);
        waitUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        JsonObject placed = latestOrder();
        JsonObject content = orderContent(placed);
        assertEquals(CLAIMED_STORE, placed.get("poi_id").getAsString());
        assertEquals(2, content.getAsJsonArray("rows").size());
        assertEquals(16770, content.get("total_price").getAsLong());
        assertEquals("周五送货", content.get("order_salesman_remark").getAsString());
        String signature = content.getAsJsonObject("order_signature").get("key").getAsString();
        assertTrue(signature.startsWith("signature_"));

        // The upload service the confirm screen started, run as Android runs it.
        Intent upload = shadowOf(confirm).getNextStartedService();
        assertEquals(FileUploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(FileUploadService.class, upload).create().startCommand(0, 1);
        waitUntil(() -> DataSupport.where("file_key = ? and status = ?", signature, "committed").count(UploadFile.class) == 1);
        assertEquals(200, storedFileStatus(signature));

        // The placed order as the "my orders" list opens it: read-only, with its goods and total.
        Intent shown = new Intent(app, ShopPlaceOrderConfirmActivity.class);
        shown.putExtra("isPlacedOrder", true);
        shown.putExtra("activity_id", placed.get("activity_id").getAsString());
        ShopPlaceOrderConfirmActivity view = Robolectric.buildActivity(ShopPlaceOrderConfirmActivity.class, shown).setup().get();
        waitUntil(() -> rows(view, "orderRowList").size() == 2);
        assertEquals(167.7, total(view), 0.001);
        assertEquals(View.GONE, view.findViewById(R.id.tvConfirm).getVisibility());
        assertEquals("周五送货", text(view, R.id.etRemark));
    }

    @Test
    public void nothingChosenIsNotConfirmedAndARowSetToZeroLeavesTheOrder() {
        int placedBefore = orders().size();
        ShopPlaceOrderActivity order = orderScreen();
        dropStartedScreens(order);
        order.findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未选择任何商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(order).peekNextStartedActivityForResult());

        setCount(order, "goodsList", "低脂", "2");
        setCount(order, "goodsList", "乳酸菌", "10");
        ShopPlaceOrderConfirmActivity confirm = confirmScreen(order);
        assertEquals(199.0, total(confirm), 0.001);

        // Zero on the confirm screen drops the row and its amount.
        setCount(confirm, "orderRowList", "乳酸菌", "0");
        assertEquals(1, rows(confirm, "orderRowList").size());
        assertEquals(104.0, total(confirm), 0.001);
        assertEquals("下单（2）", text(confirm, R.id.tvConfirm));

        // With every row dropped nothing is sent.
        setCount(confirm, "orderRowList", "低脂", "0");
        placeOrder(confirm);
        assertEquals("没有选择商品", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        assertEquals(placedBefore, orders().size());
    }

    @Test
    public void anOrderWithoutASignatureIsPlacedWithNothingToUpload() {
        ShopPlaceOrderActivity order = orderScreen();
        setCount(order, "goodsList", "草莓酸奶", "1");
        ShopPlaceOrderConfirmActivity confirm = confirmScreen(order);
        // The signature screen confirmed with nothing drawn.
        sign(confirm, false);
        placeOrder(confirm);
        waitUntil(confirm::isFinishing);

        JsonObject content = orderContent(latestOrder());
        assertEquals(4200, content.get("total_price").getAsLong());
        assertTrue(!content.has("order_signature") || content.get("order_signature").isJsonNull());
        assertFalse(DataSupport.isExist(UploadFile.class));
    }
}
