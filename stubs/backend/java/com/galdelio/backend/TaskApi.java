// Stands in for the app's REST back end, which can't be had: tasks, their stores and what a store
// shows (access, KPIs, photos, visit records, recent visitor), shop error correction and the day's
// visit statistics.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A task's stores are the "pois" whose task_ids hold it. A task may limit who works on it
 * (allow_roles) and how close the user must be to start (enable_distance_limit, distance_limit
 * in metres). Visit records and store photos come from the submitted smart survey activities.
 */
public class TaskApi {
    private static final String[] PATROL_ROLES = {"head_patroller", "big_region_patroller", "market_manager"};

    public void register(BackendServer s) {
        s.route("GET", "v3/user/processing_task", true, this::processingTasks);
        s.route("GET", "v3/user/nearby_smart_task_pois_v2", true, this::taskPois);
        s.route("GET", "v3/user/task/allow_access", true, this::allowAccess);
        s.route("GET", "v3/private_poi/detail", true, this::poiDetail);
        s.route("GET", "v3/mengniu/dashboard/getSingleStoreKpis", true, this::storeKpis);
        s.route("GET", "v3/user/mengniu_store_recent_visit_photos", true, this::storePhotos);
        s.route("GET", "v3/user/smart_visit_records", true, this::recordsByTime);
        s.route("GET", "v3/user/smart_task_poi_records", true, this::recordsByRole);
        s.route("GET", "v3/user/private_poi/recent_visit_user", true, this::recentUser);
        s.route("GET", "v2/nearby_private_pois", true, this::nearbyPois);
        s.route("POST", "v2/activity/submit_poi", true, this::submitPoi);
        s.route("GET", "v3/user/submit_activity_detail", true, this::dayDetail);
    }

    // ---- shared lookups

    static JsonObject task(Call c, String taskId) throws ApiError {
        JsonObject task = c.state.find("tasks", "task_id", taskId);
        if (task == null) throw new ApiError("task_not_exist", "task " + taskId + " not found", "任务不存在");
        return task;
    }

    static JsonObject poi(Call c, String poiId) throws ApiError {
        JsonObject poi = c.state.find("pois", "_id", poiId);
        if (poi == null) throw new ApiError("poi_info_null", "store " + poiId + " not found", "门店不存在");
        return poi;
    }

    /** A store of the task, or task_poi_not_exist. */
    static JsonObject taskPoi(Call c, JsonObject task, String poiId) throws ApiError {
        JsonObject poi = c.state.find("pois", "_id", poiId);
        if (poi == null || !State.contains(poi, "task_ids", State.str(task, "task_id"))) {
            throw new ApiError("task_poi_not_exist", "store " + poiId + " is not in the task", "该任务门店不存在");
        }
        return poi;
    }

    /** Whether the user's roles let them work on the task (no allow_roles: everyone). */
    static boolean allowed(JsonObject task, JsonObject user) {
        if (!task.has("allow_roles")) return true;
        if (State.contains(task, "allow_roles", State.str(user, "role"))) return true;
        for (JsonElement r : user.has("roles") ? user.getAsJsonArray("roles") : new JsonArray()) {
            if (State.contains(task, "allow_roles", r.getAsString())) return true;
        }
        return false;
    }

    /** Whether the area tree holds a region of that level (mengniu_big_region, ..._province_region, ..._market) and name. */
    static boolean regionExists(State s, String level, String name) {
        return regionPath(s, level, name) != null;
    }

    /** [big region, province region, market] names down to the named region, or null. */
    private static String[] regionPath(State s, String level, String name) {
        for (JsonObject big : s.list("areas")) {
            if (level.equals("mengniu_big_region") && name.equals(State.str(big, "name"))) return new String[]{name, null, null};
            for (JsonElement pe : big.has("province_regions") ? big.getAsJsonArray("province_regions") : new JsonArray()) {
                JsonObject province = pe.getAsJsonObject();
                if (level.equals("mengniu_province_region") && name.equals(State.str(province, "name"))) {
                    return new String[]{State.str(big, "name"), name, null};
                }
                for (JsonElement me : province.has("markets") ? province.getAsJsonArray("markets") : new JsonArray()) {
                    if (level.equals("mengniu_market") && name.equals(State.str(me.getAsJsonObject(), "name"))) {
                        return new String[]{State.str(big, "name"), State.str(province, "name"), name};
                    }
                }
            }
        }
        return null;
    }

