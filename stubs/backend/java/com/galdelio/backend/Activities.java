// Stands in for the app's REST back end, which can't be had: the user activities (UAs) that the
// task, UA, smart question and order calls share.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * An activity record in "activities" holds: activity_id, task, user (null while it waits to be
 * grabbed), poi_id, title, status (opening, answering, redo, submit, passed, unpassed, recycled),
 * type (online/offline), task_flag, task_publish_version, paper (a "papers" id) or smart_answers,
 * questions (the answered paper), times (begin_time in ms; create/update/submit/end_time as ISO
 * text), and what later calls add (comments, evaluations, scan_codes, deleted, ...). The app reads
 * it as a UserActivity, whose id is "_id".
 */
final class Activities {
    static final long HOUR = 3600_000L;

    private Activities() {
    }

    /** A live (not deleted) activity, or activity_not_exist. */
    static JsonObject get(Call c, String id) throws ApiError {
        JsonObject a = c.state.find("activities", "activity_id", id);
        if (a == null) throw new ApiError("activity_not_exist", "activity " + id + " not found", "活动不存在");
        if (State.bool(a, "deleted")) throw new ApiError("activity_deleted", "activity was deleted", "活动已删除");
        return a;
    }

    /** The caller's own activity, or activity_user_not_match. */
    static JsonObject own(Call c, String id) throws ApiError {
        JsonObject a = get(c, id);
        if (!State.id(c.user).equals(State.str(a, "user"))) {
            throw new ApiError("activity_user_not_match", "activity belongs to another user", "不是你的活动");
        }
        return a;
    }

    static boolean answering(JsonObject a) {
        String s = State.str(a, "status");
        return "answering".equals(s) || "redo".equals(s);
    }

    static boolean submitted(JsonObject a) {
        String s = State.str(a, "status");
        return "submit".equals(s) || "passed".equals(s) || "unpassed".equals(s);
    }

    /** A new activity of the caller for a task (and store); the caller adds it to the list. */
    static JsonObject create(Call c, JsonObject task, JsonObject poi, String title, double hours) {
        long now = System.currentTimeMillis();
        JsonObject a = new JsonObject();
        a.addProperty("activity_id", c.state.newId());
        a.addProperty("task", State.str(task, "task_id"));
        a.addProperty("user", State.id(c.user));
        a.addProperty("poi_id", poi == null ? null : State.id(poi));
        a.addProperty("title", title);
        a.addProperty("status", "answering");
        a.addProperty("type", poi == null ? "online" : "offline");
        a.addProperty("task_flag", State.str(task, "flag"));
        a.addProperty("task_publish_version", (int) State.num(task, "recent_task_publish_version"));
        a.addProperty("bonus", State.num(task, "per_bonus"));
        a.addProperty("points", State.num(task, "per_points"));
        a.addProperty("begin_time", now);
        a.addProperty("create_time", State.iso(now));
        a.addProperty("update_time", State.iso(now));
        a.addProperty("end_time", State.iso(now + (long) (hours * HOUR)));
        return a;
    }

    static void touch(JsonObject a) {
        a.addProperty("update_time", State.now());
    }

    static long millis(String iso) {
        return iso == null ? 0 : Instant.parse(iso).toEpochMilli();
    }

    /** The store as UserActivity.poi / Poi reads it. */
    static JsonObject poiView(JsonObject poi) {
        JsonObject view = poi.deepCopy();
        view.remove("task_ids");
        return view;
    }

    /** A task or template not taken yet, as the opening UserActivity it stands for (before view). */
    static JsonObject opening(JsonObject t) {
        JsonObject a = t.deepCopy();
        a.addProperty("activity_id", State.id(t));
        a.addProperty("status", "opening");
        a.addProperty("begin_time", millis(State.str(t, "publish_time")));
        a.addProperty("update_time", State.str(t, "publish_time"));
        a.addProperty("task_publish_version", 1);
        return a;
    }

    /** The activity as a UserActivity. */
    static JsonObject view(State s, JsonObject a) {
        JsonObject v = new JsonObject();
        v.addProperty("_id", State.str(a, "activity_id"));
        for (String key : new String[]{"title", "type", "status", "task", "task_flag", "description", "publish_group_logo",
                "end_time", "update_time", "submit_time", "user", "poi_id", "permission_start_answer_time",
                "permission_stop_answer_time"}) {
            if (a.has(key) && !a.get(key).isJsonNull()) v.add(key, a.get(key).deepCopy());
        }
        v.addProperty("bonus", State.num(a, "bonus"));
        v.addProperty("points", State.num(a, "points"));
        for (String key : new String[]{"task_publish_version", "grabbed_count", "begin_time"}) {
            v.addProperty(key, (long) State.num(a, key));
        }
        // Kept in hours; the app reads the time to answer in seconds (UserActivity.duration).
        v.addProperty("duration", (long) (State.num(a, "duration") * 3600));
        for (String key : new String[]{"paid", "is_recycle", "is_submit_poi", "order_is_pay", "order_is_arrival",
                "training_paper_completed"}) {
            v.addProperty(key, State.bool(a, key));
        }
        for (String key : new String[]{"answer_location", "user_submit_poi_info", "time_schedules", "resource_files",
                "description_audio", "description_video", "photo_quality"}) {
            if (a.has(key)) v.add(key, a.get(key).deepCopy());
        }
        if (a.has("end_time")) v.addProperty("task_plan_stop_date", State.str(a, "end_time"));
        JsonObject task = s.find("tasks", "task_id", State.str(a, "task"));
        if (task != null && !v.has("publish_group_logo")) v.addProperty("publish_group_logo", State.str(task, "publish_group_logo"));
        JsonObject poi = s.find("pois", "_id", State.str(a, "poi_id"));
        if (poi != null) {
            v.add("poi", poiView(poi));
            v.add("poi_location", poi.get("location").deepCopy());
        }
        v.add("paper", paperView(s, a));
        String training = trainingPaperId(s, a);
        v.addProperty("has_training_paper", training != null);
        if (training != null) {
            JsonObject tp = s.find("papers", "_id", training);
            if (tp != null) v.add("training_paper", tp.deepCopy());
        }
        return v;
    }

