package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galdelio.backend.ApiError;
import com.galdelio.mengniu.activities.MNRankingActivity;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SettingActivity;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.boss_model.activities.MarketKPIActivity;
import com.galdelio.mengniu.boss_model.activities.PersonKPIActivity;
import com.galdelio.mengniu.boss_model.activities.SearchRegionActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The boss home: tiles unlock once the area tree and the user's regions are in; unread messages; settings. */
public class BossHomeTest extends BossTestBase {

    @Test
    public void bossHomeUnlocksItsTilesAndShowsUnreadMessages() {
        EntrancesActivity home = bossHome();
        TextView count = home.findViewById(R.id.tvMsgCount);
        // The count's view is shown before its text is set, so the wait needs both.
        waitUntil(() -> count.getVisibility() == View.VISIBLE && count.length() > 0);
        assertEquals("1", count.getText().toString());

        GridView tiles = home.findViewById(R.id.gvEntrance);
        Class<?>[] opens = {SearchRegionActivity.class, MarketKPIActivity.class, MNRankingActivity.class,
                PersonKPIActivity.class, MapActivity.class};
        // The tile at index i opens opens[i]. getNextStartedActivity removes the intent it
        // returns, so each check sees only its own tap.
        for (int i = 0; i < opens.length; i++) {
            tapRow(tiles, i);
            assertEquals(opens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.ivSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Failed loads leave the tiles locked and close the blocking dialog; a tap loads again. */
    @Test
    public void failedLoadsKeepTheTilesLockedAndATapLoadsAgain() {
        assertEquals(EntrancesActivity.class, LaunchTest.signInFromLauncher("13800000001", "boss1234"));
        String[][] loads = {{"mengniu/v3/area/tree", "areas"}, {"mengniu/v2/user/user_regions", "user_regions"}};
        for (String[] load : loads) {
            // Both loads fail with a system error until they are routed again below.
            backend.route("GET", load[0], true, c -> {
                throw new ApiError("internal_system_error", "down", "系统错误");
            });
        }
        EntrancesActivity home = Robolectric.buildActivity(EntrancesActivity.class).setup().get();
        // getCount is the screen's private field, read by reflection; the wait ends when it reads
        // 2, the number of loads routed to fail.
        waitUntil(() -> (int) field(home, "getCount") == 2);

        GridView tiles = home.findViewById(R.id.gvEntrance);
        // Tile 1 opens MarketKPIActivity once unlocked; while locked, no screen starts and the
        // blocking dialog shows until the reload fails.
        tapRow(tiles, 1);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.safePd.isShowing());
        waitUntil(() -> !home.safePd.isShowing());

        for (String[] load : loads) {
            backend.route("GET", load[0], true, c -> {
                JsonObject reply = new JsonObject();
                reply.add(load[1], c.state.array(load[1]));
                return reply;
            });
        }
        // The first tap only loads again, and the second, once both flags are true, opens the
        // tile's screen.
        tapRow(tiles, 1);
        waitUntil(() -> (boolean) field(home, "isGotAreaTree") && (boolean) field(home, "isGotPersonArea"));
        tapRow(tiles, 1);
        assertEquals(MarketKPIActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
