/*
 * Exercises the boss-side person search, reached from the ranking screen: openSearch waits for a
 * first page of people, search types a key and waits for the list to reload, openStores taps a
 * person and waits for the store list to finish refreshing, and addChannels picks channels in a
 * dialog and confirms. Tests read row texts by view id and follow a store row into its detail
 * screen. One test adds eleven users to the backend's state before the app is opened, to check
 * paging.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.mengniu.activities.MNRankingActivity;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.boss_model.activities.SearchPersonActivity;
import com.galdelio.mengniu.boss_model.activities.SearchStoreByUserActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Person search: people by name, ten a page, then the stores a person submitted activities at, and a store's detail. */
public class PersonSearchTest extends BossTestBase {

    /**
     * Index 2 of the entrance grid opens the ranking screen; the search counts as open only once
     * at least one nickname row is drawn, so a later search starts from a loaded list.
     */
    private SearchPersonActivity openSearch() {
        EntrancesActivity home = bossHome();
        tapRow((GridView) home.findViewById(R.id.gvEntrance), 2);
        MNRankingActivity ranking = next(home, MNRankingActivity.class);
        ranking.findViewById(R.id.tvSearchPerson).performClick();
        SearchPersonActivity search = next(ranking, SearchPersonActivity.class);
        ListView list = search.findViewById(R.id.lvPersons);
        waitUntil(() -> rowTexts(list, R.id.tvNickName).size() > 0);
        return search;
    }

    /**
     * The search tap runs inside awaitRows so the caller's assertions see the rows of the new key,
     * not those shown before it.
     */
    private static void search(SearchPersonActivity search, String key) {
        ((EditText) search.findViewById(R.id.etSearchKey)).setText(key);
        awaitRows(search.findViewById(R.id.lvPersons), () -> search.findViewById(R.id.ivSearch).performClick());
    }

    /**
     * The wait reads the list's mPullRefreshing field by reflection rather than waiting for rows,
     * because a person's store list can legitimately be empty, as it is before any channel is
     * chosen.
     */
    private static SearchStoreByUserActivity openStores(SearchPersonActivity search, int row) {
        tapRow(search.findViewById(R.id.lvPersons), row);
        SearchStoreByUserActivity stores = next(search, SearchStoreByUserActivity.class);
        ListView list = stores.findViewById(R.id.lvStore);
        waitUntil(() -> !(boolean) field(list, "mPullRefreshing"));
        return stores;
    }

    /**
     * tvModern opens the channel picker; every given channel is tapped in turn, and confirming
     * inside awaitRows makes the caller read the list after the filtered reload.
     */
    private static void addChannels(SearchStoreByUserActivity stores, String... channels) {
        stores.findViewById(R.id.tvModern).performClick();
        for (String channel : channels) tapItem(channel);
        awaitRows(stores.findViewById(R.id.lvStore), BossTestBase::confirmDialog);
    }

    @Test
    public void personToTheirStoresToAStoreDetail() {
        SearchPersonActivity search = openSearch();
        search(search, "李");
        assertEquals(List.of("李明"), rowTexts(search.findViewById(R.id.lvPersons), R.id.tvNickName));

        SearchStoreByUserActivity stores = openStores(search, 1);
        assertEquals("李明(城市经理)", ((TextView) stores.findViewById(R.id.tvDefaultHeaderTitle)).getText().toString());
        ListView list = stores.findViewById(R.id.lvStore);
        // With no channel chosen no store is listed; adding 传统 brings in the one store of 李明 in
        // that channel.
        assertEquals(List.of(), rowTexts(list, R.id.tvPoiName));
        addChannels(stores, "传统");
        assertEquals(List.of("朝阳门便利店(传统)"), rowTexts(list, R.id.tvPoiName));

        tapRow(list, 1);
        TaskPoiDetailActivity detail = next(stores, TaskPoiDetailActivity.class);
        assertEquals("朝阳门便利店", ((TextView) detail.findViewById(R.id.tvPoiName)).getText().toString());
    }

    /** Ten people a page; the next page follows the ones shown. */
    @Test
    public void peopleComeTenAPage() {
        // The users are added while holding backend's lock; %02d gives ids, usernames and phones
        // two-digit suffixes 00 to 10, while nicknames run 测试员0 to 测试员10.
        synchronized (backend) {
            for (int i = 0; i < 11; i++) {
                JsonObject user = new JsonObject();
                user.addProperty("_id", String.format("5b00000000000000000001%02d", i));
                user.addProperty("username", String.format("139000001%02d", i));
                user.addProperty("mobile_phone", String.format("139000001%02d", i));
                user.addProperty("nickname", "测试员" + i);
                user.addProperty("role", "market_promoter");
                backend.state().array("users").add(user);
            }
        }
        SearchPersonActivity search = openSearch();
        search(search, "测试员");
        ListView list = search.findViewById(R.id.lvPersons);
        // The first page holds ten of the eleven matches.
        assertEquals(10, rowTexts(list, R.id.tvNickName).size());

        // Loading more brings only 测试员10, making eleven rows, and as nothing is left the app
        // toasts that no more people match.
        awaitRows(list, () -> loadMore(list));
        List<String> names = rowTexts(list, R.id.tvNickName);
        assertEquals(11, names.size());
        assertEquals("测试员10", names.get(10));
        assertEquals("没有更多匹配的人员", ShadowToast.getTextOfLatestToast());
    }

    /** A person's stores by channel and key, the latest submission first. */
    @Test
    public void storesOfAPersonFilterByChannelAndKey() {
        SearchPersonActivity search = openSearch();
        search(search, "李明");
        SearchStoreByUserActivity stores = openStores(search, 1);
        ListView list = stores.findViewById(R.id.lvStore);
        // Three channels are added, yet only two stores come back: 李明 has none in 现代.
        addChannels(stores, "现代", "20店", "传统");
        assertEquals(List.of("朝阳门便利店(传统)", "石家庄二十店(20店)"), rowTexts(list, R.id.tvPoiName));

        ((EditText) stores.findViewById(R.id.etSearchKey)).setText("石家庄");
        // The key narrows within the channels already chosen, leaving the one store whose name has
        // 石家庄.
        awaitRows(list, () -> stores.findViewById(R.id.ivSearch).performClick());
        assertEquals(List.of("石家庄二十店(20店)"), rowTexts(list, R.id.tvPoiName));
    }
}
