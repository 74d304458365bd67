// Stands in for the app's REST back end, which can't be had: the boss's searches.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * People by name or phone; the stores of a region that carry a smart-survey task, with their
 * latest visits (by anyone, and by each patrol role: the "lights"); the stores a user has
 * submitted activities at. Pages hold 10 rows unless limit says otherwise.
 */
public class StoreSearchApi {
    private static final int PAGE = 10;

    public void register(BackendServer s) {
        s.route("GET", "v3/mengniu/search/users", true, this::users);
        s.route("GET", "v3/mengniu/search/smart_survey_poi_by_area", true, this::regionStores);
        s.route("GET", "v3/mengniu/search/user_activities", true, this::userStores);
    }

    /** Users whose nickname, username or phone holds search_key, by username. */
    private JsonObject users(Call c) throws ApiError {
        String key = c.str("search_key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : c.state.list("users")) {
            if (key == null || key.isEmpty() || contains(u, key, "nickname", "username", "mobile_phone")) {
                found.add(State.publicUser(u));
            }
        }
        found.sort(Comparator.comparing(u -> State.str(u, "username")));
        return AppApi.reply("users", State.toArray(State.page(found, c.intParam("skip_count", 0), PAGE)));
    }

    /**
     * One row per store and smart-survey task inside the given big region, province and market,
     * of the given channels, whose name or address holds search_key, lit for every light asked
     * (header, big_region, manager: visited this month by a head patroller, big region patroller,
     * market manager). sort_type time: latest visit first; distance: nearest to center_location.
     */
    private JsonObject regionStores(Call c) throws ApiError {
        List<String> channels = c.all("mengniu_first_channels");
        String key = c.str("search_key");
        Map<String, String> lightRoles = Map.of("header", "head_patroller", "big_region", "big_region_patroller",
                "manager", "market_manager");
        for (String light : c.all("lights")) {
            if (!lightRoles.containsKey(light)) throw Call.paramError("lights");
        }
        YearMonth month = YearMonth.now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject poi : c.state.list("pois")) {
            if (!inRegion(c, poi) || !channels.isEmpty() && !channels.contains(State.str(poi, "mengniu_first_channel"))) continue;
            if (key != null && !key.isEmpty() && !contains(poi, key, "name", "address")) continue;
            boolean lit = true;
            for (String light : c.all("lights")) {
                long t = latestVisit(c, poi, lightRoles.get(light));
                if (!month.equals(YearMonth.from(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault())))) lit = false;
            }
            if (!lit || !poi.has("task_ids")) continue;
            for (JsonElement taskId : poi.getAsJsonArray("task_ids")) {
                JsonObject task = c.state.find("tasks", "task_id", taskId.getAsString());
                if (task == null || !"smart_survey".equals(State.str(task, "flag"))) continue;
                JsonObject row = storeView(poi);
                row.addProperty("task", taskId.getAsString());
                row.addProperty("recent_visit_timestamp", latestVisit(c, poi, null));
                for (String role : lightRoles.values()) {
                    row.addProperty(role + "_recent_visit_timestamp", latestVisit(c, poi, role));
                }
                found.add(row);
            }
        }
        sort(c, found, r -> State.num(r, "recent_visit_timestamp"));
        return AppApi.reply("task_pois", State.toArray(State.page(found,
                c.intParam("skip_count", 0), c.intParam("limit", PAGE))));
    }

    /**
     * The stores user_id submitted activities at (the latest activity per store), of the given
     * channels, whose name or address holds search_key; sorted as in the region search.
     * submit_time is the activity's, else the time of the matching visit record.
     */
    private JsonObject userStores(Call c) throws ApiError {
        String userId = c.required("user_id");
        List<String> channels = c.all("mengniu_first_channels");
        String key = c.str("search_key");
        Map<String, JsonObject> latest = new HashMap<>();   // poi id -> row
        for (JsonObject a : c.state.list("activities")) {
            if (!userId.equals(State.str(a, "user")) || !"submit".equals(State.str(a, "status"))) continue;
            JsonObject poi = c.state.find("pois", "_id", State.str(a, "poi_id"));
            if (poi == null || !channels.isEmpty() && !channels.contains(State.str(poi, "mengniu_first_channel"))) continue;
            if (key != null && !key.isEmpty() && !contains(poi, key, "name", "address")) continue;
            String submitTime = State.str(a, "submit_time");
            if (submitTime == null) {
                long t = 0;
                for (JsonObject v : c.state.list("visits")) {
                    if (userId.equals(State.str(v, "user_id")) && State.id(poi).equals(State.str(v, "poi_id"))
                            && String.valueOf(State.str(a, "task")).equals(State.str(v, "task_id"))) {
                        t = Math.max(t, (long) State.num(v, "time"));
                    }
                }
                submitTime = t == 0 ? null : State.iso(t);
            }
            JsonObject row = new JsonObject();
            row.addProperty("_id", State.str(a, "activity_id"));
            row.addProperty("submit_time", submitTime);
            row.addProperty("task", State.str(a, "task"));
            row.add("poi", storeView(poi));
            JsonObject before = latest.get(State.id(poi));
            if (before == null || String.valueOf(submitTime).compareTo(String.valueOf(State.str(before, "submit_time"))) > 0) {
                latest.put(State.id(poi), row);
            }
        }
        List<JsonObject> found = new ArrayList<>(latest.values());
        sort(c, found, r -> {
            String t = State.str(r, "submit_time");
            return t == null ? 0 : Instant.parse(t).toEpochMilli();
        });
        return AppApi.reply("activities", State.toArray(State.page(found, c.intParam("skip_count", 0), PAGE)));
    }

    // ---- helpers

    private static boolean inRegion(Call c, JsonObject poi) {
        for (String level : new String[]{"mengniu_big_region", "mengniu_province_region", "mengniu_market"}) {
            String want = c.str(level);
            if (want != null && !want.isEmpty() && !want.equals(State.str(poi, level))) return false;
        }
        return true;
    }

    private static boolean contains(JsonObject o, String key, String... fields) {
        for (String f : fields) {
            if (String.valueOf(State.str(o, f)).contains(key)) return true;
        }
        return false;
    }

    /** The store as the app's store rows read it: _id, name, address, channel, location, photos. */
    private static JsonObject storeView(JsonObject poi) {
        JsonObject view = new JsonObject();
        for (String k : new String[]{"_id", "name", "address", "mengniu_first_channel"}) {
            view.addProperty(k, State.str(poi, k));
        }
        view.add("poi_location", poi.get("location").deepCopy());
        view.add("location", poi.get("location").deepCopy());
        view.add("header_photos", poi.has("header_photos") ? poi.get("header_photos").deepCopy() : new JsonArray());
        return view;
    }

    /** The latest visit of the store (0: none), by anyone or by users holding role. */
    private static long latestVisit(Call c, JsonObject poi, String role) {
        long latest = 0;
        for (JsonObject v : KpiReportApi.visits(c.state)) {
            if (!State.id(poi).equals(State.str(v, "poi_id"))) continue;
            JsonObject visitor = c.state.userById(State.str(v, "user_id"));
            if (role == null || visitor != null && (role.equals(State.str(visitor, "role")) || State.contains(visitor, "roles", role))) {
                latest = Math.max(latest, (long) State.num(v, "time"));
            }
        }
        return latest;
    }

    /**
     * sort_type distance with a center_location (lng, lat): nearest first, by the row's store
     * location (the row or its poi); otherwise by time, latest first.
     */
    private static void sort(Call c, List<JsonObject> rows, ToDoubleFunction<JsonObject> time) throws ApiError {
        if ("distance".equals(c.str("sort_type")) && c.all("center_location").size() == 2) {
            double[] center = TaskApi.center(c);
            rows.sort(Comparator.comparingDouble(r -> {
                JsonArray loc = (r.has("poi") ? r.getAsJsonObject("poi") : r).getAsJsonArray("poi_location");
                return State.distanceKm(center[0], center[1], loc.get(0).getAsDouble(), loc.get(1).getAsDouble());
            }));
        } else {
            rows.sort(Comparator.comparingDouble(r -> -time.applyAsDouble(r)));
        }
    }
}
