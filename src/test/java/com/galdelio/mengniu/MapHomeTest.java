/*
 * Exercises the field user's map screen against the backend's seeded stores, mostly from a point
 * between two of them. The screen's callbacks are driven directly: markers are tapped through
 * onMarkerClick, while location fixes and input tips are handed straight to its listeners. Results
 * are read back from the store markers, the store popup, the search fragment's list and the
 * backend's stored user. A test that needs other server settings edits them under the backend's
 * lock before signing in.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.fragments.SearchFragment;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The field user's map home: task stores around the device, channel filter, searches, messages, upgrade. */
public class MapHomeTest extends MapJobsBase {

    // Between the Chaoyangmen corner shop (traditional) and the Guomao supermarket (modern).
    private static final double LAT = 39.9165, LNG = 116.448;

    /**
     * The last popup window the app showed, as Robolectric records it; it is null until one has
     * been shown, which is why one wait below tests for null first.
     */
    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void fieldUserSeesTaskStoresAroundHimAndOpensAStoresTask() {
        MapActivity map = fieldUserMapAt(LAT, LNG);
        waitUntil(() -> storeNames(map).containsAll(List.of("朝阳门便利店", "国贸超市")));
        // One unread store message; the same version as the server's, so no upgrade is offered.
        assertEquals("1", ((TextView) map.findViewById(R.id.tvMsgCount)).getText().toString());
        assertFalse(dialogText().contains(map.getString(R.string.update_app)));
        // The position the device reported reached the server.
        waitUntil(() -> {
            synchronized (backend) {
                JsonObject user = backend.state().userByName("13800000002");
                // Index 1 of the stored location is the latitude, so the array runs longitude then
                // latitude; the exact comparison means the reported value must reach the server
                // unchanged.
                return user.has("location") && user.getAsJsonArray("location").get(1).getAsDouble() == LAT;
            }
        });

        // The tap goes through the screen's marker listener, and the tapped store's task list is
        // then read from the popup.
        map.onMarkerClick(storeMarker(map, "国贸超市"));
        ListView tasks = popup().getContentView().findViewById(R.id.lvUAs);
        clickRow(tasks, "门店巡查");
        TaskPoiDetailActivity detail = next(map, TaskPoiDetailActivity.class);
        assertEquals("国贸超市", ((TextView) detail.findViewById(R.id.tvPoiName)).getText().toString());
    }

    @Test
    public void uncheckingAChannelHidesItsStores() {
        MapActivity map = fieldUserMapAt(LAT, LNG);
        waitUntil(() -> storeNames(map).containsAll(List.of("朝阳门便利店", "国贸超市")));

        map.findViewById(R.id.tvSelectChannel).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Every channel but 传统 (the fourth).
        dialog.setSelectedIndices(new Integer[]{0, 1, 2, 4, 5});
        // The list is checked without waiting: confirming the selection changes the shown stores
        // at once.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of("国贸超市"), storeNames(map));
    }

    @Test
    public void tappingAnotherStoreMovesTheHighlightToIt() {
        MapActivity map = fieldUserMapAt(LAT, LNG);
        waitUntil(() -> storeNames(map).containsAll(List.of("朝阳门便利店", "国贸超市")));

        map.onMarkerClick(storeMarker(map, "朝阳门便利店"));
        Marker guomao = storeMarker(map, "国贸超市");
        map.onMarkerClick(guomao);
        List<Marker> highlights = new ArrayList<>();
        for (Marker m : aMapOf(map, R.id.map).getMapScreenMarkers()) {
            // A highlight is taken to be a marker with no attached object at z-index 2; exactly
            // one may remain, at the second store's position, so the first tap's highlight did not
            // stay.
            if (m.getObject() == null && m.getZIndex() == 2) {
                highlights.add(m);
            }
        }
        assertEquals(1, highlights.size());
        assertEquals(guomao.getPosition(), highlights.get(0).getPosition());
        assertTrue(popup().isShowing());
        assertEquals("国贸超市(2个)", ((TextView) popup().getContentView().findViewById(R.id.tvTitle)).getText().toString());
    }

