// Stands in for the app's REST back end, which can't be had: accounts and the user's own data.
package com.galdelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * SMS codes, sign-in (password or code), sign-up, forgotten and changed passwords, phone binding,
 * device and profile updates, jobs, invitations, invited users and rewards.
 */
public class AccountApi {

    public void register(BackendServer s) {
        s.route("POST", "v3/sms/verify_code", false, this::smsCode);
        s.route("POST", "v3/user/sign_in", false, this::signIn);
        s.route("POST", "v3/user/sign_up", false, this::signUp);
        s.route("POST", "v3/user/forget_password", false, this::forgetPassword);
        s.route("POST", "mengniu/v2/user/password/update", true, this::changePassword);
        s.route("POST", "v2/sms/verify_code", true, this::phoneCode);
        s.route("POST", "v2/sms/valid_verify_code", true, this::validCode);
        s.route("POST", "v2/user/bind_phone", true, this::bindPhone);
        s.route("POST", "user/device_registration", true, this::registration);
        s.route("POST", "v2/user/mobile_device_info", true, this::deviceInfo);
        s.route("POST", "v2/user/update_base_info", true, this::baseInfo);
        s.route("POST", "v2/user/update_head_photo", true, this::headPhoto);
        s.route("GET", "v2/user/default_jobs", true, this::defaultJobs);
        s.route("POST", "v2/user/invitation_code", true, this::invitationCode);
        s.route("GET", "v2/user/slaves", true, this::slaves);
        s.route("GET", "v2/user/activity/rewards", true, this::rewards);
    }

    private static ApiError accountNotExist() {
        return new ApiError("account_not_exist", "account does not exist", "账号不存在");
    }

    /** Sends a code for sign-up (the account must be new) or for any other request type (it must exist). */
    private JsonObject smsCode(Call c) throws ApiError {
        String phone = c.required("username");
        String type = c.required("request_type");
        boolean exists = c.state.userByName(phone) != null;
        if ("sign_up".equals(type) && exists) {
            throw new ApiError("account_existed", "account already exists", "账号已存在");
        }
        if (!"sign_up".equals(type) && !exists) throw accountNotExist();
        return idReply(c.state.issueSmsCode(phone, type));
    }

    private static JsonObject idReply(State.SmsCode sms) {
        JsonObject o = new JsonObject();
        o.addProperty("sms_verify_id", sms.id());
        return o;
    }

    private JsonObject signIn(Call c) throws ApiError {
        String phone = c.required("username");
        String type = c.required("sign_in_type");
        JsonObject user = c.state.userByName(phone);
        if ("password".equals(type)) {
            if (user == null) throw accountNotExist();
            if (!c.required("password").equals(State.str(user, "password"))) {
                throw new ApiError("invalid_password", "wrong password", "密码错误");
            }
        } else if ("sms_valid".equals(type)) {
            if (user == null) throw accountNotExist();
            c.state.checkSmsCode(c.str("sms_verify_id"), c.str("verify_code"), phone);
        } else {
            throw new ApiError("sign_in_type_invalid", "unknown sign_in_type " + type, "登录方式无效");
        }
        keepDevice(c, user);
        return signedIn(c, user);
    }

    private static void keepDevice(Call c, JsonObject user) {
        if (c.str("device_id") != null) user.addProperty("device_id", c.str("device_id"));
        if (c.str("device_name") != null) user.addProperty("device_name", c.str("device_name"));
    }

    private static JsonObject signedIn(Call c, JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("user", State.publicUser(user));
        o.addProperty("access_token", c.state.issueToken(user));
        return o;
    }

    private JsonObject signUp(Call c) throws ApiError {
        String phone = c.required("username");
        String password = c.required("password");
        if (c.state.userByName(phone) != null) {
            throw new ApiError("account_existed", "account already exists", "账号已存在");
        }
        String invitation = c.str("invitation_code");
        JsonObject inviter = null;
        if (invitation != null && !invitation.isEmpty()) {
            inviter = c.state.find("users", "my_invitation_code", invitation);
            if (inviter == null) throw invitationNotExist();
        }
        c.state.checkSmsCode(c.str("sms_verify_id"), c.str("verify_code"), phone);

        JsonObject user = new JsonObject();
        user.addProperty("_id", c.state.newId());
        user.addProperty("username", phone);
        user.addProperty("mobile_phone", phone);
        user.addProperty("password", password);
        user.addProperty("nickname", "");
        user.addProperty("role", "user");
        JsonArray roles = new JsonArray();
        roles.add("user");
        user.add("roles", roles);
        user.addProperty("not_freshman", false);
        user.addProperty("my_invitation_code", newInvitationCode(c.state));
        if (inviter != null) {
            user.addProperty("parent_invitation_code", invitation);
            user.addProperty("invitation_time", State.now());
        }
        user.addProperty("create_time", State.now());
        keepDevice(c, user);
        c.state.array("users").add(user);
        return signedIn(c, user);
    }

