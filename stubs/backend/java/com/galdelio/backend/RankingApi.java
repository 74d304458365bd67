// Stands in for the app's REST back end, which can't be had: rankings aggregated from records.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bonus ranking and store-visit rankings by role, both summed over the "visits" records; sales
 * ranking of stores, summed over the "sales" records.
 */
public class RankingApi {

    public void register(BackendServer s) {
        s.route("GET", "v2/user/activity/rankings", true, this::rankings);
        s.route("GET", "mengniu/v2/user/store_point_rankings_by_role", true, this::storePointRankings);
        s.route("GET", "mengniu/v2/user/sales_ranking", true, this::salesRanking);
    }

    private static JsonObject userInfo(JsonObject u) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"username", "nickname", "head_photo", "mobile_phone",
                "mengniu_big_region", "mengniu_province_region", "mengniu_market"}) {
            info.addProperty(key, State.str(u, key));
        }
        return info;
    }

    /** Users by total bonus, then points: the first ten and the caller's own place (-1 past 1000). */
    private JsonObject rankings(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : c.state.list("users")) {
            JsonObject row = c.state.visitTotals(State.id(u));
            row.addProperty("_id", State.id(u));
            row.add("user_info", userInfo(u));
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble((JsonObject r) -> -State.num(r, "total_bonus"))
                .thenComparingDouble(r -> -State.num(r, "total_points"))
                .thenComparing(r -> State.str(r.getAsJsonObject("user_info"), "username")));
        JsonObject current = null;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("number", i + 1);
            if (State.id(c.user).equals(State.id(rows.get(i)))) {
                current = rows.get(i);
                if (i >= 1000) current.addProperty("number", -1);
            }
        }
        JsonObject o = AppApi.reply("top_tens", State.toArray(State.page(rows, 0, 10)));
        o.add("current_ranking", current);
        return o;
    }

    /**
     * Users holding role (within the big region, if given), by their visits: head_patroller rows
     * count distinct stores (total_store_points), other roles count visits (total_count).
     */
    private JsonObject storePointRankings(Call c) throws ApiError {
        String role = c.required("role");
        String bigRegion = c.str("mengniu_big_region");
        boolean head = "head_patroller".equals(role);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : c.state.list("users")) {
            if (!role.equals(State.str(u, "role")) && !State.contains(u, "roles", role)) continue;
            if (bigRegion != null && !bigRegion.equals(State.str(u, "mengniu_big_region"))) continue;
            JsonObject totals = c.state.visitTotals(State.id(u));
            JsonObject row = new JsonObject();
            if (head) {
                row.addProperty("_id", State.id(u));
                row.add("total_store_points", totals.get("total_store_points"));
                row.add("city_count", totals.get("city_count"));
                JsonObject info = new JsonObject();
                info.addProperty("nickname", State.str(u, "nickname"));
                info.addProperty("username", State.str(u, "username"));
                info.add("roles", u.has("roles") ? u.get("roles").deepCopy() : new JsonArray());
                row.add("user_info", info);
            } else {
                row.addProperty("nickname", State.str(u, "nickname"));
                row.addProperty("username", State.str(u, "username"));
                row.add("city_count", totals.get("city_count"));
                row.add("total_count", totals.get("total_count"));
            }
            row.addProperty("sort_value", State.num(totals, head ? "total_store_points" : "total_count"));
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(r -> -State.num(r, "sort_value")));
        for (JsonObject r : rows) r.remove("sort_value");
        List<JsonObject> page = State.page(rows, c.intParam("skip_count", 0), c.intParam("limit", 0));
        return AppApi.reply("rankings", State.toArray(page));
    }

    /**
     * Stores (within the big region, if given) by summed sales; each row names the user of the
     * store's latest sales record. task_id is the sales task the rows lead to.
     */
    private JsonObject salesRanking(Call c) throws ApiError {
        String bigRegion = c.str("mengniu_big_region");
        Map<String, Double> sums = new LinkedHashMap<>();
        Map<String, JsonObject> latest = new HashMap<>();
        for (JsonObject s : c.state.list("sales")) {
            String poiId = State.str(s, "poi_id");
            JsonObject poi = c.state.find("pois", "_id", poiId);
            if (poi == null || (bigRegion != null && !bigRegion.equals(State.str(poi, "mengniu_big_region")))) continue;
            sums.merge(poiId, State.num(s, "amount"), Double::sum);
            JsonObject last = latest.get(poiId);
            if (last == null || String.valueOf(State.str(s, "date")).compareTo(String.valueOf(State.str(last, "date"))) >= 0) {
                latest.put(poiId, s);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Double> e : sums.entrySet()) {
            JsonObject poi = c.state.find("pois", "_id", e.getKey());
            JsonObject user = c.state.userById(State.str(latest.get(e.getKey()), "user_id"));
            JsonObject row = new JsonObject();
            row.addProperty("poi_id", e.getKey());
            row.addProperty("poi_name", State.str(poi, "name"));
            row.addProperty("sales", e.getValue());
            row.addProperty("nickname", user == null ? null : State.str(user, "nickname"));
            row.addProperty("username", user == null ? null : State.str(user, "username"));
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(r -> -State.num(r, "sales")));
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("number", i + 1);
        List<JsonObject> page = State.page(rows, c.intParam("skip_count", 0), c.intParam("limit", 0));
        JsonObject o = AppApi.reply("sales_rankings", State.toArray(page));
        o.addProperty("task_id", State.str(c.state.data, "sales_task_id"));
        return o;
    }
}
