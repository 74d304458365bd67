// Stands in for the app's REST back end, which can't be had: shop orders (order tasks, their
// stores, claiming a store, placing an order, the user's orders).
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An order task ("order_tasks") names its task and the paper with the goods (an order_table
 * question, prices in fen). Its stores are the task's stores; a salesman claims one
 * ("order_claims") before ordering for it. A placed order is kept as the salesman's submitted
 * activity and adds a "sales" record (yuan) for the store.
 */
public class OrderApi {

    public void register(BackendServer s) {
        s.route("GET", "v2/salesman/order_tasks", true, this::orderTasks);
        s.route("GET", "v2/salesman/order_task_detail", true,
                c -> AppApi.reply("activity", orderTaskView(c.state, orderTask(c, c.required("order_task_id")))));
        s.route("GET", "v2/salesman/order_task_pois", true, this::taskPois);
        s.route("POST", "v2/salesman/claim_task_poi", true, this::claim);
        s.route("POST", "v2/salesman/cancel_claim_task_poi", true, this::cancelClaim);
        s.route("POST", "v2/salesman/place_an_order", true, this::placeOrder);
        s.route("GET", "v2/user/my_order_activity_list", true, this::myOrders);
    }

    private static JsonObject orderTask(Call c, String id) throws ApiError {
        JsonObject t = c.state.find("order_tasks", "_id", id);
        if (t == null) throw new ApiError("task_not_exist", "order task " + id + " not found", "订货任务不存在");
        return t;
    }

    /** An order task as the UserActivity the app reads (status opening, paper with the goods). */
    private static JsonObject orderTaskView(State s, JsonObject t) {
        JsonObject a = Activities.opening(t);
        return Activities.view(s, a);
    }

