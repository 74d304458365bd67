/*
 * Drives the boss's region search: openSearch taps the first home tile, and openStores taps a
 * region row and waits for store rows. Region rows show a name with its parent regions in brackets
 * and store rows a name with its channel, so assertions compare exact strings. Store filters,
 * channels through tvTwenty and visiting roles through the header's right button, are picked in
 * dialogs confirmed inside awaitRows, so the list is read after its reload. The distance test adds
 * eleven stores to the backend and gives the map a position before searching, and that position
 * drives the sort.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.boss_model.activities.SearchRegionActivity;
import com.galdelio.mengniu.boss_model.activities.SearchStoreByRegionActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Region search: the area tree filtered in memory, a region's stores with filters and paging, a store's detail. */
public class RegionSearchTest extends BossTestBase {

    /**
     * Row 0 of the entrance grid is region search; the screen is returned without waiting, as the
     * tests read its region rows straight away.
     */
    private SearchRegionActivity openSearch() {
        EntrancesActivity home = bossHome();
        tapRow((GridView) home.findViewById(R.id.gvEntrance), 0);
        return next(home, SearchRegionActivity.class);
    }

    /**
     * Returns only once at least one store row is drawn, so it suits regions that have stores; one
     * without stores would keep waiting.
     */
    private static SearchStoreByRegionActivity openStores(SearchRegionActivity search, int row) {
        ListView regions = search.findViewById(R.id.lvRegions);
        tapRow(regions, row);
        SearchStoreByRegionActivity stores = next(search, SearchStoreByRegionActivity.class);
        ListView list = stores.findViewById(R.id.lvStore);
        waitUntil(() -> rowTexts(list, R.id.tvPoiName).size() > 0);
        return stores;
    }

    @Test
    public void regionToItsStoresToAStoreDetail() {
        SearchRegionActivity search = openSearch();
        ListView regions = search.findViewById(R.id.lvRegions);
        // 所有大区 heads the list, then the big regions, so row 1 is 华北大区, whose store screen title
        // adds its level (大区).
        assertEquals(List.of("所有大区", "华北大区", "华东大区"), rowTexts(regions, R.id.tvRegion));

        SearchStoreByRegionActivity stores = openStores(search, 1);
        assertEquals("华北大区(大区)", ((TextView) stores.findViewById(R.id.tvDefaultHeaderTitle)).getText().toString());
        ListView list = stores.findViewById(R.id.lvStore);
        assertEquals(List.of("国贸超市(现代)"), rowTexts(list, R.id.tvPoiName));

        tapRow(list, 1);
        TaskPoiDetailActivity detail = next(stores, TaskPoiDetailActivity.class);
        assertEquals("国贸超市", ((TextView) detail.findViewById(R.id.tvPoiName)).getText().toString());
    }

    /** The tree is narrowed in memory: by key over all levels, then under the chosen big region and province. */
    @Test
    public void regionsNarrowByKeyBigRegionAndProvince() {
        SearchRegionActivity search = openSearch();
        ListView regions = search.findViewById(R.id.lvRegions);
        ((EditText) search.findViewById(R.id.etSearchKey)).setText("朝阳");
        search.findViewById(R.id.ivSearch).performClick();
        // The key matches a market two levels down; its big region and province show in brackets,
        // and 所有大区 stays at the top.
        assertEquals(List.of("所有大区", "朝阳市场(华北大区,北京省区)"), rowTexts(regions, R.id.tvRegion));

        search.findViewById(R.id.tvSearchBig).performClick();
        tapItem("华北大区");
        // Choosing 华北大区 removes the all-regions row and the big region from the bracket; choosing
        // 北京省区 then drops the province too, leaving the bare name.
        assertEquals(List.of("朝阳市场(北京省区)"), rowTexts(regions, R.id.tvRegion));
        search.findViewById(R.id.tvSearchProvince).performClick();
        tapItem("北京省区");
        assertEquals(List.of("朝阳市场"), rowTexts(regions, R.id.tvRegion));

        // Row 0 is now 朝阳市场 itself, the all-regions row being gone.
        SearchStoreByRegionActivity stores = openStores(search, 0);
        assertEquals("朝阳市场(市场)", ((TextView) stores.findViewById(R.id.tvDefaultHeaderTitle)).getText().toString());
        assertEquals(List.of("国贸超市(现代)"), rowTexts(stores.findViewById(R.id.lvStore), R.id.tvPoiName));

        // The search screen is still alive behind the stores screen, so clearing its search
        // restores the full tree.
        search.findViewById(R.id.tvClearSearch).performClick();
        assertEquals(List.of("所有大区", "华北大区", "华东大区"), rowTexts(regions, R.id.tvRegion));
    }