    /** Fills a new store's upper regions from the lowest one it names. */
    static void fillRegions(State s, JsonObject poi) {
        String[] levels = {"mengniu_market", "mengniu_province_region", "mengniu_big_region"};
        for (String level : levels) {
            String name = State.str(poi, level);
            String[] path = name == null ? null : regionPath(s, level, name);
            if (path == null) continue;
            poi.addProperty("mengniu_big_region", path[0]);
            if (path[1] != null) poi.addProperty("mengniu_province_region", path[1]);
            return;
        }
    }

    static double[] center(Call c) throws ApiError {
        List<String> center = c.all("center_location");
        if (center.size() != 2) throw Call.paramError("center_location");
        try {
            return new double[]{Double.parseDouble(center.get(0)), Double.parseDouble(center.get(1))};
        } catch (NumberFormatException e) {
            throw Call.paramError("center_location");
        }
    }

    static double distanceKm(double[] center, JsonObject poi) {
        JsonArray loc = poi.getAsJsonArray("location");
        return State.distanceKm(center[0], center[1], loc.get(0).getAsDouble(), loc.get(1).getAsDouble());
    }

    static boolean matches(JsonObject poi, String key) {
        return key == null || key.isEmpty() || String.valueOf(State.str(poi, "name")).contains(key)
                || String.valueOf(State.str(poi, "address")).contains(key);
    }

    // ---- tasks and their stores

