// Stands in for the app's REST back end, which can't be had: store visits answered with smart
// question trees (start, questions and formulas, submit whole or in blocks, status, redo,
// evaluation, photos) and the new store report.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A visit's questions are the "smart_questions" of its task (or, for a new store report, the
 * task's "new_store_papers" questions), sorted by sort_index. Answers are kept on the activity as
 * smart_answers, one object per question in the shape SmartQuestion.getSubmitJSON sends:
 * question_id, need_show, branches [{_id, selected}], number_answer, divide_answer,
 * string_answer, date_answer, take_photo_objects [{key, time_stamp}].
 */
public class SmartQuestionApi {
    /** A submitted visit may be reopened for changes within this time. */
    static final long REDO_MILLIS = Activities.HOUR;
    private static final String[] REGION_PROPS = {"mengniu_big_region", "mengniu_province_region", "mengniu_market"};

    public void register(BackendServer s) {
        s.route("POST", "v3/user/create_smart_task_activity", true, this::create);
        s.route("GET", "v3/user/activity/smart_questions", true, this::questions);
        s.route("GET", "v3/user/activity/smart_question_formulas", true, this::formulaList);
        s.route("POST", "v3/user/submit_smart_activity", true, this::submit);
        s.route("POST", "v3/smart_activity/submit", true, this::submitBlock);
        s.route("GET", "v3/user/activity_status", true, this::status);
        s.route("POST", "v3/user/smart_activity/redo", true, this::redo);
        s.route("POST", "v3/user/smart_activity_comment", true, this::evaluate);
        s.route("GET", "v3/user/smart_survey/all_photos", true,
                c -> AppApi.reply("photos", strings(Activities.photos(Activities.get(c, c.required("activity_id"))))));
        s.route("GET", "v3/user/recent_submit_activity_ids", true, this::recentIds);
        s.route("GET", "v3/user/task/new_store_paper", true, this::newStorePaper);
        s.route("POST", "v3/user/smart_survey/add_new_store", true, this::addNewStore);
    }

    // ---- questions and formulas

    /** The question templates of the activity, sorted by sort_index. */
    static List<JsonObject> template(State s, JsonObject a) {
        List<JsonObject> list = new ArrayList<>();
        if ("new_store".equals(State.str(a, "question_source"))) {
            JsonObject paper = s.find("new_store_papers", "task_id", State.str(a, "task"));
            if (paper != null) {
                for (JsonElement q : paper.getAsJsonArray("smart_questions")) list.add(q.getAsJsonObject());
            }
        } else {
            for (JsonObject q : s.list("smart_questions")) {
                if (String.valueOf(State.str(a, "task")).equals(State.str(q, "task"))) list.add(q);
            }
        }
        list.sort(Comparator.comparingDouble(q -> State.num(q, "sort_index")));
        return list;
    }

    static List<JsonObject> formulas(State s, JsonObject a) {
        List<JsonObject> list = new ArrayList<>();
        if ("new_store".equals(State.str(a, "question_source"))) return list;
        for (JsonObject f : s.list("formulas")) {
            if (String.valueOf(State.str(a, "task")).equals(State.str(f, "task"))) list.add(f);
        }
        list.sort(Comparator.comparingDouble(f -> State.num(f, "execute_sort_index")));
        return list;
    }

    /** The questions with the stored answers filled in, as the app's SmartQuestion reads them. */
    static JsonArray answered(State s, JsonObject a) {
        JsonArray out = new JsonArray();
        for (JsonObject t : template(s, a)) {
            JsonObject q = t.deepCopy();
            q.addProperty("task_publish_version", (int) State.num(a, "task_publish_version"));
            JsonObject ans = answerOf(a, State.str(q, "question_id"));
            if (ans != null) fill(q, ans);
            if (Activities.submitted(a)) q.addProperty("status", "submit");
            out.add(q);
        }
        return out;
    }