    private static SearchFragment<?> openSearch(MapActivity map) {
        map.findViewById(R.id.tvSearchAddress).performClick();
        // Fragment transactions are applied later on the main looper, so both the fragment and its
        // view are waited for before use.
        waitUntil(() -> map.getSupportFragmentManager().findFragmentByTag(MapActivity.FRAG_SEARCH) != null
                && map.getSupportFragmentManager().findFragmentByTag(MapActivity.FRAG_SEARCH).getView() != null);
        return (SearchFragment<?>) map.getSupportFragmentManager().findFragmentByTag(MapActivity.FRAG_SEARCH);
    }

    /** The store or place name of each search result. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Header and footer rows are skipped, and each row view is built fresh from the adapter,
        // with no view to reuse, so its name can be read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvPoiName)).getText().toString());
        }
        return names;
    }

    @Test
    public void storeSearchListsEachNewSearchFromItsFirstRowAndShowsThePickedStore() {
        MapActivity map = fieldUserMapAt(LAT, LNG);
        waitUntil(() -> storeNames(map).contains("国贸超市"));
        SearchFragment<?> search = openSearch(map);
        ListView results = search.getView().findViewById(R.id.lvSearchResults);
        EditText key = search.getView().findViewById(R.id.etSearch);
        search.getView().findViewById(R.id.tvSearchPoi).performClick();

        key.setText("超市");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> names(results).equals(List.of("国贸超市(现代)")));
        // A second search starts again at its own first row.
        key.setText("北京");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> names(results).size() == 4);

        clickRow(results, "西单MA店");
        waitUntil(() -> popup() != null && popup().isShowing());
        // Picking a result narrows the map to that one store and opens its popup.
        assertEquals(List.of("西单MA店"), storeNames(map));
        assertEquals("西单MA店(1个)", ((TextView) popup().getContentView().findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void addressSearchMovesTheMapToThePlaceAndItsStores() {
        MapActivity map = fieldUserMapAt(LAT, LNG);
        waitUntil(() -> storeNames(map).contains("国贸超市"));
        SearchFragment<?> search = openSearch(map);
        ((EditText) search.getView().findViewById(R.id.etSearch)).setText("西单");
        // The map service's answer to the typed text.
        Tip tip = new Tip();
        tip.setName("西单商场");
        tip.setDistrict("北京市西城区");
        tip.setPostion(new LatLonPoint(39.9075, 116.3745));
        // The tip goes straight to the fragment's input-tips callback, so the map service is never
        // asked; its point lies a few tens of metres from the 西单MA店 coordinates in
        // FieldUserTestBase (0.0004° of latitude, about 44 m).
        search.onGetInputtips(new ArrayList<>(Collections.singletonList(tip)), 1000);

        clickRow(search.getView().findViewById(R.id.lvSearchResults), "西单商场");
        assertEquals("西单商场", ((TextView) map.findViewById(R.id.tvSearchKey)).getText().toString());
        // After the move only the store near the place is listed, so the two stores around the
        // starting point are gone.
        waitUntil(() -> storeNames(map).equals(List.of("西单MA店")));
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() {
        // The server's app info is raised before sign-in and under the backend's lock, so the app
        // reads the new version and its notes.
        synchronized (backend) {
            JsonObject android = backend.state().setting("app_info").getAsJsonObject("android_app");
            android.addProperty("version_code", 100052);
            android.addProperty("update_content", "修复门店地图");
        }
        // The map offers the upgrade once its first stores are shown, if the app's info came first.
        MapActivity map = signInTo(MapActivity.class, "13800000002", "field1234");
        // A stored share-page URL is taken as the sign that the app's info has arrived; only then
        // is a fix delivered, so the first stores appear after it.
        waitUntil(() -> SharedPreferencesUtil.contains("task_share_page_url"));
        map.onLocationChanged(fix(LAT, LNG, 20));
        waitUntil(() -> dialogText().contains("修复门店地图"));
        assertTrue(dialogText().contains(map.getString(R.string.update_app)));
    }
}
