// Stands in for the app's REST back end, which can't be had: app settings, regions and people.
package com.galdelio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Server time, app info, area tree, user regions, platform flag, user list, task brief, location. */
public class AppApi {

    public void register(BackendServer s) {
        s.route("GET", "app/server_time", false, this::serverTime);
        s.route("GET", "user/app_info", true, this::appInfo);
        s.route("GET", "mengniu/v3/area/tree", true, c -> reply("areas", c.state.array("areas")));
        s.route("GET", "mengniu/v2/user/user_regions", true, c -> reply("user_regions", c.state.array("user_regions")));
        s.route("GET", "user/get_mengniu_platform", true, this::platform);
        s.route("GET", "mengniu/v2/user/get_list_by_app", true, this::userList);
        s.route("GET", "v2/user/task_brief", true, this::taskBrief);
        s.route("POST", "v2/user/update_user_location", true, this::updateLocation);
    }

    static JsonObject reply(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private JsonObject serverTime(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("time_stamp", System.currentTimeMillis());
        return o;
    }

    private JsonObject appInfo(Call c) {
        return reply("app_info", c.state.setting("app_info"));
    }

    private JsonObject platform(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("is_cw_group", State.bool(c.user, "is_cw_group"));
        return o;
    }

    /** Users holding a role, narrowed by any region fields given, ordered by username, one page. */
    private JsonObject userList(Call c) throws ApiError {
        String role = c.str("user_role");
        String[] regionKeys = {"mengniu_big_region", "mengniu_province_region", "mengniu_market",
                "mengniu_user_region", "mengniu_small_group"};
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject u : c.state.list("users")) {
            if (role != null && !role.equals(State.str(u, "role")) && !State.contains(u, "roles", role)) continue;
            boolean match = true;
            for (String key : regionKeys) {
                String want = c.str(key);
                if (want != null && !want.equals(State.str(u, key))) match = false;
            }
            if (match) users.add(State.publicUser(u));
        }
        users.sort(Comparator.comparing(u -> State.str(u, "username")));
        List<JsonObject> page = State.page(users, c.intParam("skip_count", 0), c.intParam("limit", 0));
        return reply("users", State.toArray(page));
    }

    /**
     * Counts for the map screen: the user's activities still being answered, and the tasks that
     * have a store in the adcode.
     */
    private JsonObject taskBrief(Call c) {
        String userId = State.id(c.user);
        int processing = 0;
        for (JsonObject a : c.state.list("activities")) {
            if (userId.equals(State.str(a, "user")) && "answering".equals(State.str(a, "status"))) processing++;
        }
        String adcode = c.str("adcode");
        List<String> taskIds = new ArrayList<>();
        for (JsonObject poi : c.state.list("pois")) {
            if (adcode == null || !adcode.equals(State.str(poi, "adcode")) || !poi.has("task_ids")) continue;
            for (JsonElement t : poi.getAsJsonArray("task_ids")) {
                if (!taskIds.contains(t.getAsString())) taskIds.add(t.getAsString());
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("my_processing_task_count", processing);
        o.addProperty("task_count", taskIds.size());
        o.addProperty("freshman_url", State.str(c.state.setting("app_info"), "freshman_url"));
        return o;
    }

    /** Keeps the user's last reported position and place names. */
    private JsonObject updateLocation(Call c) throws ApiError {
        if (!c.body.has("location") || !c.body.get("location").isJsonArray()
                || c.body.getAsJsonArray("location").size() != 2) {
            throw new ApiError("invalid_location", "location must be [lng, lat]", "位置无效");
        }
        c.user.add("location", c.body.get("location").deepCopy());
        for (String key : new String[]{"province_name", "city_name", "district_name", "adcode"}) {
            if (c.str(key) != null) c.user.addProperty(key, c.str(key));
        }
        c.user.addProperty("location_time", System.currentTimeMillis());
        return new JsonObject();
    }
}