    /** A region's stores by channel, by light (visited this month by a role) and by key. */
    @Test
    public void storesFilterByChannelLightAndKey() {
        SearchStoreByRegionActivity stores = openStores(openSearch(), 1);
        ListView list = stores.findViewById(R.id.lvStore);

        // 传统 and MA join 现代, whose store was listed before, so the region now shows three stores.
        stores.findViewById(R.id.tvTwenty).performClick();
        tapItem("传统");
        tapItem("MA");
        awaitRows(list, BossTestBase::confirmDialog);
        assertEquals(List.of("朝阳门便利店(传统)", "国贸超市(现代)", "西单MA店(MA)"), rowTexts(list, R.id.tvPoiName));

        // no big region patroller has been to any of them; the head patroller has been to all
        stores.findViewById(R.id.tvDefaultHeaderRight).performClick();
        tapItem("大区");
        awaitRows(list, BossTestBase::confirmDialog);
        assertEquals(List.of(), rowTexts(list, R.id.tvPoiName));
        stores.findViewById(R.id.tvDefaultHeaderRight).performClick();
        tapItem("大区");
        tapItem("总部");
        awaitRows(list, BossTestBase::confirmDialog);
        assertEquals(3, rowTexts(list, R.id.tvPoiName).size());

        ((EditText) stores.findViewById(R.id.etSearchKey)).setText("西单");
        awaitRows(list, () -> stores.findViewById(R.id.ivSearch).performClick());
        assertEquals(List.of("西单MA店(MA)"), rowTexts(list, R.id.tvPoiName));
    }

    /** Sorted by distance from the device's last position, ten stores a page, then the rest. */
    @Test
    public void storesByDistanceComeTenAPage() {
        synchronized (backend) {
            JsonArray pois = backend.state().array("pois");
            // The ids go in shuffled, so the expected order can only come from the distance sort;
            // store i sits at latitude 31.23 and longitude 121.50 + i × 0.01, e.g. i = 0 at 121.50
            // and i = 10 at 121.60.
            for (int i : new int[]{5, 2, 9, 0, 7, 10, 1, 3, 8, 4, 6}) {
                JsonObject poi = new JsonObject();
                poi.addProperty("_id", String.format("5d00000000000000000001%02d", i));
                poi.addProperty("name", String.format("浦东店%02d", i));
                poi.addProperty("address", "上海市浦东新区");
                JsonArray location = new JsonArray();
                location.add(121.50 + i * 0.01);
                location.add(31.23);
                poi.add("location", location);
                poi.addProperty("mengniu_first_channel", "现代");
                poi.addProperty("mengniu_big_region", "华东大区");
                poi.addProperty("mengniu_province_region", "上海省区");
                poi.addProperty("mengniu_market", "浦东市场");
                JsonArray tasks = new JsonArray();
                tasks.add("5c0000000000000000000001");
                poi.add("task_ids", tasks);
                pois.add(poi);
            }
        }
        EntrancesActivity home = bossHome();
        tapRow((GridView) home.findViewById(R.id.gvEntrance), 4);
        MapActivity map = next(home, MapActivity.class);
        // Longitude 121.49 lies just west of every added store, so distance grows with i: 浦东店00 is
        // nearest and 浦东店10 farthest.
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(31.23);
        here.setLongitude(121.49);
        here.setErrorCode(0);
        map.onLocationChanged(here);

        // The home tiles are tapped on home again; row 2 of the region list is 华东大区, where all the
        // added stores are.
        tapRow((GridView) home.findViewById(R.id.gvEntrance), 0);
        SearchStoreByRegionActivity stores = openStores(next(home, SearchRegionActivity.class), 2);
        ListView list = stores.findViewById(R.id.lvStore);
        // Sorting by distance reloads inside awaitRows; the first page holds ten stores, 00 to 09
        // in order.
        awaitRows(list, () -> stores.findViewById(R.id.tvByDistance).performClick());
        List<String> names = rowTexts(list, R.id.tvPoiName);
        assertEquals(10, names.size());
        assertEquals("浦东店00(现代)", names.get(0));
        assertEquals("浦东店09(现代)", names.get(9));

        // Page two adds only 浦东店10, and as nothing is left the app toasts that there are no more
        // stores.
        awaitRows(list, () -> loadMore(list));
        names = rowTexts(list, R.id.tvPoiName);
        assertEquals(11, names.size());
        assertEquals("浦东店10(现代)", names.get(10));
        assertEquals("没有更多的门店", ShadowToast.getTextOfLatestToast());
    }
}
