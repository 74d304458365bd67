// Stands in for the app's REST back end, which can't be had: user activities (UAs) to pick up,
// online questionnaire templates, grabbing, detail and comments, the user's own UAs, answering a
// paper (all question types, training papers, scan codes, SKU search) and its submission.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Offline UAs wait at a store in "activities" with status opening and no user until someone grabs
 * them. Online UAs are made from "activity_templates" (task, paper, optional training_paper,
 * adcodes where they may be taken, max_count) when the user takes one.
 */
public class UAApi {

    public void register(BackendServer s) {
        s.route("GET", "v2/user/activity_list/nearby", true, c -> AppApi.reply("activities", openUAs(c, null)));
        s.route("GET", "v3/user/task/nearby_activities", true,
                c -> AppApi.reply("activities", openUAs(c, TaskApi.task(c, c.required("task_id")))));
        s.route("GET", "v2/activity_templates", true, this::templates);
        s.route("GET", "mengniu/v3/distributor/online_task/list", true, this::templates);
        s.route("GET", "v2/activity_template", true,
                c -> AppApi.reply("activity_template", templateView(c.state, template(c, c.required("activity_template_id")))));
        s.route("GET", "v3/user/online_task_template", true, this::taskTemplate);
        s.route("POST", "v2/activity_template/push_to_order", true, c -> {
            takeTemplate(c);
            return new JsonObject();
        });
        s.route("POST", "v2/activity_template/new_activity", true, c -> Activities.reply(c.state, takeTemplate(c)));
        s.route("GET", "v2/activity_template/grabbed_result", true, this::grabbedResult);
        s.route("POST", "v2/user/activity/grab", true, this::grab);
        s.route("GET", "v2/user/activity", true, this::detail);
        s.route("GET", "v2/activity_comment", true, this::comments);
        s.route("POST", "v2/activity_comment", true, this::addComment);
        s.route("GET", "v2/user/activity_list/my", true, this::myUAs);
        s.route("POST", "v2/user/activity/give_up", true, this::giveUp);
        s.route("POST", "v3/firm_user/smart_task/delete_activity", true, this::delete);
        s.route("POST", "v3/user/activity/submit", true, this::submit);
        s.route("POST", "v2/activity/submit_training_paper", true, this::submitTraining);
        s.route("POST", "v2/activity/photo_resource_result", true, this::photoResult);
        s.route("POST", "v3/user/activity/batch_import_question_scan_codes", true, this::importScanCodes);
        s.route("POST", "v2/user/activity/update_sku_process", true, this::skuProgress);
        s.route("POST", "v2/firm_user/group_sku_price/search_latest", true, this::searchSku);
    }

    /** A comment as the app's Comment reads it. */
    static JsonObject comment(State s, JsonObject stored) {
        JsonObject o = new JsonObject();
        JsonObject by = s.userById(State.str(stored, "user_id"));
        o.addProperty("user_id", State.str(stored, "user_id"));
        o.addProperty("user_nickname", by == null ? State.str(stored, "user_nickname") : State.str(by, "nickname"));
        o.addProperty("content", State.str(stored, "content"));
        return o;
    }

    // ---- UAs waiting to be taken

