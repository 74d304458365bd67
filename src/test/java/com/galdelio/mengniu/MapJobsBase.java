package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.entities.MNPoi;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the map, store, message and ranking jobs share: a device with its permissions and GPS on,
 * the home screen a sign-in leads to, the device's fixes, and reading what the screens show. The
 * screen is wide enough for the map at zoom 14 to show two stores 3 km apart.
 */
@Config(qualifiers = "w480dp-h800dp")
public abstract class MapJobsBase extends AppTestBase {

    @Before
    public void deviceReady() {
        // The screens' breathing-lamp animations never end; frames that wait for the clock keep
        // the main looper from running them without end.
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A person's pause between two taps: the app drops taps that come too quickly. */
    protected static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Signs in from the launcher and opens the home screen the sign-in leads to. */
    protected static <T extends Activity> T signInTo(Class<T> home, String phone, String password) {
        assertEquals(home, LaunchTest.signInFromLauncher(phone, password));
        return Robolectric.buildActivity(home).setup().get();
    }

    /** The field user's map home, told by the device where it is. */
    protected static MapActivity fieldUserMapAt(double lat, double lng) {
        MapActivity map = signInTo(MapActivity.class, "13800000002", "field1234");
        map.onLocationChanged(fix(lat, lng, 20));
        return map;
    }

    /** A fix as the device's location service reports it, in Beijing's Dongcheng district. */
    protected static AMapLocation fix(double lat, double lng, float accuracy) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setErrorCode(0);
        fix.setProvince("北京市");
        fix.setCity("北京市");
        fix.setDistrict("东城区");
        fix.setAdCode("110101");
        fix.setAddress("北京市东城区朝阳门北大街" + (int) (lat * 1000) % 100 + "号");
        return fix;
    }

    /** Creates and shows the screen `from` opened last (explicitly or by action); fails unless it is a T. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        assertEquals(type.getName(), componentOf(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String componentOf(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The texts of a view and its visible children. */
    protected static String texts(View v, StringBuilder sb) {
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts(((ViewGroup) v).getChildAt(i), sb);
                }
            }
        }
        return sb.toString();
    }

    /** The texts of each row of a list or grid, header and footer rows left out. */
    protected static List<String> rowTexts(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
        Adapter adapter = list.getAdapter();
        for (int i = headers; adapter != null && i < adapter.getCount() - footers; i++) {
            rows.add(texts(adapter.getView(i, null, list), new StringBuilder()));
        }
        return rows;
    }

    /** Clicks the first row of a list or grid that shows the text (as the list's own click would). */
    protected static void clickRow(AdapterView<?> list, String text) {
        waitUntil(() -> rowOf(list, text) >= 0);
        int position = rowOf(list, text);
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(shown != null ? shown : list.getAdapter().getView(position, null, list),
                position, list.getItemIdAtPosition(position));
    }

    private static int rowOf(AdapterView<?> list, String text) {
        List<String> rows = rowTexts(list);
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return headers + i;
            }
        }
        return -1;
    }

    /** Clicks the first item of a recycler view that shows the text, scrolling to it first. */
    protected static void clickItem(RecyclerView list, String text) {
        waitUntil(() -> itemOf(list, text) != null);
        itemOf(list, text).performClick();
    }

    @SuppressWarnings("unchecked")
    private static View itemOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new StringBuilder()).contains(text)) {
                return list.getChildAt(i);
            }
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int p = 0; adapter != null && p < adapter.getItemCount(); p++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            if (texts(holder.itemView, new StringBuilder()).contains(text)) {
                list.scrollToPosition(p);
                break;
            }
        }
        return null;
    }

    protected static AMap aMapOf(Activity activity, int mapViewId) {
        return ((MapView) activity.findViewById(mapViewId)).getMap();
    }

    /** The store markers the map shows, by store name. */
    protected static List<String> storeNames(MapActivity map) {
        List<String> names = new ArrayList<>();
        for (Marker m : aMapOf(map, R.id.map).getMapScreenMarkers()) {
            if (m.getObject() instanceof MNPoi) {
                names.add(((MNPoi) m.getObject()).name);
            }
        }
        return names;
    }

    protected static Marker storeMarker(MapActivity map, String name) {
        for (Marker m : aMapOf(map, R.id.map).getMapScreenMarkers()) {
            if (m.getObject() instanceof MNPoi && name.equals(((MNPoi) m.getObject()).name)) {
                return m;
            }
        }
        throw new AssertionError("no marker for " + name);
    }
}