    /** The tasks the user may work on, newest publish time first when sort_type is publish_time. */
    private JsonObject processingTasks(Call c) throws ApiError {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject t : c.state.list("tasks")) {
            if (allowed(t, c.user)) tasks.add(t);
        }
        if ("publish_time".equals(c.str("sort_type"))) {
            tasks.sort(Comparator.comparing((JsonObject t) -> String.valueOf(State.str(t, "publish_time"))).reversed());
        }
        return AppApi.reply("tasks", State.toArray(State.page(tasks, c.intParam("skip_count", 0), c.intParam("limit", 0))));
    }

    /** A task's stores within radius km of center_location (lng, lat), nearest first, one page. */
    private JsonObject taskPois(Call c) throws ApiError {
        JsonObject task = task(c, c.required("task_id"));
        double[] center = center(c);
        double radius = c.doubleParam("radius", 0);
        String key = c.str("search_key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject poi : c.state.list("pois")) {
            if (!State.contains(poi, "task_ids", State.str(task, "task_id")) || !matches(poi, key)) continue;
            double d = distanceKm(center, poi);
            if (radius > 0 && d > radius) continue;
            JsonObject view = new JsonObject();
            view.addProperty("_id", State.id(poi));
            for (String f : new String[]{"name", "address", "mengniu_first_channel"}) view.addProperty(f, State.str(poi, f));
            view.add("location", poi.get("location").deepCopy());
            view.add("poi_location", poi.get("location").deepCopy());
            view.add("header_photos", poi.has("header_photos") ? poi.get("header_photos").deepCopy() : new JsonArray());
            view.addProperty("task", State.str(task, "task_id"));
            for (JsonElement t : MapApi.tasksOf(c, poi)) {
                JsonObject tv = t.getAsJsonObject();
                if (!State.str(task, "task_id").equals(State.str(tv, "task_id"))) continue;
                for (String f : new String[]{"recent_visit_timestamp", "head_patroller_recent_visit_timestamp",
                        "big_region_patroller_recent_visit_timestamp", "market_manager_recent_visit_timestamp"}) {
                    view.add(f, tv.get(f));
                }
            }
            view.addProperty("distance", d);
            found.add(view);
        }
        found.sort(Comparator.comparingDouble(p -> State.num(p, "distance")));
        for (JsonObject p : found) p.remove("distance");
        return AppApi.reply("task_pois", State.toArray(State.page(found, c.intParam("skip_count", 0), c.intParam("limit", 0))));
    }

    /** Whether the user may start visits of the task's stores, and the distance rule for starting. */
    private JsonObject allowAccess(Call c) throws ApiError {
        JsonObject o = new JsonObject();
        String taskId = c.str("task_id");
        JsonObject task = taskId == null || taskId.isEmpty() ? null : task(c, taskId);
        o.addProperty("allow_access_store", task != null && "smart_survey".equals(State.str(task, "flag")) && allowed(task, c.user));
        o.addProperty("enable_distance_limit", task != null && State.bool(task, "enable_distance_limit"));
        o.addProperty("distance_limit", task == null ? 0 : State.num(task, "distance_limit"));
        return o;
    }

    /** The store with its tasks; select_text (space separated field names) narrows the fields. */
    private JsonObject poiDetail(Call c) throws ApiError {
        JsonObject poi = poi(c, c.required("private_poi_id"));
        JsonObject full = Activities.poiView(poi);
        full.add("tasks", MapApi.tasksOf(c, poi));
        String select = c.str("select_text");
        if (select == null || select.trim().isEmpty()) return AppApi.reply("private_poi", full);
        JsonObject view = new JsonObject();
        view.addProperty("_id", State.id(poi));
        for (String field : select.trim().split("[\\s,]+")) {
            if (full.has(field)) view.add(field, full.get(field));
        }
        return AppApi.reply("private_poi", view);
    }

    // ---- what a store shows

    /** Submitted smart survey visits of a store, newest first. */
    private static List<JsonObject> storeVisits(State s, String poiId) {
        List<JsonObject> list = Activities.where(s, a -> poiId.equals(State.str(a, "poi_id"))
                && "smart_survey".equals(State.str(a, "task_flag")) && Activities.submitted(a));
        list.sort(Comparator.comparing((JsonObject a) -> String.valueOf(State.str(a, "submit_time"))).reversed());
        return list;
    }

    private static String day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    private static JsonObject kpi(String subTitle, Object value, String unit) {
        JsonObject k = new JsonObject();
        k.addProperty("sub_title", subTitle);
        k.addProperty("value", value instanceof Double && (Double) value == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value));
        k.addProperty("unit", unit);
        return k;
    }

    private static void group(JsonArray groups, String title, JsonArray items) {
        if (items.size() == 0) return;
        JsonObject g = new JsonObject();
        g.addProperty("title", title);
        g.add("items", items);
        groups.add(g);
    }

    /**
     * The store's KPIs: visits (count, visitors, last day) from "visits", sales (total, orders,
     * last day) from "sales", and the numbers and choices of its latest submitted visit.
     */
    private JsonObject storeKpis(Call c) throws ApiError {
        JsonObject poi = poi(c, c.required("private_poi_id"));
        String poiId = State.id(poi);
        JsonArray groups = new JsonArray();

        int visits = 0;
        long lastVisit = 0;
        Set<String> visitors = new HashSet<>();
        for (JsonObject v : c.state.list("visits")) {
            if (!poiId.equals(State.str(v, "poi_id"))) continue;
            visits++;
            visitors.add(State.str(v, "user_id"));
            lastVisit = Math.max(lastVisit, (long) State.num(v, "time"));
        }
        JsonArray items = new JsonArray();
        if (visits > 0) {
            items.add(kpi("拜访次数", visits, "次"));
            items.add(kpi("拜访人数", visitors.size(), "人"));
            items.add(kpi("最近拜访", day(lastVisit), ""));
        }
        group(groups, "拜访情况", items);

        double amount = 0;
        int orders = 0;
        String lastSale = null;
        for (JsonObject sale : c.state.list("sales")) {
            if (!poiId.equals(State.str(sale, "poi_id"))) continue;
            amount += State.num(sale, "amount");
            orders++;
            String date = State.str(sale, "date");
            if (lastSale == null || (date != null && date.compareTo(lastSale) > 0)) lastSale = date;
        }
        items = new JsonArray();
        if (orders > 0) {
            items.add(kpi("累计销售额", Math.round(amount * 100) / 100.0, "元"));
            items.add(kpi("订单数", orders, "单"));
            items.add(kpi("最近订货", lastSale, ""));
        }
        group(groups, "销售情况", items);

        items = new JsonArray();
        List<JsonObject> latest = storeVisits(c.state, poiId);
        if (!latest.isEmpty()) {
            for (JsonElement e : SmartQuestionApi.answered(c.state, latest.get(0))) {
                JsonObject q = e.getAsJsonObject();
                if (!State.bool(q, "is_answer") || !State.bool(q, "need_show")) continue;
                String type = String.valueOf(State.str(q, "type"));
                if (type.endsWith("_blank") && q.has("number_answer")) {
                    items.add(kpi(State.str(q, "title"), State.str(q, "number_answer"), State.str(q, "number_unit") == null ? "" : State.str(q, "number_unit")));
                } else if (q.has("branches") && q.getAsJsonArray("branches").size() > 0) {
                    List<String> picked = new ArrayList<>();
                    for (JsonElement b : q.getAsJsonArray("branches")) {
                        if (State.bool(b.getAsJsonObject(), "selected")) picked.add(State.str(b.getAsJsonObject(), "display_value"));
                    }
                    items.add(kpi(State.str(q, "title"), String.join("、", picked), ""));
                }
            }
        }
        group(groups, "最近巡查", items);
        return AppApi.reply("store_kpis", groups);
    }

    /** Photo keys of the store's latest visits, newest first (at most 30). */
    private JsonObject storePhotos(Call c) throws ApiError {
        JsonObject poi = poi(c, c.required("private_poi_id"));
        Set<String> keys = new LinkedHashSet<>();
        for (JsonObject a : storeVisits(c.state, State.id(poi))) keys.addAll(Activities.photos(a));
        return AppApi.reply("photos", SmartQuestionApi.strings(State.page(new ArrayList<>(keys), 0, 30)));
    }

    /** A visit as PoiRecord: visitor, time, first photos, likes, unlikes, comments, paper. */
    private static JsonObject record(State s, JsonObject a) {
        JsonObject r = new JsonObject();
        JsonObject user = s.userById(State.str(a, "user"));
        r.addProperty("activity_id", State.str(a, "activity_id"));
        r.addProperty("user_nickname", user == null ? null : State.str(user, "nickname"));
        String head = user == null ? null : State.str(user, "head_photo");
        if (head != null && !head.isEmpty()) r.addProperty("user_head_photo", head);
        r.addProperty("submit_time", State.str(a, "submit_time"));
        r.add("preview_photos", SmartQuestionApi.strings(State.page(Activities.photos(a), 0, 3)));
        JsonArray likes = new JsonArray(), unlikes = new JsonArray(), comments = new JsonArray();
        for (JsonElement e : a.has("evaluations") ? a.getAsJsonArray("evaluations") : new JsonArray()) {
            JsonObject ev = e.getAsJsonObject().deepCopy();
            JsonObject by = s.userById(State.str(ev, "user_id"));
            ev.addProperty("user_nickname", by == null ? null : State.str(by, "nickname"));
            ("like".equals(State.str(ev, "type")) ? likes : unlikes).add(ev);
        }
        for (JsonElement e : a.has("comments") ? a.getAsJsonArray("comments") : new JsonArray()) comments.add(UAApi.comment(s, e.getAsJsonObject()));
        r.add("likes", likes);
        r.add("unlikes", unlikes);
        r.add("comments", comments);
        r.add("paper", Activities.paperView(s, a));
        r.addProperty("status", State.str(a, "status"));
        r.addProperty("title", State.str(a, "title"));
        r.addProperty("current_role", user == null ? null : State.str(user, "role"));
        r.addProperty("task_publish_version", (int) State.num(a, "task_publish_version"));
        return r;
    }

    private JsonObject recordsByTime(Call c) throws ApiError {
        JsonObject poi = poi(c, c.required("private_poi_id"));
        JsonArray out = new JsonArray();
        for (JsonObject a : State.page(storeVisits(c.state, State.id(poi)), c.intParam("skip_count", 0), c.intParam("limit", 0))) {
            out.add(record(c.state, a));
        }
        return AppApi.reply("recent_records", out);
    }

    /** The latest visit of the store by each patrol role (head patroller, big region patroller, market manager). */
    private JsonObject recordsByRole(Call c) throws ApiError {
        JsonObject poi = poi(c, c.required("private_poi_id"));
        JsonArray out = new JsonArray();
        List<JsonObject> visits = storeVisits(c.state, State.id(poi));
        for (String role : PATROL_ROLES) {
            for (JsonObject a : visits) {
                JsonObject user = c.state.userById(State.str(a, "user"));
                if (user != null && (role.equals(State.str(user, "role")) || State.contains(user, "roles", role))) {
                    JsonObject r = record(c.state, a);
                    r.addProperty("current_role", role);
                    out.add(r);
                    break;
                }
            }
        }
        return AppApi.reply("recent_records", out);
    }

    /** The last other user who visited the store. */
    private JsonObject recentUser(Call c) throws ApiError {
        JsonObject poi = poi(c, c.required("private_poi_id"));
        JsonObject latest = null;
        for (JsonObject v : c.state.list("visits")) {
            if (!State.id(poi).equals(State.str(v, "poi_id")) || State.id(c.user).equals(State.str(v, "user_id"))) continue;
            if (latest == null || State.num(v, "time") > State.num(latest, "time")) latest = v;
        }
        JsonObject user = latest == null ? null : c.state.userById(State.str(latest, "user_id"));
        if (user == null) throw ApiError.dataIsNull("recent visitor");
        return AppApi.reply("user", State.publicUser(user));
    }

    /** Stores within a kilometre of center_location (lng, lat), nearest first: the places a new store must not repeat. */
    private JsonObject nearbyPois(Call c) throws ApiError {
        String activityId = c.str("activity_id");
        String templateId = c.str("activity_template_id");
        if (activityId != null) {
            Activities.get(c, activityId);
        } else if (templateId != null && c.state.find("activity_templates", "_id", templateId) == null) {
            throw new ApiError("activity_template_not_exist", "template " + templateId + " not found", "活动模板不存在");
        }
        double[] center = center(c);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject poi : c.state.list("pois")) {
            double d = distanceKm(center, poi);
            if (d > 1) continue;
            JsonObject view = Activities.poiView(poi);
            view.addProperty("distance", d);
            found.add(view);
        }
        found.sort(Comparator.comparingDouble(p -> State.num(p, "distance")));
        for (JsonObject p : found) p.remove("distance");
        return AppApi.reply("pois", State.toArray(State.page(found, 0, 50)));
    }

    /** Shop error correction: the store's photos and place as the user found it, once per activity. */
    private JsonObject submitPoi(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        if (State.bool(a, "is_submit_poi")) {
            throw new ApiError("user_poi_has_submitted", "the store was reported already", "门店信息已提交");
        }
        if (!Activities.answering(a)) {
            throw new ApiError("activity_status_must_be_answering", "activity is " + State.str(a, "status"), "活动不在答题中");
        }
        JsonArray photos = c.body.has("header_photos") ? c.body.getAsJsonArray("header_photos") : new JsonArray();
        if (photos.size() == 0) throw new ApiError("no_header_photo", "header_photos is empty", "请拍摄门头照片");
        if (!c.body.has("location") || c.body.getAsJsonArray("location").size() != 2) {
            throw new ApiError("invalid_location", "location must be [lng, lat]", "位置无效");
        }
        JsonObject info = new JsonObject();
        info.add("location", c.body.get("location").deepCopy());
        info.add("header_photos", photos.deepCopy());
        for (String key : new String[]{"province_name", "city_name", "district_name", "adcode"}) info.addProperty(key, c.str(key));
        a.add("user_submit_poi_info", info);
        a.addProperty("is_submit_poi", true);
        Activities.touch(a);
        return new JsonObject();
    }

    /** The caller's activities at a store submitted on date_string (yyyy-M-d, local day), each with its store. */
    private JsonObject dayDetail(Call c) throws ApiError {
        LocalDate date;
        try {
            date = LocalDate.parse(c.required("date_string"), DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (DateTimeParseException e) {
            throw Call.paramError("date_string");
        }
        String wanted = date.toString();
        List<JsonObject> list = Activities.where(c.state, a -> State.id(c.user).equals(State.str(a, "user"))
                && Activities.submitted(a) && State.str(a, "poi_id") != null && c.state.find("pois", "_id", State.str(a, "poi_id")) != null
                && wanted.equals(day(Activities.millis(State.str(a, "submit_time")))));
        return AppApi.reply("activities", Activities.views(c.state, list));
    }
}