    /**
     * Offline UAs nobody has taken, within radius km of center_location (lng, lat), matching
     * search_key (title, store name or address), sorted by sort_key (distance, bonus, time), one page.
     */
    private static JsonArray openUAs(Call c, JsonObject task) throws ApiError {
        double[] center = TaskApi.center(c);
        double radius = c.doubleParam("radius", 0);
        String key = c.str("search_key");
        List<JsonObject> found = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        for (JsonObject a : Activities.where(c.state, a -> "opening".equals(State.str(a, "status")) && State.str(a, "user") == null)) {
            if (task != null && !State.str(task, "task_id").equals(State.str(a, "task"))) continue;
            JsonObject poi = c.state.find("pois", "_id", State.str(a, "poi_id"));
            if (poi == null) continue;
            double d = TaskApi.distanceKm(center, poi);
            if (radius > 0 && d > radius) continue;
            if (key != null && !key.isEmpty() && !String.valueOf(State.str(a, "title")).contains(key) && !TaskApi.matches(poi, key)) continue;
            JsonObject sortable = a.deepCopy();
            sortable.addProperty("distance", d);
            found.add(sortable);
        }
        String sort = c.str("sort_key") == null ? "distance" : c.str("sort_key");
        if ("bonus".equals(sort)) {
            found.sort(Comparator.comparingDouble((JsonObject a) -> -State.num(a, "bonus")));
        } else if ("time".equals(sort)) {
            found.sort(Comparator.comparingDouble((JsonObject a) -> -State.num(a, "begin_time")));
        } else {
            found.sort(Comparator.comparingDouble((JsonObject a) -> State.num(a, "distance")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : State.page(found, c.intParam("skip_count", 0), c.intParam("limit", 0))) {
            out.add(Activities.view(c.state, a));
        }
        return out;
    }

    private static JsonObject template(Call c, String id) throws ApiError {
        JsonObject t = c.state.find("activity_templates", "_id", id);
        if (t == null) throw new ApiError("invalid_activity_template_id", "template " + id + " not found", "活动模板不存在");
        return t;
    }

    /** A template as the UserActivity the app shows before taking it. */
    private static JsonObject templateView(State s, JsonObject t) {
        JsonObject a = Activities.opening(t);
        a.remove("template");
        JsonObject view = Activities.view(s, a);
        view.addProperty("grabbed_count", (long) State.num(t, "grabbed_count"));
        return view;
    }

    private static boolean full(JsonObject t) {
        return t.has("max_count") && State.num(t, "grabbed_count") >= State.num(t, "max_count");
    }

    /** Templates open in adcode (all when none is sent), by sort_key bonus or time, one page. */
    private JsonObject templates(Call c) throws ApiError {
        String adcode = c.str("adcode");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : c.state.list("activity_templates")) {
            if (full(t)) continue;
            if (adcode != null && !adcode.isEmpty() && t.has("adcodes") && t.getAsJsonArray("adcodes").size() > 0
                    && !State.contains(t, "adcodes", adcode)) continue;
            list.add(t);
        }
        if ("bonus".equals(c.str("sort_key"))) {
            list.sort(Comparator.comparingDouble((JsonObject t) -> -State.num(t, "bonus")));
        } else {
            list.sort(Comparator.comparing((JsonObject t) -> String.valueOf(State.str(t, "publish_time"))).reversed());
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : State.page(list, c.intParam("skip_count", 0), c.intParam("limit", 0))) out.add(templateView(c.state, t));
        return AppApi.reply("activity_templates", out);
    }

    private JsonObject taskTemplate(Call c) throws ApiError {
        String taskId = c.str("task_id");
        for (JsonObject t : c.state.list("activity_templates")) {
            if (taskId == null || taskId.equals(State.str(t, "task"))) return AppApi.reply("activity_template", templateView(c.state, t));
        }
        throw new ApiError("invalid_activity_template_id", "no template for task " + taskId, "该任务没有在线活动");
    }

    /**
     * Makes the caller's online UA from a template (push_to_order, new_activity). The caller may
     * hold one unfinished UA per template; answer_adcode must be one of the template's adcodes.
     */
    private static JsonObject takeTemplate(Call c) throws ApiError {
        JsonObject t = template(c, c.required("activity_template_id"));
        for (JsonObject a : Activities.where(c.state, a -> State.id(t).equals(State.str(a, "template"))
                && State.id(c.user).equals(State.str(a, "user")) && Activities.answering(a))) {
            throw new ApiError("activity_template_grabbed", "template already taken: " + State.str(a, "activity_id"), "你已领取该活动");
        }
        if (full(t)) throw new ApiError("task_limit_out", "the template is used up", "活动名额已满");
        String adcode = c.str("answer_adcode");
        if (t.has("adcodes") && t.getAsJsonArray("adcodes").size() > 0 && adcode != null && !State.contains(t, "adcodes", adcode)) {
            throw new ApiError("task_limit_out", "not open in " + adcode, "你所在的地区不能领取该活动");
        }
        JsonObject task = TaskApi.task(c, State.str(t, "task"));
        if (!TaskApi.allowed(task, c.user)) throw new ApiError("task_limit_out", "not open to this user", "你不能领取该活动");
        double hours = t.has("duration") ? State.num(t, "duration") : 24;
        JsonObject a = Activities.create(c, task, null, State.str(t, "title"), hours);
        for (String key : new String[]{"paper", "training_paper", "bonus", "points", "duration", "description",
                "publish_group_logo", "task_flag"}) {
            if (t.has(key)) a.add(key, t.get(key).deepCopy());
        }
        a.addProperty("template", State.id(t));
        a.addProperty("grabbed_count", 1);
        List<String> location = c.all("answer_location");
        if (location.size() == 2) {
            JsonArray loc = new JsonArray();
            loc.add(Double.parseDouble(location.get(0)));
            loc.add(Double.parseDouble(location.get(1)));
            a.add("answer_location", loc);
        }
        for (String key : new String[]{"answer_adcode", "answer_province_name", "answer_city_name", "answer_district_name"}) {
            if (c.str(key) != null) a.addProperty(key, c.str(key));
        }
        c.state.array("activities").add(a);
        t.addProperty("grabbed_count", State.num(t, "grabbed_count") + 1);
        return a;
    }

    /** The caller's latest unfinished UA taken from the template. */
    private JsonObject grabbedResult(Call c) throws ApiError {
        String templateId = c.required("activity_template_id");
        for (JsonObject a : Activities.where(c.state, a -> templateId.equals(State.str(a, "template"))
                && State.id(c.user).equals(State.str(a, "user")) && Activities.answering(a))) {
            return Activities.reply(c.state, a);
        }
        throw new ApiError("activity_not_exist", "nothing taken from " + templateId, "没有领取到该活动");
    }

    /** Takes an offline UA for the caller; its time to answer (duration hours) starts now. */
    private JsonObject grab(Call c) throws ApiError {
        JsonObject a = Activities.get(c, c.required("activity_id"));
        if (!"opening".equals(State.str(a, "status")) || State.str(a, "user") != null) {
            throw new ApiError("activity_grabbed", "activity was taken", "活动已被领取");
        }
        JsonObject task = TaskApi.task(c, State.str(a, "task"));
        if (!TaskApi.allowed(task, c.user)) throw new ApiError("task_limit_out", "not open to this user", "你不能领取该活动");
        long now = System.currentTimeMillis();
        a.addProperty("user", State.id(c.user));
        a.addProperty("status", "answering");
        a.addProperty("grabbed_count", State.num(a, "grabbed_count") + 1);
        a.addProperty("begin_time", now);
        a.addProperty("open_end_time", State.str(a, "end_time"));
        double hours = a.has("duration") ? State.num(a, "duration") : 48;
        a.addProperty("end_time", State.iso(now + (long) (hours * Activities.HOUR)));
        Activities.touch(a);
        return Activities.reply(c.state, a);
    }

    /** A UA still open to everyone, or one of the caller's. */
    private JsonObject detail(Call c) throws ApiError {
        JsonObject a = Activities.get(c, c.required("activity_id"));
        String user = State.str(a, "user");
        if (user != null && !user.equals(State.id(c.user))) throw new ApiError("activity_grabbed", "activity belongs to another user", "活动已被领取");
        return Activities.reply(c.state, a);
    }

    private JsonObject comments(Call c) throws ApiError {
        JsonObject a = Activities.get(c, c.required("activity_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : a.has("comments") ? a.getAsJsonArray("comments") : new JsonArray()) out.add(comment(c.state, e.getAsJsonObject()));
        return AppApi.reply("activity_comments", out);
    }

    private JsonObject addComment(Call c) throws ApiError {
        JsonObject a = Activities.get(c, c.required("activity_id"));
        String text = c.required("comment").trim();
        if (text.isEmpty()) throw ApiError.paramNull("comment");
        JsonObject o = new JsonObject();
        o.addProperty("user_id", State.id(c.user));
        o.addProperty("user_nickname", State.str(c.user, "nickname"));
        o.addProperty("content", text);
        o.addProperty("time", State.now());
        if (!a.has("comments")) a.add("comments", new JsonArray());
        a.getAsJsonArray("comments").add(o);
        return new JsonObject();
    }

    // ---- the caller's UAs

    /** filter_tag progressing: being answered; completed: submitted (orders have their own list). */
    private JsonObject myUAs(Call c) throws ApiError {
        boolean progressing = "progressing".equals(c.str("filter_tag"));
        List<JsonObject> list = Activities.where(c.state, a -> State.id(c.user).equals(State.str(a, "user"))
                && !"order".equals(State.str(a, "task_flag")) && (progressing ? Activities.answering(a) : Activities.submitted(a)));
        List<JsonObject> page = State.page(list, c.intParam("skip_count", 0), c.intParam("limit", 0));
        return AppApi.reply("activities", Activities.views(c.state, page));
    }

    /** An offline UA taken from the pool goes back to it; any other is recycled. */
    private JsonObject giveUp(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        if ("recycled".equals(State.str(a, "status"))) throw new ApiError("activity_is_recycled", "activity was recycled", "活动已被回收");
        if (!Activities.answering(a)) {
            throw new ApiError("activity_status_must_be_answering", "activity is " + State.str(a, "status"), "活动不在答题中");
        }
        if ("pool".equals(State.str(a, "origin"))) {
            a.add("user", JsonNull.INSTANCE);
            a.addProperty("status", "opening");
            if (a.has("open_end_time")) a.add("end_time", a.remove("open_end_time"));
            for (String key : new String[]{"questions", "scan_codes", "complete_sku_count", "user_submit_poi_info", "is_submit_poi"}) a.remove(key);
        } else {
            a.addProperty("status", "recycled");
            a.addProperty("is_recycle", true);
        }
        Activities.touch(a);
        return new JsonObject();
    }

    /** Deletes the caller's activity and the store visit it recorded. */
    private JsonObject delete(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        a.addProperty("deleted", true);
        Activities.touch(a);
        Activities.removeVisit(c.state, State.str(a, "activity_id"));
        return new JsonObject();
    }

    // ---- answering a paper

    private static JsonObject paperOf(State s, String paperId) {
        return paperId == null ? null : s.find("papers", "_id", paperId);
    }

    private static int selectedCount(JsonObject q) {
        int n = 0;
        for (JsonElement b : q.has("branches") ? q.getAsJsonArray("branches") : new JsonArray()) {
            if (State.bool(b.getAsJsonObject(), "selected")) n++;
        }
        return n;
    }

    private static int size(JsonObject q, String key) {
        return q.has(key) && q.get(key).isJsonArray() ? q.getAsJsonArray(key).size() : 0;
    }

    /** Checks one answered question of a paper; questions the paper's logic skipped (isNeedAnswer false) pass. */
    private static void checkAnswer(JsonObject q) throws ApiError {
        if (q.has("isNeedAnswer") && !State.bool(q, "isNeedAnswer")) return;
        String type = String.valueOf(State.str(q, "type"));
        String title = State.str(q, "title");
        switch (type) {
            case "blank":
                String text = State.str(q, "string_answer");
                if (text == null || text.trim().isEmpty()) throw new ApiError("string_answer_empty", title + ": empty", "请填写：" + title);
                break;
            case "number_blank":
                try {
                    Double.parseDouble(String.valueOf(State.str(q, "number_answer")));
                } catch (NumberFormatException e) {
                    throw new ApiError("number_answer_invalid", title + ": not a number", "数字无效：" + title);
                }
                break;
            case "single":
            case "picture_single":
            case "logic_single":
                if (selectedCount(q) == 0) throw new ApiError("branch_not_select", title + ": nothing chosen", "请选择：" + title);
                if (selectedCount(q) > 1) throw new ApiError("branch_count_error", title + ": one choice only", "只能选一项：" + title);
                break;
            case "multi":
            case "picture_multi":
                if (selectedCount(q) == 0) throw new ApiError("branch_not_select", title + ": nothing chosen", "请选择：" + title);
                break;
            case "audio":
                String audio = State.str(q, "audio_answer");
                if (audio == null || audio.isEmpty()) throw new ApiError("audio_answer_empty", title + ": no recording", "请录音：" + title);
                break;
            default:
                break;
        }
        int photos = Math.max(size(q, "take_photos"), size(q, "take_photo_objects"));
        if (State.num(q, "max_take_photo_count") > 0 && (photos < State.num(q, "min_take_photo_count") || photos > State.num(q, "max_take_photo_count"))) {
            throw new ApiError("take_photos_count_wrong", title + ": " + photos + " photos", "照片数量不符：" + title);
        }
        int codes = size(q, "barcodes");
        if (State.num(q, "max_barcode_count") > 0 && "operation".equals(type) && codes < State.num(q, "min_barcode_count")) {
            throw new ApiError("barcodes_count_wrong", title + ": " + codes + " barcodes", "条码数量不符：" + title);
        }
    }

    /**
     * Submits the caller's answered paper: every question of the paper, in order, answered as its
     * type asks. A UA submitted already answers activity_has_submitted with its update_time.
     */
    private JsonObject submit(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        if (Activities.submitted(a)) {
            JsonObject reply = new ApiError("activity_has_submitted", "activity was submitted already", "活动已递交").toJson();
            JsonObject info = new JsonObject();
            info.addProperty("update_time", State.str(a, "update_time"));
            reply.add("activity", info);
            return reply;
        }
        if (!Activities.answering(a)) {
            throw new ApiError("activity_status_must_be_answering", "activity is " + State.str(a, "status"), "活动不在答题中");
        }
        if (Activities.trainingPaperId(c.state, a) != null && !State.bool(a, "training_paper_completed")) {
            throw new ApiError("activity_training_paper_not_completed", "the training paper comes first", "请先完成培训题");
        }
        JsonObject paper = paperOf(c.state, State.str(a, "paper"));
        if (paper == null) throw new ApiError("activity_has_no_paper", "activity has no paper", "活动没有问卷");
        JsonArray answers = c.body.has("questions") ? c.body.getAsJsonArray("questions") : new JsonArray();
        JsonArray questions = paper.getAsJsonArray("questions");
        if (answers.size() != questions.size()) {
            throw new ApiError("question_count_error", "expected " + questions.size() + " questions", "问题数量不符");
        }
        for (int k = 0; k < answers.size(); k++) {
            JsonObject q = answers.get(k).getAsJsonObject();
            // A question its branches let the user skip comes as a stub without an id.
            if (!q.has("question_id") && !q.has("_id")) continue;
            String want = State.id(questions.get(k).getAsJsonObject());
            if (!want.equals(State.str(q, "question_id")) && !want.equals(State.id(q))) {
                throw new ApiError("invalid_question_id", "question " + k + " should be " + want, "问题不匹配");
            }
            checkAnswer(q);
        }
        a.add("questions", answers.deepCopy());
        for (String key : new String[]{"answer_duration", "actual_start_answer_time", "actual_end_answer_time", "answer_location"}) {
            if (c.body.has(key)) a.add(key, c.body.get(key).deepCopy());
        }
        a.addProperty("status", "submit");
        a.addProperty("submit_time", State.now());
        Activities.touch(a);
        JsonObject info = new JsonObject();
        info.addProperty("_id", State.str(a, "activity_id"));
        info.addProperty("status", "submit");
        info.addProperty("submit_time", State.str(a, "submit_time"));
        info.addProperty("update_time", State.str(a, "update_time"));
        return AppApi.reply("activity", info);
    }

    /** The training paper before answering: each question's chosen branches must be its standard answer. */
    private JsonObject submitTraining(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        JsonObject paper = paperOf(c.state, Activities.trainingPaperId(c.state, a));
        if (paper == null) throw new ApiError("activity_has_no_paper", "activity has no training paper", "活动没有培训题");
        if (State.bool(a, "training_paper_completed")) {
            throw new ApiError("activity_training_paper_completed", "training paper done already", "培训题已完成");
        }
        JsonArray answers = c.body.has("questions") ? c.body.getAsJsonArray("questions") : new JsonArray();
        JsonArray questions = paper.getAsJsonArray("questions");
        if (answers.size() != questions.size()) throw new ApiError("question_count_error", "expected " + questions.size() + " questions", "问题数量不符");
        for (int k = 0; k < questions.size(); k++) {
            JsonObject q = questions.get(k).getAsJsonObject();
            JsonArray given = answers.get(k).getAsJsonObject().has("branches")
                    ? answers.get(k).getAsJsonObject().getAsJsonArray("branches") : new JsonArray();
            List<Integer> want = new ArrayList<>(), got = new ArrayList<>();
            for (JsonElement s : q.has("standard_answer_for_branches") ? q.getAsJsonArray("standard_answer_for_branches") : new JsonArray()) {
                want.add((int) State.num(s.getAsJsonObject(), "branch_index"));
            }
            for (int b = 0; b < given.size(); b++) {
                if (State.bool(given.get(b).getAsJsonObject(), "selected")) got.add(b);
            }
            if (!want.isEmpty() && !want.equals(got)) {
                throw new ApiError("training_answer_wrong", "wrong answer to " + State.str(q, "title"), "培训题回答错误：" + State.str(q, "title"));
            }
        }
        a.addProperty("training_paper_completed", true);
        Activities.touch(a);
        return new JsonObject();
    }

    /** Upload problems the app met with the UA's files (photo_resource_errors [{key, value}]). */
    private JsonObject photoResult(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        if (!a.has("photo_resource_errors")) a.add("photo_resource_errors", new JsonArray());
        if (c.body.has("photo_resource_errors")) a.getAsJsonArray("photo_resource_errors").addAll(c.body.getAsJsonArray("photo_resource_errors").deepCopy());
        return new JsonObject();
    }

    /** Scanned codes per question_string, kept once each; replies the UA's total count. */
    private JsonObject importScanCodes(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        JsonObject paper = paperOf(c.state, State.str(a, "paper"));
        List<String> known = new ArrayList<>();
        for (JsonElement q : paper == null ? new JsonArray() : paper.getAsJsonArray("questions")) known.add(State.str(q.getAsJsonObject(), "question_string"));
        JsonArray infos = c.body.has("question_infos") ? c.body.getAsJsonArray("question_infos") : new JsonArray();
        for (JsonElement e : infos) {
            String qs = State.str(e.getAsJsonObject(), "question_string");
            if (!known.contains(qs)) throw new ApiError("invalid_question_id", "no question " + qs, "问题不存在");
        }
        if (!a.has("scan_codes")) a.add("scan_codes", new JsonObject());
        JsonObject codes = a.getAsJsonObject("scan_codes");
        int total = 0;
        for (JsonElement e : infos) {
            String qs = State.str(e.getAsJsonObject(), "question_string");
            if (!codes.has(qs)) codes.add(qs, new JsonArray());
            JsonArray list = codes.getAsJsonArray(qs);
            for (JsonElement code : e.getAsJsonObject().getAsJsonArray("scan_codes")) {
                if (!list.contains(code)) list.add(code);
            }
        }
        for (String qs : codes.keySet()) total += codes.getAsJsonArray(qs).size();
        JsonObject o = new JsonObject();
        o.addProperty("count", total);
        return o;
    }

    private JsonObject skuProgress(Call c) throws ApiError {
        JsonObject a = Activities.own(c, c.required("activity_id"));
        a.addProperty("complete_sku_count", c.intParam("complete_sku_count", 0));
        return new JsonObject();
    }

    /** SKUs whose code or name holds sku_code, as price table rows (at most 20). */
    private JsonObject searchSku(Call c) throws ApiError {
        String code = c.required("sku_code").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject sku : c.state.list("skus")) {
            if (String.valueOf(State.str(sku, "sku_code")).contains(code) || String.valueOf(State.str(sku, "goods_name")).contains(code)) {
                JsonObject row = sku.deepCopy();
                row.addProperty("is_new", false);
                row.addProperty("is_exist", true);
                row.addProperty("is_valid", true);
                found.add(row);
            }
        }
        return AppApi.reply("sku_list", State.toArray(State.page(found, 0, 20)));
    }
}
