// Stands in for the app's REST back end, which can't be had: one parsed request.
package com.galdelio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Method, path and parameters of a request. Query, form-encoded and JSON body fields are merged
 * into one parameter map (a JSON body's top-level primitives become strings); the JSON body is
 * also kept whole for its arrays. user is the signed-in user once the token was checked; state is
 * the server's data.
 */
public class Call {
    public final String method;
    public final String path;
    public final JsonObject body;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    public JsonObject user;
    public State state;

    public Call(String method, String path, String rawQuery, String contentType, String rawBody) {
        this.method = method;
        this.path = path;
        parseForm(rawQuery);
        JsonObject json = new JsonObject();
        if (contentType != null && contentType.contains("application/json") && !rawBody.isEmpty()) {
            JsonElement e = new JsonParser().parse(rawBody);
            if (e.isJsonObject()) {
                json = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> f : json.entrySet()) {
                    if (f.getValue().isJsonPrimitive()) {
                        add(f.getKey(), f.getValue().getAsString());
                    }
                }
            }
        } else if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
            parseForm(rawBody);
        }
        body = json;
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /** First value of a parameter, or null when it was not sent. */
    public String str(String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    /** All values of a repeated parameter, in the order sent (e.g. center_location=lng&center_location=lat). */
    public List<String> all(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    /** A parameter that must be present and non-empty, else param_null_error. */
    public String required(String name) throws ApiError {
        String v = str(name);
        if (v == null || v.isEmpty()) throw ApiError.paramNull(name);
        return v;
    }

    public int intParam(String name, int def) throws ApiError {
        String v = str(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw paramError(name);
        }
    }

    public double doubleParam(String name, double def) throws ApiError {
        String v = str(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw paramError(name);
        }
    }

    public static ApiError paramError(String name) {
        return new ApiError("data_param_error", name + " is malformed", "参数格式错误 " + name);
    }
}
