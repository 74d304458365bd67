// Stands in for the app's REST back end, which can't be had: an error reply.
package com.galdelio.backend;

import com.google.gson.JsonObject;

/**
 * A failed call. It is answered with HTTP 200 and {"err":{"type","message","zh_message"}}, the
 * shape the *ApiImpl classes parse.
 */
public class ApiError extends Exception {
    public final String type;
    public final String zhMessage;

    public ApiError(String type, String message, String zhMessage) {
        super(message);
        this.type = type;
        this.zhMessage = zhMessage;
    }

    public JsonObject toJson() {
        JsonObject err = new JsonObject();
        err.addProperty("type", type);
        err.addProperty("message", getMessage());
        err.addProperty("zh_message", zhMessage);
        JsonObject reply = new JsonObject();
        reply.add("err", err);
        return reply;
    }

    // Errors several areas raise
    public static ApiError paramNull(String name) {
        return new ApiError("param_null_error", name + " is required", "缺少参数 " + name);
    }

    public static ApiError undefinedToken() {
        return new ApiError("undefined_access_token", "access_token is missing", "缺少访问令牌");
    }

    public static ApiError invalidToken() {
        return new ApiError("invalid_access_token", "access_token is invalid or expired", "访问令牌无效");
    }

    public static ApiError dataIsNull(String what) {
        return new ApiError("data_is_null", what + " not found", "数据不存在");
    }
}
