package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.galdelio.mengniu.activities.AnswerActivity;
import com.galdelio.mengniu.activities.NewStorePositionActivity;
import com.galdelio.mengniu.activities.UADetailActivity;
import com.galdelio.mengniu.activities.UnGrabUAListActivity;
import com.galdelio.sszq.common.entities.Poi;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Finding a new store (online find-store activity): the stores near the user, then taking it. */
@Config(shadows = ShadowAMapLocationClient.class)
public class NewStoreTest extends FieldUserTestBase {
    static final String FIND_STORE = "8a0000000000000000000002";

    /** From the online activities to the new-store map, located by the device at 西单. */
    NewStorePositionActivity openNewStoreMap() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        UnGrabUAListActivity list = AvailableActivitiesTest.openAvailable(signInToMap(XIDAN_LAT, XIDAN_LNG));
        ListView lv = list.findViewById(R.id.lvUAs);
        waitUntil(() -> !MyActivitiesTest.ids(lv).isEmpty());
        list.findViewById(R.id.tvOnline).performClick();
        waitUntil(() -> rowOf(lv, FIND_STORE) >= 0);
        clickRow(lv, rowOf(lv, FIND_STORE));
        UADetailActivity detail = next(list, UADetailActivity.class);
        TextView find = detail.findViewById(R.id.tvRightBottom);
        waitUntil(() -> "发现新店".contentEquals(find.getText()));
        find.performClick();
        NewStorePositionActivity map = next(detail, NewStorePositionActivity.class);
        // The device's fix comes once the map has started its location client.
        waitUntil(() -> ShadowAMapLocationClient.listeners.contains(map));
        map.onLocationChanged(fix(XIDAN_LAT, XIDAN_LNG));
        return map;
    }

    static AMapLocation fix(double lat, double lng) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        fix.setErrorCode(0);
        fix.setProvince("北京市");
        fix.setCity("北京市");
        fix.setDistrict("西城区");
        fix.setAdCode("110102");
        fix.setAddress("北京市西城区西单北大街");
        return fix;
    }

    /** The stores on the map: the names of the markers' stores. */
    static List<String> stores(NewStorePositionActivity map) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> names = new ArrayList<>();
        for (Marker m : ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof Poi) {
                names.add(((Poi) m.getObject()).getName());
            }
        }
        return names;
    }

    /**
     * The stores within a kilometre are marked; reporting a new store takes the activity, and as
     * it has a training paper the training comes first, in the answer screen.
     */
    @Test
    public void storesNearbyAreShownAndReportingTakesTheActivity() {
        NewStorePositionActivity map = openNewStoreMap();
        waitUntil(() -> !stores(map).isEmpty());
        assertEquals("[西单MA店]", stores(map).toString());

        map.findViewById(R.id.tvReport).performClick();
        clickInDialog("确定");
        waitUntil(() -> stored("activity_templates", "_id", FIND_STORE).get("grabbed_count").getAsInt() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));  // the result is asked for 5 s on
        clickInDialog("开始培训");
        AnswerActivity answer = next(map, AnswerActivity.class);
        String id = answer.getIntent().getStringExtra("activity_id");
        JsonObject ua = stored("activities", "activity_id", id);
        assertNotNull(ua);
        assertEquals("5b0000000000000000000002", ua.get("user").getAsString());
        assertEquals(FIND_STORE, ua.get("template").getAsString());
        assertEquals("110102", ua.get("answer_adcode").getAsString());
    }

    /** Later fixes close by don't fetch the stores again, nor mark them twice. */
    @Test
    public void anotherFixCloseByKeepsTheStores() {
        NewStorePositionActivity map = openNewStoreMap();
        waitUntil(() -> !stores(map).isEmpty());
        map.onLocationChanged(fix(XIDAN_LAT + 0.0005, XIDAN_LNG));
        assertEquals("[西单MA店]", stores(map).toString());
    }
}
