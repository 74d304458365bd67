package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelio.backend.State;
import com.galdelio.mengniu.activities.ClaimShopActivity;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.OrderTaskActivity;
import com.galdelio.sszq.common.activities.CustomCameraActivity;
import com.galdelio.sszq.common.activities.OrderTaskEntranceActivity;
import com.galdelio.sszq.common.activities.ShopPlaceOrderActivity;
import com.galdelio.sszq.common.activities.ShopPlaceOrderConfirmActivity;
import com.galdelio.sszq.common.activities.SignatureActivity;
import com.galdelio.sszq.common.entities.OrderRow;
import com.galdelio.sszq.common.entities.TaskPoi;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.services.FileUploadService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop orders from the order-task entrance (a framework screen no screen of this app starts, so
 * it is started as its caller would): an order task's stores around the user, a store claimed,
 * goods by type, counts on the keypad, the totals, the signature, placing the order, and the
 * placed order among the user's orders.
 */
public class ShopOrderTest extends FieldUserTestBase {

    static final String ORDER_TASK = "8c0000000000000000000001";
    static final String CLAIMED_STORE = "5d0000000000000000000001";
    static final String FREE_STORE = "5d0000000000000000000002";

    /** The field user on the map near the order task's stores, then the order-task entrance. */
    private OrderTaskEntranceActivity entrance() {
        MapActivity map = signInToMap(39.9219, 116.4336);
        map.startActivity(new Intent(map, OrderTaskEntranceActivity.class));
        return next(map, OrderTaskEntranceActivity.class);
    }

    /** The order task's stores, opened from the entrance's list of order tasks. */
    private static OrderTaskActivity stores(OrderTaskEntranceActivity entrance) {
        ListView tasks = entrance.findViewById(R.id.lvOrders);
        waitUntil(() -> rowOf(tasks, ORDER_TASK) >= 0);
        clickRow(tasks, rowOf(tasks, ORDER_TASK));
        OrderTaskActivity stores = next(entrance, OrderTaskActivity.class);
        ListView list = stores.findViewById(R.id.lvPois);
        waitUntil(() -> list.getAdapter().getCount() > 2);
        return stores;
    }