    static String trainingPaperId(State s, JsonObject a) {
        if (a.has("training_paper")) return State.str(a, "training_paper");
        JsonObject template = s.find("activity_templates", "_id", State.str(a, "template"));
        return template == null ? null : State.str(template, "training_paper");
    }

    /**
     * The paper: for smart surveys only the question and formula counts (the questions come from
     * their own calls); otherwise the paper's questions, or the answered ones once submitted.
     */
    static JsonObject paperView(State s, JsonObject a) {
        JsonObject p = new JsonObject();
        if ("smart_survey".equals(State.str(a, "task_flag"))) {
            p.addProperty("_id", "smart_" + State.str(a, "task"));
            p.addProperty("question_count", 0);
            p.add("questions", new JsonArray());
            p.addProperty("smart_question_count", SmartQuestionApi.template(s, a).size());
            p.addProperty("smart_question_formulas_count", SmartQuestionApi.formulas(s, a).size());
            return p;
        }
        JsonObject paper = s.find("papers", "_id", State.str(a, "paper"));
        if (paper != null) {
            p = paper.deepCopy();
            p.remove("task_id");
        }
        if (a.has("questions")) p.add("questions", a.get("questions").deepCopy());
        if (!p.has("questions")) p.add("questions", new JsonArray());
        // A question not answered yet has status none (Question.NONE).
        for (JsonElement q : p.getAsJsonArray("questions")) {
            if (!q.getAsJsonObject().has("status")) q.getAsJsonObject().addProperty("status", "none");
        }
        p.addProperty("question_count", p.getAsJsonArray("questions").size());
        return p;
    }

    /** Activities matching a test, newest update first. */
    static List<JsonObject> where(State s, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : s.list("activities")) {
            if (!State.bool(a, "deleted") && test.test(a)) found.add(a);
        }
        found.sort(Comparator.comparing((JsonObject a) -> String.valueOf(State.str(a, "update_time"))).reversed());
        return found;
    }

    static JsonArray views(State s, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list) out.add(view(s, a));
        return out;
    }

    /** Every photo key of the activity: smart answers, answered questions (cells too), activity photos. */
    static List<String> photos(JsonObject a) {
        List<String> keys = new ArrayList<>();
        collectPhotos(a.get("smart_answers"), keys);
        collectPhotos(a.get("questions"), keys);
        collectPhotos(a.get("activity_photos"), keys);
        if (a.has("user_submit_poi_info")) collectPhotos(a.getAsJsonObject("user_submit_poi_info").get("header_photos"), keys);
        return keys;
    }

    private static void collectPhotos(JsonElement e, List<String> keys) {
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonPrimitive()) {
                    if (!keys.contains(x.getAsString())) keys.add(x.getAsString());
                } else {
                    collectPhotos(x, keys);
                }
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("key") && o.has("time_stamp") && o.get("key").isJsonPrimitive()) {
                String key = o.get("key").getAsString();
                if (!keys.contains(key)) keys.add(key);
                return;
            }
            for (String field : new String[]{"take_photo_objects", "take_photos", "picker_photos", "header_photos", "order_signature"}) {
                collectPhotos(o.get(field), keys);
            }
            for (String nested : new String[]{"branches", "price_content", "table_content", "order_content", "rows", "cells"}) {
                collectPhotos(o.get(nested), keys);
            }
        }
    }

    /** The store visit an activity records (smart surveys): replaces an earlier one of the same activity. */
    static void recordVisit(State s, JsonObject a, JsonObject user) {
        JsonArray visits = s.array("visits");
        for (int k = visits.size() - 1; k >= 0; k--) {
            if (String.valueOf(State.str(a, "activity_id")).equals(State.str(visits.get(k).getAsJsonObject(), "activity_id"))) {
                visits.remove(k);
            }
        }
        JsonObject poi = s.find("pois", "_id", State.str(a, "poi_id"));
        if (poi == null) return;
        String role = State.str(user, "role");
        boolean paid = "market_manager".equals(role) || "market_promoter".equals(role);
        JsonObject v = new JsonObject();
        v.addProperty("user_id", State.id(user));
        v.addProperty("poi_id", State.id(poi));
        v.addProperty("task_id", State.str(a, "task"));
        v.addProperty("time", millis(State.str(a, "submit_time")));
        v.addProperty("city_name", State.str(poi, "city_name"));
        v.addProperty("bonus", paid ? State.num(a, "bonus") : 0);
        v.addProperty("points", paid ? State.num(a, "points") : 0);
        v.addProperty("activity_id", State.str(a, "activity_id"));
        visits.add(v);
    }

    static void removeVisit(State s, String activityId) {
        JsonArray visits = s.array("visits");
        for (int k = visits.size() - 1; k >= 0; k--) {
            if (activityId.equals(State.str(visits.get(k).getAsJsonObject(), "activity_id"))) visits.remove(k);
        }
    }

    static JsonObject reply(State s, JsonObject a) {
        return AppApi.reply("activity", view(s, a));
    }
}