    private JsonObject orderTasks(Call c) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : c.state.list("order_tasks")) {
            JsonObject task = c.state.find("tasks", "task_id", State.str(t, "task"));
            if (task != null && TaskApi.allowed(task, c.user)) list.add(t);
        }
        list.sort(Comparator.comparing((JsonObject t) -> String.valueOf(State.str(t, "publish_time"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : State.page(list, c.intParam("skip_count", 0), c.intParam("limit", 0))) out.add(orderTaskView(c.state, t));
        return AppApi.reply("activities", out);
    }

    private static JsonObject claimOf(State s, String orderTaskId, String poiId) {
        for (JsonObject claim : s.list("order_claims")) {
            if (orderTaskId.equals(State.str(claim, "order_task_id")) && poiId.equals(State.str(claim, "poi_id"))) return claim;
        }
        return null;
    }

    /**
     * The order task's stores as TaskPoi (user_id: who claimed it), within radius km of
     * center_location (lng, lat), matching search_key, nearest first, pages of 20; request_type
     * is_my_shop keeps only the caller's.
     */
    private JsonObject taskPois(Call c) throws ApiError {
        JsonObject t = orderTask(c, c.required("order_task_id"));
        double[] center = TaskApi.center(c);
        double radius = c.doubleParam("radius", 0);
        boolean mine = "is_my_shop".equals(c.str("request_type"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject poi : c.state.list("pois")) {
            if (!State.contains(poi, "task_ids", State.str(t, "task")) || !TaskApi.matches(poi, c.str("search_key"))) continue;
            double d = TaskApi.distanceKm(center, poi);
            if (radius > 0 && d > radius) continue;
            JsonObject claim = claimOf(c.state, State.id(t), State.id(poi));
            String owner = claim == null ? null : State.str(claim, "user_id");
            if (mine && !State.id(c.user).equals(owner)) continue;
            JsonObject tp = new JsonObject();
            tp.addProperty("_id", State.id(poi));
            tp.add("poi", Activities.poiView(poi));
            tp.addProperty("refuse_claim", State.bool(poi, "refuse_claim"));
            tp.addProperty("user_id", owner);
            tp.addProperty("distance", d);
            found.add(tp);
        }
        found.sort(Comparator.comparingDouble(p -> State.num(p, "distance")));
        for (JsonObject p : found) p.remove("distance");
        return AppApi.reply("task_pois", State.toArray(State.page(found, c.intParam("skip_count", 0), 20)));
    }

    /**
     * Claims a store of the order task for the caller, updating its contact details and photos;
     * without private_poi_id a new store is made from name, address and location.
     */
    private JsonObject claim(Call c) throws ApiError {
        JsonObject t = orderTask(c, c.required("order_task_id"));
        String poiId = c.str("private_poi_id");
        JsonObject poi;
        if (poiId != null) {
            poi = c.state.find("pois", "_id", poiId);
            if (poi == null || !State.contains(poi, "task_ids", State.str(t, "task"))) {
                throw new ApiError("task_poi_not_exist", "store not in the order task", "该任务门店不存在");
            }
            if (State.bool(poi, "refuse_claim")) throw new ApiError("task_poi_refuse_claim", "store refuses claims", "该任务门店不允许认领");
            JsonObject claim = claimOf(c.state, State.id(t), poiId);
            if (claim != null && !State.id(c.user).equals(State.str(claim, "user_id"))) {
                throw new ApiError("task_poi_claimed", "claimed by another user", "该任务门店已经被其他业务员认领");
            }
        } else {
            if (!c.body.has("location") || c.body.getAsJsonArray("location").size() != 2) {
                throw new ApiError("invalid_location", "location must be [lng, lat]", "位置无效");
            }
            poi = new JsonObject();
            poi.addProperty("_id", c.state.newId());
            poi.add("location", c.body.get("location").deepCopy());
            JsonArray taskIds = new JsonArray();
            taskIds.add(State.str(t, "task"));
            poi.add("task_ids", taskIds);
            poi.addProperty("win_flag", 0);
            for (String key : new String[]{"province_name", "city_name", "district_name", "adcode"}) {
                if (c.str(key) != null) poi.addProperty(key, c.str(key));
            }
            c.state.array("pois").add(poi);
        }
        for (String key : new String[]{"name", "address", "contact_name", "contact_phone", "size_description"}) {
            String value = c.str(key);
            if (value != null && !value.isEmpty()) poi.addProperty(key, value);
        }
        if (State.str(poi, "name") == null) throw new ApiError("poi_info_null", "the store needs a name", "门店名称不能为空");
        if (c.body.has("header_photos") && c.body.getAsJsonArray("header_photos").size() > 0) {
            poi.add("header_photos", c.body.get("header_photos").deepCopy());
        }
        if (claimOf(c.state, State.id(t), State.id(poi)) == null) {
            JsonObject claim = new JsonObject();
            claim.addProperty("order_task_id", State.id(t));
            claim.addProperty("poi_id", State.id(poi));
            claim.addProperty("user_id", State.id(c.user));
            claim.addProperty("time", State.now());
            c.state.array("order_claims").add(claim);
        }
        JsonObject o = new JsonObject();
        o.addProperty("private_poi_id", State.id(poi));
        return o;
    }

    private JsonObject cancelClaim(Call c) throws ApiError {
        JsonObject t = orderTask(c, c.required("order_task_id"));
        JsonObject claim = claimOf(c.state, State.id(t), c.required("private_poi_id"));
        if (claim == null || !State.id(c.user).equals(State.str(claim, "user_id"))) {
            throw new ApiError("task_poi_not_exist", "the store is not claimed by this user", "你没有认领该门店");
        }
        JsonArray claims = c.state.array("order_claims");
        claims.remove(claim);
        return new JsonObject();
    }

    /**
     * Places an order for a store the caller claimed: the goods rows with a count, totalled in
     * fen; stored as the caller's submitted order activity plus a sales record of the day.
     */
    private JsonObject placeOrder(Call c) throws ApiError {
        JsonObject t = orderTask(c, c.required("order_task_id"));
        String poiId = c.required("private_poi_id");
        JsonObject claim = claimOf(c.state, State.id(t), poiId);
        if (claim == null || !State.id(c.user).equals(State.str(claim, "user_id"))) {
            throw new ApiError("not_support_to_create_order", "claim the store before ordering", "该门店不允许你下单");
        }
        JsonObject poi = TaskApi.poi(c, poiId);
        JsonObject paper = c.state.find("papers", "_id", State.str(t, "paper"));
        JsonArray questions = c.body.has("questions") ? c.body.getAsJsonArray("questions") : new JsonArray();
        if (questions.size() != 1 || !"order_table".equals(State.str(questions.get(0).getAsJsonObject(), "type"))) {
            throw new ApiError("invalid_questions", "one order_table question expected", "订单内容无效");
        }
        JsonObject q = questions.get(0).getAsJsonObject().deepCopy();
        JsonObject content = q.has("order_content") ? q.getAsJsonObject("order_content") : new JsonObject();
        List<String> goods = new ArrayList<>();
        for (JsonElement e : paper == null ? new JsonArray() : paper.getAsJsonArray("questions")) {
            JsonObject pq = e.getAsJsonObject();
            if (!pq.has("order_content")) continue;
            for (JsonElement r : pq.getAsJsonObject("order_content").getAsJsonArray("rows")) goods.add(State.id(r.getAsJsonObject()));
        }
        JsonArray rows = new JsonArray();
        long total = 0;
        for (JsonElement e : content.has("rows") ? content.getAsJsonArray("rows") : new JsonArray()) {
            JsonObject row = e.getAsJsonObject();
            if (State.num(row, "count") <= 0) continue;
            if (!goods.contains(State.id(row))) throw new ApiError("row_not_match", "unknown goods " + State.id(row), "商品不存在");
            total += (long) (State.num(row, "price") * State.num(row, "count"));
            rows.add(row);
        }
        if (rows.size() == 0) throw new ApiError("order_is_empty", "no goods ordered", "订单里没有商品");
        content.add("rows", rows);
        content.addProperty("total_price", total);
        q.add("order_content", content);
        q.addProperty("status", "submit");

        JsonObject task = TaskApi.task(c, State.str(t, "task"));
        JsonObject a = Activities.create(c, task, poi, State.str(t, "title"), 0);
        a.addProperty("order_task", State.id(t));
        a.addProperty("paper", State.str(t, "paper"));
        a.addProperty("status", "submit");
        a.addProperty("submit_time", State.now());
        a.addProperty("order_is_pay", false);
        a.addProperty("order_is_arrival", false);
        JsonArray answered = new JsonArray();
        answered.add(q);
        a.add("questions", answered);
        for (String key : new String[]{"answer_duration", "actual_start_answer_time", "actual_end_answer_time", "answer_location"}) {
            if (c.body.has(key)) a.add(key, c.body.get(key).deepCopy());
        }
        c.state.array("activities").add(a);

        JsonObject sale = new JsonObject();
        sale.addProperty("poi_id", poiId);
        sale.addProperty("user_id", State.id(c.user));
        sale.addProperty("task_id", State.str(t, "task"));
        sale.addProperty("amount", total / 100.0);
        sale.addProperty("date", LocalDate.now().toString());
        sale.addProperty("activity_id", State.str(a, "activity_id"));
        c.state.array("sales").add(sale);
        return Activities.reply(c.state, a);
    }

    private JsonObject myOrders(Call c) throws ApiError {
        List<JsonObject> list = Activities.where(c.state, a -> State.id(c.user).equals(State.str(a, "user"))
                && "order".equals(State.str(a, "task_flag")));
        list.sort(Comparator.comparing((JsonObject a) -> String.valueOf(State.str(a, "submit_time"))).reversed());
        return AppApi.reply("activities", Activities.views(c.state, State.page(list, c.intParam("skip_count", 0), c.intParam("limit", 0))));
    }
}
