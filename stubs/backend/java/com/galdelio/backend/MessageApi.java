// Stands in for the app's REST back end, which can't be had: the users' messages.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Two kinds: "messages" are notices to one user (task results, rewards; extra.push_type says
 * which), "mn_messages" are store feedback one user sends to others about a store.
 */
public class MessageApi {

    public void register(BackendServer s) {
        s.route("GET", "v2/user/message_list", true, this::list);
        s.route("GET", "v2/user/message/count/unread", true, c -> count(c, "messages", "user_id"));
        s.route("POST", "v2/user/message/update/read", true, this::read);
        s.route("GET", "v3/mengniu/message/list", true, this::feedbackList);
        s.route("GET", "v3/mengniu/message/unread/count", true, c -> count(c, "mn_messages", "receive_user_id"));
        s.route("GET", "v3/mengniu/message/read", true, this::feedbackRead);
        s.route("POST", "v3/mengniu/message/create", true, this::feedbackCreate);
    }

    /** The user's messages of one kind, newest first. */
    private static List<JsonObject> mine(Call c, String listName, String userKey) {
        String userId = State.id(c.user);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject m : c.state.list(listName)) {
            if (userId.equals(State.str(m, userKey))) result.add(m);
        }
        result.sort(Comparator.comparing((JsonObject m) -> String.valueOf(State.str(m, "create_time"))).reversed());
        return result;
    }

    private static JsonObject count(Call c, String listName, String userKey) {
        int unread = 0;
        for (JsonObject m : mine(c, listName, userKey)) {
            if (!State.bool(m, "read")) unread++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", unread);
        return o;
    }

    private static JsonObject markRead(Call c, String listName, String userKey) throws ApiError {
        String id = c.required("message_id");
        for (JsonObject m : mine(c, listName, userKey)) {
            if (id.equals(State.id(m))) {
                m.addProperty("read", true);
                return m;
            }
        }
        throw ApiError.dataIsNull("message " + id);
    }

    private JsonObject list(Call c) throws ApiError {
        List<JsonObject> page = State.page(mine(c, "messages", "user_id"), c.intParam("skip_count", 0), c.intParam("limit", 0));
        return AppApi.reply("messages", State.toArray(page));
    }

    private JsonObject read(Call c) throws ApiError {
        markRead(c, "messages", "user_id");
        return new JsonObject();
    }

    /** A feedback message as the app shows it, with the store and sender filled in. */
    private static JsonObject feedbackView(State state, JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", State.id(m));
        o.addProperty("task_id", State.str(m, "task_id"));
        o.addProperty("poi_id", State.str(m, "poi_id"));
        JsonObject poi = state.find("pois", "_id", State.str(m, "poi_id"));
        if (poi != null) {
            o.addProperty("poi_name", State.str(poi, "name"));
            o.addProperty("poi_address", State.str(poi, "address"));
            o.add("poi_location", poi.has("location") ? poi.get("location").deepCopy() : new JsonArray());
            o.add("poi_header_photos", poi.has("header_photos") ? poi.get("header_photos").deepCopy() : new JsonArray());
        }
        JsonObject sender = state.userById(State.str(m, "send_user_id"));
        if (sender != null) {
            o.addProperty("send_username", State.str(sender, "username"));
            o.addProperty("send_nickname", State.str(sender, "nickname"));
        }
        o.addProperty("create_time", State.str(m, "create_time"));
        o.addProperty("message_text", State.str(m, "message_text"));
        o.addProperty("read", State.bool(m, "read"));
        return o;
    }

    private JsonObject feedbackList(Call c) throws ApiError {
        JsonArray list = new JsonArray();
        for (JsonObject m : State.page(mine(c, "mn_messages", "receive_user_id"), c.intParam("skip_count", 0), c.intParam("limit", 0))) {
            list.add(feedbackView(c.state, m));
        }
        return AppApi.reply("list", list);
    }

    private JsonObject feedbackRead(Call c) throws ApiError {
        JsonArray list = new JsonArray();
        list.add(feedbackView(c.state, markRead(c, "mn_messages", "receive_user_id")));
        return AppApi.reply("list", list);
    }

    /** One unread message per receiver about the store private_poi_id. */
    private JsonObject feedbackCreate(Call c) throws ApiError {
        String poiId = c.required("private_poi_id");
        String text = c.required("message_text");
        JsonObject poi = c.state.find("pois", "_id", poiId);
        if (poi == null) throw new ApiError("poi_info_null", "store not found", "门店不存在");
        String taskId = c.str("task_id");
        if (taskId == null && poi.has("task_ids") && poi.getAsJsonArray("task_ids").size() > 0) {
            taskId = poi.getAsJsonArray("task_ids").get(0).getAsString();
        }
        JsonArray receivers = c.body.has("receive_user_list") ? c.body.getAsJsonArray("receive_user_list") : new JsonArray();
        List<JsonObject> created = new ArrayList<>();
        for (JsonElement r : receivers) {
            String receiverId = State.str(r.getAsJsonObject(), "receive_user_id");
            if (c.state.userById(receiverId) == null) {
                throw new ApiError("user_not_exist", "user " + receiverId + " not found", "用户不存在");
            }
            JsonObject m = new JsonObject();
            m.addProperty("_id", c.state.newId());
            m.addProperty("send_user_id", State.id(c.user));
            m.addProperty("receive_user_id", receiverId);
            m.addProperty("poi_id", poiId);
            m.addProperty("task_id", taskId);
            m.addProperty("message_text", text);
            if (c.body.has("create_location")) m.add("create_location", c.body.get("create_location").deepCopy());
            m.addProperty("create_time", State.now());
            m.addProperty("read", false);
            created.add(m);
        }
        for (JsonObject m : created) c.state.array("mn_messages").add(m);
        return new JsonObject();
    }
}
