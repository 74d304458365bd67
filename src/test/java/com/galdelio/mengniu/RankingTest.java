/*
 * Signs in as the manager and drives the ranking screen: openRanking waits for the 英雄榜 tile to
 * start an activity, then the tests switch between the store-visit and sales rankings, choose a
 * role or big region, and open a store or the person search. rows flattens each row's texts to one
 * line, so assertions match substrings such as counts (2个, 1点) and formatted amounts (3,400.0).
 * One test moves a store to another big region in the backend before signing in, giving the region
 * filter a store to keep.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdelio.mengniu.activities.MNRankingActivity;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.boss_model.activities.SearchPersonActivity;
import com.galdelio.sszq.common.entities.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Rankings from the manager's home: store visits by role, sales, the region filter, person search. */
public class RankingTest extends MapJobsBase {

    /**
     * A click made before the tiles' data has come starts nothing, so the click is repeated inside
     * waitUntil until an activity has been queued to start.
     */
    private static MNRankingActivity openRanking() {
        EntrancesActivity home = signInTo(EntrancesActivity.class, "13800000001", "boss1234");
        GridView tiles = home.findViewById(R.id.gvEntrance);
        // The tiles open once the area tree and the user regions have come.
        waitUntil(() -> {
            clickRow(tiles, "英雄榜");
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        return next(home, MNRankingActivity.class);
    }

    /** Each ranking row as its texts on one line. */
    private static List<String> rows(ListView list) {
        // Each row is trimmed and its newlines become spaces, so a row spread over several lines
        // can be checked with one contains.
        List<String> rows = new ArrayList<>();
        for (String row : rowTexts(list)) {
            rows.add(row.trim().replace('\n', ' '));
        }
        return rows;
    }

    @Test
    public void theManagerSeesStoreVisitAndSalesRankingsAndOpensAStore() {
        MNRankingActivity ranking = openRanking();
        ListView ranks = ranking.findViewById(R.id.lvRanks);
        // City managers by the stores they visited.
        waitUntil(() -> rows(ranks).size() == 2);
        // The leading city-manager row shows two stores visited.
        assertTrue(rows(ranks).toString(), rows(ranks).get(0).contains("2个"));

        ranking.findViewById(R.id.tvSalesRanking).performClick();
        waitUntil(() -> rows(ranks).size() == 4);
        // Guomao's 3400 leads; the row names who recorded its sales.
        assertTrue(rows(ranks).get(0), rows(ranks).get(0).contains("李明") && rows(ranks).get(0).contains("3,400.0"));
        // The row is found by its amount; the wait makes sure the store detail start has been
        // recorded before next takes it.
        clickRow(ranks, "3,400.0");
        waitUntil(() -> shadowOf(ranking).peekNextStartedActivity() != null);
        TaskPoiDetailActivity store = next(ranking, TaskPoiDetailActivity.class);
        assertEquals("国贸超市", ((TextView) store.findViewById(R.id.tvPoiName)).getText().toString());
    }

    @Test
    public void rankingsFollowTheChosenRoleAndBigRegion() {
        synchronized (backend) {
            // This store moves to 华东大区, giving the big-region filter later in the test a store to
            // keep; its sales row names 张伟 with 500.0.
            backend.state().find("pois", "_id", "5d0000000000000000000005").addProperty("mengniu_big_region", "华东大区");
        }
        MNRankingActivity ranking = openRanking();
        ListView ranks = ranking.findViewById(R.id.lvRanks);
        waitUntil(() -> rows(ranks).size() == 2);
        // Head office patrollers count their stores as points.
        clickItem(ranking.findViewById(R.id.rvRoles), User.getRoleByCN("head_patroller"));
        waitUntil(() -> rows(ranks).size() == 1 && rows(ranks).get(0).contains("赵强"));
        // For head patrollers the column header reads 工作量 and a row counts points (1点) rather than
        // stores.
        assertEquals("工作量", ((TextView) ranking.findViewById(R.id.tvWorkPoint)).getText().toString());
        assertTrue(rows(ranks).get(0).contains("1点"));

        // Sales of the stores of one big region only.
        ranking.findViewById(R.id.tvSalesRanking).performClick();
        waitUntil(() -> rows(ranks).size() == 4);
        ranking.findViewById(R.id.tvSelectBigRegion).performClick();
        // The region list is a MaterialDialog, so its items are clicked through the dialog's
        // RecyclerView.
        MaterialDialog regions = (MaterialDialog) ShadowDialog.getLatestDialog();
        clickItem(regions.getRecyclerView(), "华东大区");
        waitUntil(() -> rows(ranks).size() == 1);
        assertTrue(rows(ranks).get(0), rows(ranks).get(0).contains("张伟") && rows(ranks).get(0).contains("500.0"));
    }

    @Test
    public void personSearchFromTheRankingFindsPeopleByName() {
        MNRankingActivity ranking = openRanking();
        ranking.findViewById(R.id.tvSearchPerson).performClick();
        SearchPersonActivity search = next(ranking, SearchPersonActivity.class);
        ListView people = search.findViewById(R.id.lvPersons);
        // Everyone first, then by name.
        waitUntil(() -> rows(people).size() == 4);
        ((EditText) search.findViewById(R.id.etSearchKey)).setText("张");
        search.findViewById(R.id.ivSearch).performClick();
        waitUntil(() -> rows(people).size() == 1);
        assertTrue(rows(people).get(0), rows(people).get(0).contains("张伟"));
    }
}
