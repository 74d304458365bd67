// Stands in for the app's REST back end, which can't be had: the task stores on the map.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Stores with their tasks around a map position. */
public class MapApi {

    public void register(BackendServer s) {
        s.route("GET", "v3/user/nearby_smart_task_pois_on_map_v2", true, this::nearbyPois);
    }

    /**
     * Stores that have tasks, within radius km of center_location (sent as lng then lat), whose
     * name or address holds search_key when one is given; nearest first.
     */
    private JsonObject nearbyPois(Call c) throws ApiError {
        double[] center = TaskApi.center(c);
        double radius = c.doubleParam("radius", 0);
        String key = c.str("search_key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject poi : c.state.list("pois")) {
            if (!poi.has("task_ids") || poi.getAsJsonArray("task_ids").size() == 0) continue;
            JsonArray loc = poi.getAsJsonArray("location");
            double d = State.distanceKm(center[0], center[1], loc.get(0).getAsDouble(), loc.get(1).getAsDouble());
            if (d > radius) continue;
            if (key != null && !key.isEmpty() && !String.valueOf(State.str(poi, "name")).contains(key)
                    && !String.valueOf(State.str(poi, "address")).contains(key)) continue;
            JsonObject view = poi.deepCopy();
            view.remove("task_ids");
            view.add("tasks", tasksOf(c, poi));
            view.addProperty("distance", d);
            found.add(view);
        }
        found.sort(Comparator.comparingDouble(p -> State.num(p, "distance")));
        for (JsonObject p : found) p.remove("distance");
        return AppApi.reply("pois", State.toArray(found));
    }

    /**
     * The store's tasks, each with the latest visit times: by the caller (recent_visit_timestamp)
     * and by anyone of the three patrol roles.
     */
    static JsonArray tasksOf(Call c, JsonObject poi) {
        JsonArray tasks = new JsonArray();
        for (JsonElement id : poi.getAsJsonArray("task_ids")) {
            JsonObject task = c.state.find("tasks", "task_id", id.getAsString());
            if (task == null) continue;
            JsonObject view = task.deepCopy();
            String[] roles = {null, "head_patroller", "big_region_patroller", "market_manager"};
            for (String role : roles) {
                long latest = 0;
                for (JsonObject v : c.state.list("visits")) {
                    if (!id.getAsString().equals(State.str(v, "task_id")) || !State.id(poi).equals(State.str(v, "poi_id"))) continue;
                    JsonObject visitor = c.state.userById(State.str(v, "user_id"));
                    boolean counts = role == null
                            ? State.id(c.user).equals(State.str(v, "user_id"))
                            : visitor != null && role.equals(State.str(visitor, "role"));
                    if (counts) latest = Math.max(latest, (long) State.num(v, "time"));
                }
                view.addProperty(role == null ? "recent_visit_timestamp" : role + "_recent_visit_timestamp", latest);
            }
            tasks.add(view);
        }
        return tasks;
    }
}
