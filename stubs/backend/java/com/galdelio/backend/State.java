// Stands in for the app's REST back end, which can't be had: the server's data in memory.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Everything the server knows, seeded from data.json and changed by the calls: the data file's
 * top-level lists (users, tasks, pois, visits, sales, messages, mn_messages, activities, ...)
 * and settings (app_info, areas, user_regions, default_jobs, ...), plus the issued tokens and SMS
 * codes. Callers hold the server's lock while they use it.
 */
public class State {
    /** How long an SMS code stays valid. */
    public static final long SMS_VALID_MILLIS = 10 * 60 * 1000L;

    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();        // token -> user _id
    private final Map<String, SmsCode> smsCodes = new HashMap<>();     // sms_verify_id -> code
    private final Map<String, String> lastSmsCodes = new HashMap<>();  // phone -> last code sent
    private final Random random = new Random();
    private long idCounter;

    public record SmsCode(String id, String phone, String code, String type, long time) {}

    public State(Reader seed) {
        data = new JsonParser().parse(seed).getAsJsonObject();
        // A seeded user may carry a ready token, so a test can start signed in.
        for (JsonObject u : list("users")) {
            if (u.has("access_token")) {
                tokens.put(u.remove("access_token").getAsString(), id(u));
            }
        }
    }

    // ---- data access

    /** The objects of a top-level list; the list is created when the data file has none. */
    public List<JsonObject> list(String name) {
        JsonArray array = array(name);
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : array) result.add(e.getAsJsonObject());
        return result;
    }

    public JsonArray array(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    public JsonObject find(String listName, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list(listName)) {
            if (value.equals(str(o, key))) return o;
        }
        return null;
    }

    public JsonObject userById(String id) {
        return find("users", "_id", id);
    }

    public JsonObject userByName(String username) {
        return find("users", "username", username);
    }

    public JsonObject setting(String name) {
        return data.has(name) && data.get(name).isJsonObject() ? data.getAsJsonObject(name) : new JsonObject();
    }

    // ---- tokens

    /** A new token for the user; earlier tokens of the user stop working. */
    public String issueToken(JsonObject user) {
        String userId = id(user);
        tokens.values().removeIf(userId::equals);
        String token = newId() + newId();
        tokens.put(token, userId);
        return token;
    }

    public JsonObject userByToken(String token) {
        String userId = tokens.get(token);
        return userId == null ? null : userById(userId);
    }

    // ---- SMS codes

    public SmsCode issueSmsCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        SmsCode sms = new SmsCode(newId(), phone, code, type, System.currentTimeMillis());
        smsCodes.put(sms.id(), sms);
        lastSmsCodes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + " (" + type + "): " + code);
        return sms;
    }

    public String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    /**
     * Checks a code the user typed against the one sent under smsVerifyId; a phone, when given,
     * must be the one the code was sent to. A code that matched is used up.
     */
    public void checkSmsCode(String smsVerifyId, String code, String phone) throws ApiError {
        if (smsVerifyId == null || smsVerifyId.isEmpty()) {
            throw new ApiError("sms_verify_id_null", "sms_verify_id is required", "缺少短信验证码编号");
        }
        if (code == null || code.isEmpty()) {
            throw new ApiError("verify_code_null", "verify_code is required", "缺少验证码");
        }
        SmsCode sms = smsCodes.get(smsVerifyId);
        if (sms == null || !sms.code().equals(code) || (phone != null && !phone.equals(sms.phone()))) {
            throw new ApiError("sms_verify_code_wrong", "wrong verify code", "验证码错误");
        }
        if (System.currentTimeMillis() - sms.time() > SMS_VALID_MILLIS) {
            throw new ApiError("sms_verify_timeout", "verify code expired", "验证码已过期");
        }
        smsCodes.remove(smsVerifyId);
    }

    // ---- aggregates over the stored visit records

    /**
     * Sums a user's visit records: total_bonus, total_points, total_count (visits),
     * total_store_points (distinct stores) and city_count (distinct cities).
     */
    public JsonObject visitTotals(String userId) {
        double bonus = 0, points = 0;
        int count = 0;
        Set<String> stores = new HashSet<>();
        Set<String> cities = new HashSet<>();
        for (JsonObject v : list("visits")) {
            if (!userId.equals(str(v, "user_id"))) continue;
            bonus += num(v, "bonus");
            points += num(v, "points");
            count++;
            if (v.has("poi_id")) stores.add(str(v, "poi_id"));
            if (v.has("city_name")) cities.add(str(v, "city_name"));
        }
        JsonObject t = new JsonObject();
        t.addProperty("total_bonus", bonus);
        t.addProperty("total_points", points);
        t.addProperty("total_count", count);
        t.addProperty("total_store_points", stores.size());
        t.addProperty("city_count", cities.size());
        return t;
    }

    // ---- helpers

    public String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++idCounter * 7919 + random.nextInt(7919));
    }

    public static String id(JsonObject o) {
        return str(o, "_id");
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    public static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    public static boolean contains(JsonObject o, String key, String value) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) return false;
        for (JsonElement x : e.getAsJsonArray()) {
            if (x.getAsString().equals(value)) return true;
        }
        return false;
    }

    /** The user as the app receives it: without password. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    public static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    public static String now() {
        return iso(System.currentTimeMillis());
    }

    /** One page of a list: skip (negative counts as 0) then at most limit items (0 or less: all). */
    public static <T> List<T> page(List<T> items, int skip, int limit) {
        int from = Math.min(Math.max(skip, 0), items.size());
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        return new ArrayList<>(items.subList(from, to));
    }

    public static JsonArray toArray(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /** Great-circle distance in km between two [lng, lat] points. */
    public static double distanceKm(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