    static JsonObject answerOf(JsonObject a, String questionId) {
        if (!a.has("smart_answers")) return null;
        for (JsonElement e : a.getAsJsonArray("smart_answers")) {
            if (questionId.equals(State.str(e.getAsJsonObject(), "question_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static void fill(JsonObject q, JsonObject ans) {
        q.addProperty("need_show", State.bool(ans, "need_show"));
        boolean answered = false;
        if (ans.has("branches") && q.has("branches")) {
            for (JsonElement b : q.getAsJsonArray("branches")) {
                JsonObject branch = b.getAsJsonObject();
                boolean selected = selected(ans, State.id(branch));
                branch.addProperty("selected", selected);
                if (selected) {
                    answered = true;
                    q.addProperty("branch_value", State.str(branch, "branch_value"));
                }
            }
        }
        String number = State.str(ans, "number_answer");
        if (number != null && !number.isEmpty()) {
            q.addProperty("number_answer", number);
            q.addProperty("formula_number_value", Double.parseDouble(number));
            answered = true;
        }
        q.addProperty("divide_answer", State.bool(ans, "divide_answer"));
        for (String key : new String[]{"string_answer", "date_answer"}) {
            String value = State.str(ans, key);
            if (value != null && !value.isEmpty()) {
                q.addProperty(key, value);
                answered = true;
            }
        }
        if (ans.has("take_photo_objects") && ans.getAsJsonArray("take_photo_objects").size() > 0) {
            q.add("take_photo_objects", ans.get("take_photo_objects").deepCopy());
            answered = true;
        }
        q.addProperty("is_answer", answered || State.bool(ans, "divide_answer"));
    }

    private static boolean selected(JsonObject ans, String branchId) {
        for (JsonElement e : ans.getAsJsonArray("branches")) {
            JsonObject b = e.getAsJsonObject();
            if (branchId.equals(State.id(b)) && State.bool(b, "selected")) return true;
        }
        return false;
    }

    private JsonObject questions(Call c) throws ApiError {
        JsonObject a = Activities.get(c, c.required("activity_id"));
        return AppApi.reply("smart_questions", answered(c.state, a));
    }

    private JsonObject formulaList(Call c) throws ApiError {
        JsonObject a = Activities.get(c, c.required("activity_id"));
        return AppApi.reply("smart_question_formulas", State.toArray(formulas(c.state, a)));
    }

    // ---- start a visit

    /**
     * Starts a visit of a task's store. The caller's visit of the same task and store that is
     * still being answered is handed back instead of a new one.
     */
    private JsonObject create(Call c) throws ApiError {
        JsonObject task = TaskApi.task(c, c.required("task_id"));
        JsonObject poi = TaskApi.taskPoi(c, task, c.required("private_poi_id"));
        if (!"smart_survey".equals(State.str(task, "flag")) || !TaskApi.allowed(task, c.user)) {
            throw new ApiError("task_limit_out", "the task does not allow this user to visit stores", "你不能执行该任务");
        }
        for (JsonObject a : Activities.where(c.state, a -> State.id(c.user).equals(State.str(a, "user"))
                && State.str(task, "task_id").equals(State.str(a, "task")) && State.id(poi).equals(State.str(a, "poi_id"))
                && Activities.answering(a))) {
            return Activities.reply(c.state, a);
        }
        double hours = task.has("answer_hours") ? State.num(task, "answer_hours") : 24;
        JsonObject a = Activities.create(c, task, poi, State.str(task, "title"), hours);
        c.state.array("activities").add(a);
        return Activities.reply(c.state, a);
    }

    // ---- submit

    private JsonObject submit(Call c) throws ApiError {
        JsonObject a = submittable(c);
        JsonArray answers = c.body.has("smart_questions") ? c.body.getAsJsonArray("smart_questions") : new JsonArray();
        return finish(c, a, answers, c.body);
    }

    /**
     * One block of a visit sent in parts (SmartQuestionEntranceActivity.submitSQ): question_infos
     * holds, per question in sort order, need_show digit + divide_answer digit + answer text.
     * Blocks wait on the activity until the one with is_end arrives.
     */
    private JsonObject submitBlock(Call c) throws ApiError {
        JsonObject a = submittable(c);
        int index = c.intParam("block_index", 0);
        if (!c.body.has("question_infos")) throw ApiError.paramNull("question_infos");
        JsonObject blocks = a.has("pending_blocks") ? a.getAsJsonObject("pending_blocks") : new JsonObject();
        if (index == 0) blocks = new JsonObject();
        blocks.add(String.valueOf(index), c.body.deepCopy());
        a.add("pending_blocks", blocks);
        if (!State.bool(c.body, "is_end")) {
            JsonObject o = new JsonObject();
            o.addProperty("block_index", index);
            return o;
        }
        a.remove("pending_blocks");
        List<String> infos = new ArrayList<>();
        JsonObject meta = new JsonObject();
        for (int k = 0; k <= index; k++) {
            JsonObject block = blocks.getAsJsonObject(String.valueOf(k));
            if (block == null) throw new ApiError("question_count_error", "block " + k + " is missing", "问卷分块缺失");
            for (JsonElement e : block.getAsJsonArray("question_infos")) infos.add(e.getAsString());
            for (String key : new String[]{"answer_duration", "actual_start_answer_time", "actual_end_answer_time",
                    "answer_location", "activity_photos"}) {
                if (block.has(key)) meta.add(key, block.get(key));
            }
        }
        List<JsonObject> questions = template(c.state, a);
        if (infos.size() != questions.size()) {
            throw new ApiError("question_count_error", "expected " + questions.size() + " answers, got " + infos.size(), "问题数量不符");
        }
        JsonArray answers = new JsonArray();
        for (int k = 0; k < infos.size(); k++) answers.add(decode(questions.get(k), infos.get(k)));
        return finish(c, a, answers, meta);
    }

    private static JsonObject decode(JsonObject q, String info) {
        JsonObject ans = new JsonObject();
        ans.addProperty("question_id", State.str(q, "question_id"));
        ans.addProperty("need_show", info.startsWith("1"));
        ans.addProperty("divide_answer", info.length() > 1 && info.charAt(1) == '1');
        String text = info.length() > 2 ? info.substring(2) : "";
        switch (String.valueOf(State.str(q, "type"))) {
            case "int_blank":
            case "float_blank":
            case "day_blank":
                if (!text.isEmpty()) ans.addProperty("number_answer", text);
                break;
            case "string_blank":
                if (!text.isEmpty()) ans.addProperty("string_answer", text);
                break;
            case "date_blank":
                if (!text.isEmpty() && !"0".equals(text)) ans.addProperty("date_answer", text);
                break;
            case "single":
            case "multi":
            case "simple_single":
                List<String> picked = List.of(text.isEmpty() ? new String[0] : text.split(","));
                JsonArray branches = new JsonArray();
                JsonArray all = q.has("branches") ? q.getAsJsonArray("branches") : new JsonArray();
                for (int k = 0; k < all.size(); k++) {
                    JsonObject b = new JsonObject();
                    b.addProperty("_id", State.id(all.get(k).getAsJsonObject()));
                    b.addProperty("selected", picked.contains(String.valueOf(k)));
                    branches.add(b);
                }
                ans.add("branches", branches);
                break;
            case "photo":
                JsonArray photos = new JsonArray();
                for (String pair : text.isEmpty() ? new String[0] : text.split(",")) {
                    int colon = pair.lastIndexOf(':');
                    JsonObject p = new JsonObject();
                    p.addProperty("key", colon < 0 ? pair : pair.substring(0, colon));
                    try {
                        p.addProperty("time_stamp", colon < 0 ? 0 : Long.parseLong(pair.substring(colon + 1)));
                    } catch (NumberFormatException e) {
                        p.addProperty("time_stamp", 0);
                    }
                    photos.add(p);
                }
                ans.add("take_photo_objects", photos);
                break;
            default:
                break;
        }
        return ans;
    }

    /** The caller's visit from a submit body; a visit already submitted answers activity_has_submitted. */
    private static JsonObject submittable(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        if (Activities.submitted(a)) {
            throw new ApiError("activity_has_submitted", "activity was submitted already", "活动已递交");
        }
        if (!Activities.answering(a)) {
            throw new ApiError("activity_status_must_be_answering", "activity is " + State.str(a, "status"), "活动不在答题中");
        }
        return a;
    }

    /** Checks and stores the answers, marks the visit submitted and records the store visit. */
    private static JsonObject finish(Call c, JsonObject a, JsonArray answers, JsonObject meta) throws ApiError {
        check(c.state, template(c.state, a), answers);
        a.add("smart_answers", answers.deepCopy());
        for (String key : new String[]{"answer_duration", "actual_start_answer_time", "actual_end_answer_time",
                "answer_location", "activity_photos"}) {
            if (meta.has(key)) a.add(key, meta.get(key).deepCopy());
        }
        a.addProperty("status", "submit");
        a.addProperty("submit_time", State.now());
        Activities.touch(a);
        Activities.recordVisit(c.state, a, c.user);
        JsonObject o = new JsonObject();
        o.addProperty("update_time", State.str(a, "update_time"));
        return o;
    }

    /** Question ids, branch ids, numbers and region names must be valid. */
    static void check(State s, List<JsonObject> questions, JsonArray answers) throws ApiError {
        for (JsonElement e : answers) {
            JsonObject ans = e.getAsJsonObject();
            String qid = State.str(ans, "question_id");
            JsonObject q = null;
            for (JsonObject t : questions) {
                if (String.valueOf(qid).equals(State.str(t, "question_id"))) q = t;
            }
            if (q == null) throw new ApiError("invalid_question_id", "unknown question " + qid, "问题不存在");
            if (ans.has("branches")) {
                int picked = 0;
                for (JsonElement b : ans.getAsJsonArray("branches")) {
                    String bid = State.id(b.getAsJsonObject());
                    boolean known = false;
                    for (JsonElement tb : q.has("branches") ? q.getAsJsonArray("branches") : new JsonArray()) {
                        if (String.valueOf(bid).equals(State.id(tb.getAsJsonObject()))) known = true;
                    }
                    if (!known) throw new ApiError("invalid_branch_id", "unknown branch " + bid, "选项不存在");
                    if (State.bool(b.getAsJsonObject(), "selected")) picked++;
                }
                if (picked > 1 && !"multi".equals(State.str(q, "type"))) {
                    throw new ApiError("branch_count_error", "one branch allowed in " + qid, "单选题只能选一项");
                }
            }
            String number = State.str(ans, "number_answer");
            if (number != null && !number.isEmpty()) {
                try {
                    Double.parseDouble(number);
                } catch (NumberFormatException x) {
                    throw new ApiError("number_answer_invalid", "not a number: " + number, "数字答案无效");
                }
            }
            String prop = State.str(q, "poi_property");
            String text = State.str(ans, "string_answer");
            for (String region : REGION_PROPS) {
                if (region.equals(prop) && text != null && !text.isEmpty() && !TaskApi.regionExists(s, region, text)) {
                    throw new ApiError(region + "_not_exist", text + " is not a known " + region, "区域不存在：" + text);
                }
            }
        }
    }

    // ---- after submit

    private JsonObject status(Call c) throws ApiError {
        JsonObject a = Activities.get(c, c.required("activity_id"));
        JsonObject o = new JsonObject();
        o.addProperty("status", State.str(a, "status"));
        o.addProperty("update_time", State.str(a, "update_time"));
        return o;
    }

    /** Reopens the caller's submitted visit for changes, within an hour of submitting. */
    private JsonObject redo(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        if (!"submit".equals(State.str(a, "status"))) {
            throw new ApiError("activity_not_submitted", "only a submitted visit can be changed", "只有已递交的拜访记录可以修改");
        }
        if (System.currentTimeMillis() - Activities.millis(State.str(a, "submit_time")) > REDO_MILLIS) {
            throw new ApiError("activity_time_over", "more than an hour since submit", "递交已超过一小时，不能修改");
        }
        a.addProperty("status", "answering");
        Activities.touch(a);
        return new JsonObject();
    }

    /** Another user's like / unlike and comment on a submitted visit; one evaluation per user. */
    private JsonObject evaluate(Call c) throws ApiError {
        JsonObject a = Activities.get(c, c.required("activity_id"));
        if (!Activities.submitted(a)) throw new ApiError("activity_not_submitted", "activity is not submitted", "活动未递交");
        String level = c.str("comment_status") == null ? "none" : c.str("comment_status");
        if (!List.of("like", "unlike", "none").contains(level)) throw Call.paramError("comment_status");
        String userId = State.id(c.user);
        JsonArray evaluations = removeBy(a, "evaluations", userId, false);
        if (!"none".equals(level)) {
            JsonObject e = new JsonObject();
            e.addProperty("user_id", userId);
            e.addProperty("type", level);
            e.addProperty("time", State.now());
            evaluations.add(e);
        }
        JsonArray comments = removeBy(a, "comments", userId, true);
        String text = c.str("comment_content");
        if (text != null && !text.trim().isEmpty()) {
            JsonObject comment = new JsonObject();
            comment.addProperty("user_id", userId);
            comment.addProperty("user_nickname", State.str(c.user, "nickname"));
            comment.addProperty("content", text.trim());
            comment.addProperty("time", State.now());
            comment.addProperty("evaluate", true);
            comments.add(comment);
        }
        return new JsonObject();
    }

    /** The list under key without the user's entries (only evaluation comments when onlyEvaluate). */
    private static JsonArray removeBy(JsonObject a, String key, String userId, boolean onlyEvaluate) {
        if (!a.has(key)) a.add(key, new JsonArray());
        JsonArray list = a.getAsJsonArray(key);
        for (int k = list.size() - 1; k >= 0; k--) {
            JsonObject o = list.get(k).getAsJsonObject();
            if (userId.equals(State.str(o, "user_id")) && (!onlyEvaluate || State.bool(o, "evaluate"))) list.remove(k);
        }
        return list;
    }

    /** The caller's activities submitted in the last seven days. */
    private JsonObject recentIds(Call c) {
        long since = System.currentTimeMillis() - 7 * 24 * Activities.HOUR;
        JsonArray ids = new JsonArray();
        for (JsonObject a : Activities.where(c.state, a -> State.id(c.user).equals(State.str(a, "user")) && Activities.submitted(a)
                && Activities.millis(State.str(a, "submit_time")) >= since)) {
            ids.add(State.str(a, "activity_id"));
        }
        return AppApi.reply("activity_ids", ids);
    }

    static JsonArray strings(List<String> values) {
        JsonArray out = new JsonArray();
        for (String v : values) out.add(v);
        return out;
    }

    // ---- new store report

    private static JsonObject newStoreTask(Call c) throws ApiError {
        JsonObject task = TaskApi.task(c, c.required("task_id"));
        JsonObject paper = c.state.find("new_store_papers", "task_id", State.str(task, "task_id"));
        if (!State.bool(task, "allow_add_new_store") || paper == null || !TaskApi.allowed(task, c.user)) {
            throw new ApiError("task_limit_out", "the task takes no new stores", "该任务不能上报新店");
        }
        return task;
    }

    private JsonObject newStorePaper(Call c) throws ApiError {
        JsonObject task = newStoreTask(c);
        JsonObject paper = c.state.find("new_store_papers", "task_id", State.str(task, "task_id")).deepCopy();
        paper.remove("task_id");
        paper.addProperty("smart_question_count", paper.getAsJsonArray("smart_questions").size());
        paper.addProperty("smart_question_formulas_count", 0);
        paper.addProperty("question_count", 0);
        return AppApi.reply("new_store_paper", paper);
    }

    /**
     * A new store from the answered new store paper: name, address, channel and regions come from
     * the questions with those poi_property values, the place from answer_location and the place
     * names. The store joins the task, and the report is kept as the caller's submitted visit.
     */
    private JsonObject addNewStore(Call c) throws ApiError {
        JsonObject task = newStoreTask(c);
        JsonArray answers = c.body.has("smart_questions") ? c.body.getAsJsonArray("smart_questions") : new JsonArray();
        JsonObject probe = new JsonObject();
        probe.addProperty("task", State.str(task, "task_id"));
        probe.addProperty("question_source", "new_store");
        List<JsonObject> questions = template(c.state, probe);
        check(c.state, questions, answers);
        if (!c.body.has("answer_location") || c.body.getAsJsonArray("answer_location").size() != 2) {
            throw new ApiError("invalid_location", "answer_location must be [lng, lat]", "位置无效");
        }
        JsonObject poi = new JsonObject();
        poi.addProperty("_id", c.state.newId());
        JsonArray photos = new JsonArray();
        for (JsonObject q : questions) {
            JsonObject ans = null;
            for (JsonElement e : answers) {
                if (State.str(q, "question_id").equals(State.str(e.getAsJsonObject(), "question_id"))) ans = e.getAsJsonObject();
            }
            if (ans == null) continue;
            String prop = State.str(q, "poi_property");
            String value = State.str(ans, "string_answer");
            if (ans.has("branches")) {
                for (JsonElement b : q.getAsJsonArray("branches")) {
                    if (selected(ans, State.id(b.getAsJsonObject()))) value = State.str(b.getAsJsonObject(), "display_value");
                }
            }
            if (ans.has("take_photo_objects")) {
                for (JsonElement p : ans.getAsJsonArray("take_photo_objects")) photos.add(State.str(p.getAsJsonObject(), "key"));
            }
            if (prop != null && value != null && !value.isEmpty()) poi.addProperty(prop, value);
        }
        if (State.str(poi, "name") == null) throw new ApiError("poi_info_null", "the store needs a name", "门店名称不能为空");
        poi.add("location", c.body.get("answer_location").deepCopy());
        poi.addProperty("province_name", c.str("answer_province_name"));
        poi.addProperty("city_name", c.str("answer_city_name"));
        poi.addProperty("district_name", c.str("answer_district_name"));
        poi.addProperty("adcode", c.str("answer_adcode"));
        if (State.str(poi, "mengniu_secondary_channel") == null) poi.addProperty("mengniu_secondary_channel", State.str(poi, "mengniu_first_channel"));
        TaskApi.fillRegions(c.state, poi);
        poi.add("header_photos", photos);
        poi.addProperty("win_flag", 0);
        poi.addProperty("mengniu_store_approval_type", "pending");
        JsonArray taskIds = new JsonArray();
        taskIds.add(State.str(task, "task_id"));
        poi.add("task_ids", taskIds);
        c.state.array("pois").add(poi);

        JsonObject a = Activities.create(c, task, poi, "新店上报：" + State.str(poi, "name"), 0);
        a.addProperty("question_source", "new_store");
        a.add("smart_answers", answers.deepCopy());
        a.add("answer_location", c.body.get("answer_location").deepCopy());
        a.addProperty("status", "submit");
        a.addProperty("submit_time", State.now());
        c.state.array("activities").add(a);
        Activities.recordVisit(c.state, a, c.user);
        return Activities.reply(c.state, a);
    }
}
