// Stands in for the app's REST back end, which can't be had: the QR codes a user scans to enter.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * "qrcodes" in data.json: {_id, type (input_answer: an entry to answer), title}. Scanning one
 * records the user among its entered_users.
 */
public class QrCodeApi {

    public void register(BackendServer s) {
        s.route("POST", "v2/user/scan_qrcode", true, this::scan);
    }

    private JsonObject scan(Call c) throws ApiError {
        String id = c.required("qrcode_id");
        JsonObject code = c.state.find("qrcodes", "_id", id);
        if (code == null) throw new ApiError("qrcode_not_exist", "no QR code " + id, "二维码不存在");
        if (!code.has("entered_users")) code.add("entered_users", new JsonArray());
        JsonPrimitive user = new JsonPrimitive(State.id(c.user));
        if (!code.getAsJsonArray("entered_users").contains(user)) code.getAsJsonArray("entered_users").add(user);
        return new JsonObject();
    }
}