    /** Taps a store of the list; returns the texts of its row. */
    private static String tapStore(OrderTaskActivity stores, String poiId) {
        ListView list = stores.findViewById(R.id.lvPois);
        shadowOf(list).populateItems();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            TaskPoi store = (TaskPoi) list.getAdapter().getItem(i);
            if (poiId.equals(store.getPoi().getPoi_id())) {
                String row = viewText(list.getAdapter().getView(i, null, list));
                clickRow(list, i - 1);
                return row;
            }
        }
        throw new AssertionError(poiId + " not listed");
    }

    /** The order screen for the store the user claimed in the seed data, through its prompt. */
    private ShopPlaceOrderActivity orderScreen() {
        OrderTaskActivity stores = stores(entrance());
        assertTrue(tapStore(stores, CLAIMED_STORE).contains("已认领"));
        clickInDialog("去下单");
        return orderScreen(stores);
    }

    private static ShopPlaceOrderActivity orderScreen(OrderTaskActivity stores) {
        ShopPlaceOrderActivity order = next(stores, ShopPlaceOrderActivity.class);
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
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ShopPlaceOrderConfirmActivity confirmScreen(ShopPlaceOrderActivity order) {
        // A second tap within a second is dropped as a double tap.
        idle();
        order.findViewById(R.id.tvConfirm).performClick();
        ShopPlaceOrderConfirmActivity confirm = next(order, ShopPlaceOrderConfirmActivity.class);
        waitUntil(() -> text(confirm, R.id.tvTotalPrice).length() > 0);
        return confirm;
    }

    /** Opens the signature screen, draws a stroke unless told not to, confirms and hands the result back. */
    private static void sign(ShopPlaceOrderConfirmActivity confirm, boolean draw) {
        confirm.findViewById(R.id.tvDefaultHeaderRight).performClick();
        SignatureActivity sign = next(confirm, SignatureActivity.class);
        idle();  // laid out
        if (draw) {
            View pad = sign.findViewById(R.id.sp);
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 30, 0));
        }
        sign.findViewById(R.id.tvConfirm).performClick();
        back(sign);
    }

    private static void placeOrder(ShopPlaceOrderConfirmActivity confirm) {
        idle();  // past the double-tap guard of the last tap
        confirm.findViewById(R.id.tvConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
        idle();
    }

    /** The claim screen's camera takes one picture, which goes back to the claim screen. */
    private static void takeFrontPhoto(ClaimShopActivity claim) {
        ((GridView) claim.findViewById(R.id.gvTakePhotos)).performItemClick(null, 0, 0);
        CustomCameraActivity camera = next(claim, CustomCameraActivity.class);
        camera.findViewById(R.id.rlTakePhoto).performClick();
        waitUntil(() -> !ReflectionHelpers.<List<String>>getField(camera, "fileKeyList").isEmpty());
        // The camera saves on its own thread, one job after another: this one runs once it is saved.
        boolean[] saved = {false};
        ReflectionHelpers.<Handler>callInstanceMethod(camera, "getBackgroundHandler").post(() -> saved[0] = true);
        waitUntil(() -> saved[0]);
        camera.findViewById(R.id.ivBack).performClick();
        back(camera);
    }

    /** Takes the front photo, picks the size of that row, sends the claim and asks to order at once. */
    private static OrderTaskActivity sendAndOrderNow(ClaimShopActivity claim, int size) {
        takeFrontPhoto(claim);
        claim.findViewById(R.id.rlArea).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, size, size);
        claim.findViewById(R.id.tvReport).performClick();
        clickInDialog("确定");
        clickInDialog("立即下单");
        return back(claim);
    }

    /** Who the stand-in records as the claimer of an order task's store, or null. */
    private String claimer(String poiId) {
        synchronized (backend) {
            for (JsonObject claim : backend.state().list("order_claims")) {
                if (ORDER_TASK.equals(State.str(claim, "order_task_id")) && poiId.equals(State.str(claim, "poi_id"))) {
                    return State.str(claim, "user_id");
                }
            }
        }
        return null;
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

    @Test
    public void claimsAStoreOfAnOrderTaskAndPlacesASignedOrder() throws Exception {
        pointQiNiuAtBackend();
        OrderTaskEntranceActivity entrance = entrance();
        OrderTaskActivity stores = stores(entrance);
        assertTrue(tapStore(stores, FREE_STORE).contains("门店可认领"));
        ClaimShopActivity claim = next(stores, ClaimShopActivity.class);
        assertEquals("国贸超市", text(claim, R.id.etShopName));
        // Without a photo of the store front the claim is not sent.
        claim.findViewById(R.id.tvReport).performClick();
        assertEquals("请拍摄门头照片", ShadowToast.getTextOfLatestToast());
        stores = sendAndOrderNow(claim, 2);
        assertEquals("5b0000000000000000000002", claimer(FREE_STORE));
        JsonObject store = stored("pois", "_id", FREE_STORE);
        assertEquals("50-200平方米", State.str(store, "size_description"));
        String frontPhoto = store.getAsJsonArray("header_photos").get(0).getAsString();

        // The claim screen's "order now" opens the order screen for the store just claimed.
        ShopPlaceOrderActivity order = orderScreen(stores);
        assertEquals("国贸超市", text(order, R.id.tvDefaultHeaderTitle));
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
        stores = back(back(confirm));

        JsonObject placed = latestOrder();
        JsonObject content = orderContent(placed);
        assertEquals(FREE_STORE, placed.get("poi_id").getAsString());
        assertEquals(2, content.getAsJsonArray("rows").size());
        assertEquals(16770, content.get("total_price").getAsLong());
        assertEquals("周五送货", content.get("order_salesman_remark").getAsString());
        String signature = content.getAsJsonObject("order_signature").get("key").getAsString();
        assertTrue(signature.startsWith("signature_"));

        // The upload service the claim and the order started: the front photo and the signature.
        runStartedServices(FileUploadService.class);
        waitUntil(() -> DataSupport.where("status = ?", "committed").count(UploadFile.class) == 2);
        assertNotNull(storedFile(frontPhoto));
        assertNotNull(storedFile(signature));

        // The placed order among the user's orders: read-only, with its goods and total.
        pressBack(stores);
        entrance = back(stores);
        entrance.findViewById(R.id.tvMyOrder).performClick();
        ListView mine = entrance.findViewById(R.id.lvOrders);
        String placedId = placed.get("activity_id").getAsString();
        waitUntil(() -> rowOf(mine, placedId) >= 0);
        clickRow(mine, rowOf(mine, placedId));
        ShopPlaceOrderConfirmActivity view = next(entrance, ShopPlaceOrderConfirmActivity.class);
        waitUntil(() -> rows(view, "orderRowList").size() == 2);
        assertEquals(167.7, total(view), 0.001);
        assertEquals(View.GONE, view.findViewById(R.id.tvConfirm).getVisibility());
        assertEquals("周五送货", text(view, R.id.etRemark));
    }

    @Test
    public void aNewStoreReportedFromAnOrderTaskIsClaimedAndOrderedFor() {
        OrderTaskActivity stores = stores(entrance());
        ListView list = stores.findViewById(R.id.lvPois);
        int rowsBefore = list.getAdapter().getCount();
        stores.findViewById(R.id.tvDefaultHeaderRight).performClick();
        ClaimShopActivity report = next(stores, ClaimShopActivity.class);
        assertEquals("认领新门店", text(report, R.id.tvDefaultHeaderTitle));
        ((TextView) report.findViewById(R.id.etShopAddress)).setText("东城区新开路1号");
        // Without a name the new store is not sent.
        report.findViewById(R.id.tvReport).performClick();
        assertEquals("请输入门店名称", ShadowToast.getTextOfLatestToast());
        ((TextView) report.findViewById(R.id.etShopName)).setText("新开便利店");
        stores = sendAndOrderNow(report, 0);

        // The stand-in made the store in the order task and holds it claimed by the user.
        JsonObject store = stored("pois", "name", "新开便利店");
        String storeId = State.id(store);
        assertTrue(State.contains(store, "task_ids", "5c0000000000000000000002"));
        assertEquals("5b0000000000000000000002", claimer(storeId));
        ShopPlaceOrderActivity order = orderScreen(stores);
        assertEquals(storeId, order.getIntent().getStringExtra("private_poi_id"));
        assertEquals("新开便利店", text(order, R.id.tvDefaultHeaderTitle));
        // The refreshed list behind the order screen shows the new store as claimed.
        waitUntil(() -> list.getAdapter().getCount() == rowsBefore + 1);
        assertTrue(tapStore(stores, storeId).contains("已认领"));
    }

    @Test
    public void nothingChosenIsNotConfirmedAndARowSetToZeroLeavesTheOrder() {
        int placedBefore = orders().size();
        ShopPlaceOrderActivity order = orderScreen();
        order.findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未选择任何商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(order).peekNextStartedActivity());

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

    /** A count of 1000 typed on the keypad is kept when the keypad is opened on it again and confirmed. */
    @Test
    public void aCountOfAThousandIsKeptWhenItsKeypadIsConfirmedAgain() {
        ShopPlaceOrderActivity order = orderScreen();
        setCount(order, "goodsList", "纯奶", "1000");
        setCount(order, "goodsList", "纯奶", "");
        assertEquals("确认订单：1000", text(order, R.id.tvConfirm));
        assertEquals(48000.0, total(order), 0.001);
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
        // The counts kept on the device start the next order from zero.
        assertFalse("a goods count is still stored", DataSupport.isExist(OrderRow.class, "activity_id = ? and count > 0", ORDER_TASK));
    }
}