    private static String newInvitationCode(State state) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
            if (state.find("users", "my_invitation_code", sb.toString()) == null) return sb.toString();
        }
    }

    private JsonObject forgetPassword(Call c) throws ApiError {
        String phone = c.required("username");
        String password = c.required("new_password");
        JsonObject user = c.state.userByName(phone);
        if (user == null) throw accountNotExist();
        c.state.checkSmsCode(c.str("sms_verify_id"), c.str("verify_code"), phone);
        user.addProperty("password", password);
        return new JsonObject();
    }

    private JsonObject changePassword(Call c) throws ApiError {
        String oldPassword = c.required("old_password");
        String newPassword = c.required("new_password");
        if (!oldPassword.equals(State.str(c.user, "password"))) {
            throw new ApiError("invalid_password", "wrong password", "密码错误");
        }
        c.user.addProperty("password", newPassword);
        return new JsonObject();
    }

    /** A code to a phone the signed-in user wants to bind. */
    private JsonObject phoneCode(Call c) throws ApiError {
        return idReply(c.state.issueSmsCode(c.required("phone"), "bind_phone"));
    }

    private JsonObject validCode(Call c) throws ApiError {
        c.state.checkSmsCode(c.str("sms_verify_id"), c.str("code"), null);
        return new JsonObject();
    }

    private JsonObject bindPhone(Call c) throws ApiError {
        c.user.addProperty("mobile_phone", c.required("phone"));
        return new JsonObject();
    }

    private JsonObject registration(Call c) throws ApiError {
        c.user.addProperty("device_registration_id", c.required("registration_id"));
        if (c.str("device_name") != null) c.user.addProperty("device_name", c.str("device_name"));
        return new JsonObject();
    }

    private JsonObject deviceInfo(Call c) {
        for (String key : new String[]{"mobile_soft_release", "mobile_manufacturer", "mobile_model"}) {
            if (c.str(key) != null) c.user.addProperty(key, c.str(key));
        }
        return new JsonObject();
    }

    /** job_keys (stored with their Chinese names joined as job), sex and age; each only when sent. */
    private JsonObject baseInfo(Call c) throws ApiError {
        if (c.body.has("job_keys")) {
            JsonArray keys = c.body.getAsJsonArray("job_keys");
            List<String> names = new ArrayList<>();
            for (JsonElement k : keys) {
                JsonObject job = c.state.find("default_jobs", "key", k.getAsString());
                if (job == null) throw Call.paramError("job_keys");
                names.add(State.str(job, "zh_CN"));
            }
            c.user.add("job_keys", keys.deepCopy());
            c.user.addProperty("job", String.join(",", names));
        }
        String sex = c.str("sex");
        if (sex != null) {
            if (!sex.equals("male") && !sex.equals("female")) throw Call.paramError("sex");
            c.user.addProperty("sex", sex);
        }
        if (c.str("age") != null) c.user.addProperty("age", c.intParam("age", 0));
        return new JsonObject();
    }

    private JsonObject headPhoto(Call c) throws ApiError {
        c.user.addProperty("head_photo", c.required("head_photo_url"));
        JsonObject o = new JsonObject();
        o.add("user", State.publicUser(c.user));
        return o;
    }

    /** The job list in the asked language ("zh_CN", otherwise English). */
    private JsonObject defaultJobs(Call c) {
        String lang = "zh_CN".equals(c.str("language_code")) ? "zh_CN" : "en";
        JsonArray jobs = new JsonArray();
        for (JsonObject j : c.state.list("default_jobs")) {
            JsonObject o = new JsonObject();
            o.addProperty("key", State.str(j, "key"));
            o.addProperty("value", State.str(j, lang));
            jobs.add(o);
        }
        return AppApi.reply("jobs", jobs);
    }

    private static ApiError invitationNotExist() {
        return new ApiError("invitation_code_not_exist", "invitation code not found", "邀请码不存在");
    }

    /** Sets who invited the user, once; nobody may invite themselves or the one who invited them. */
    private JsonObject invitationCode(Call c) throws ApiError {
        String code = c.required("invitation_code");
        if (c.user.has("parent_invitation_code")) {
            throw new ApiError("invitation_code_exist", "an invitation code is already set", "已填写过邀请码");
        }
        String mine = State.str(c.user, "my_invitation_code");
        if (code.equals(mine)) {
            throw new ApiError("invalid_invitation_code", "own invitation code", "邀请码无效");
        }
        JsonObject inviter = c.state.find("users", "my_invitation_code", code);
        if (inviter == null) throw invitationNotExist();
        if (mine != null && mine.equals(State.str(inviter, "parent_invitation_code"))) {
            throw new ApiError("not_invite_each_other", "users may not invite each other", "不能互相邀请");
        }
        c.user.addProperty("parent_invitation_code", code);
        c.user.addProperty("invitation_time", State.now());
        return new JsonObject();
    }

    /** The users this user invited, newest first, each with the bonus they earned. */
    private JsonObject slaves(Call c) {
        String mine = State.str(c.user, "my_invitation_code");
        List<JsonObject> slaves = new ArrayList<>();
        for (JsonObject u : c.state.list("users")) {
            if (mine == null || !mine.equals(State.str(u, "parent_invitation_code"))) continue;
            JsonObject s = new JsonObject();
            s.addProperty("_id", State.id(u));
            s.addProperty("nickname", State.str(u, "nickname"));
            s.addProperty("username", State.str(u, "username"));
            s.addProperty("head_photo", State.str(u, "head_photo"));
            s.addProperty("invitation_time", State.str(u, "invitation_time"));
            s.addProperty("total_bonus", State.num(c.state.visitTotals(State.id(u)), "total_bonus"));
            slaves.add(s);
        }
        slaves.sort(Comparator.comparing((JsonObject s) -> String.valueOf(State.str(s, "invitation_time"))).reversed());
        JsonObject o = AppApi.reply("slaves", State.toArray(slaves));
        o.addProperty("current_time", State.now());
        return o;
    }

    private JsonObject rewards(Call c) {
        JsonObject totals = c.state.visitTotals(State.id(c.user));
        JsonObject info = new JsonObject();
        info.add("total_bonus", totals.get("total_bonus"));
        info.add("total_points", totals.get("total_points"));
        return AppApi.reply("reward_info", info);
    }
}
