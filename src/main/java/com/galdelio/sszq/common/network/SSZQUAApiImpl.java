/*
 * Wraps the Retrofit service SSZQUAApi so that each call about user activities, surveys, order
 * tasks and smart questions becomes an RxJava chain subscribed on the I/O scheduler. Each chain
 * maps the server's JSON reply to one ErrorInfo. When the reply has an "err" object, that object
 * is parsed as the ErrorInfo; otherwise the type is set to "success" and any parsed payload goes
 * into its object field. Many chains also write the reply into the local LitePal database through
 * the DBHelper classes before the subscriber sees the result. Callers get the shared instance from
 * getSSZQUApiImpl, which must run before any call because it also fills the static service and
 * Gson fields.
 */
package com.galdelio.sszq.common.network;

import android.util.Log;

import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.Comment;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Formula;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.Paper;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.ScanCode;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.Task;
import com.galdelio.sszq.common.entities.TaskPoi;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.UAEvent;
import com.galdelio.sszq.common.localData.FormulaDBHelper;
import com.galdelio.sszq.common.localData.OrderContentDBHelper;
import com.galdelio.sszq.common.localData.SmartQuestionDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Keeps no per-instance state: the service and Gson live in the static fields below, so every
 * holder of the singleton shares one service and one Gson.
 */
public class SSZQUAApiImpl {
    /**
     * Assigned inside the locked block of getSSZQUApiImpl, before the instance itself, and
     * assigned again on the first call after resetInstance.
     */
    protected static SSZQUAApi sszqUAApi;
    /**
     * Gson taken from SSZQNetWork. It parses every reply and, in the submit methods, also turns
     * Question objects into request JSON.
     */
    protected static Gson gson;

    /**
     * Volatile, so the unlocked read in getSSZQUApiImpl sees a fully built instance along with the
     * static fields written before it.
     */
    private static volatile SSZQUAApiImpl sszqUAImplApi = null;

    /**
     * Double-checked locking. The unlocked null test skips the monitor once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from each building
     * a service.
     */
    public static SSZQUAApiImpl getSSZQUApiImpl() {
        if (sszqUAImplApi == null) {
            synchronized (SSZQUAApiImpl.class) {
                if (sszqUAImplApi == null) {
                    // Order matters: the service and Gson are assigned before the volatile write
                    // of the instance, so a thread that reads a non-null instance also sees both
                    // statics.
                    sszqUAApi = SSZQNetWork.getRetrofit().create(SSZQUAApi.class);
                    gson = SSZQNetWork.getGson();
                    sszqUAImplApi = new SSZQUAApiImpl();
                }
            }
        }
        return sszqUAImplApi;
    }

    /**
     * Package-private. Clears only the instance reference, so the next getSSZQUApiImpl rebuilds
     * the service and Gson from SSZQNetWork. Because those are static, instances obtained earlier
     * also use the rebuilt ones afterwards.
     */
    static void resetInstance() {
        sszqUAImplApi = null;
    }

    /**
     * Claims an activity by id and stores it locally. throttleFirst passes the first result and
     * drops any further item that arrives within one second of it.
     */
    public void grabUA(final String activity_id, Observer<ErrorInfo> subscriber) {
        // The access token is read here on the calling thread when the chain is built, not later
        // on the I/O thread; every method below follows the same pattern.
        sszqUAApi.grabUA(SSZQNetWork.getAccessToken(), activity_id)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    // An "err" member makes the whole reply an error: its object becomes the
                    // returned ErrorInfo and nothing is saved.
                    if (jsonObject.has("err")) {
                        Log.e("grabUA", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonObject obj = jsonObject.getAsJsonObject("activity");

                        Type type = new TypeToken<UserActivity>() {
                        }.getType();
                        UserActivity ua = gson.fromJson(obj.toString(), type);
                        // The save is keyed by the requested activity_id, while the read-back
                        // below uses the id taken from the reply.
                        UserActivityDBHelper.getInstance().saveOrUpdateUA(activity_id, ua);

                        errorInfo.setType("success");
                        // The payload is the simplified row read back from the database after the
                        // save, so the subscriber sees the local state rather than the raw reply.
                        errorInfo.object = UserActivityDBHelper.getInstance().getSimpleUserActivity(ua.getActivity_id());
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);
    }

    /**
     * Pages the user's own activities by skip, limit and filter tag. The "activities" array is
     * parsed to List<UserActivity> without touching the database. A reply lacking that array makes
     * the map throw, and RxJava delivers that to onError.
     */
    public void getMyUAs(int skip, int limit, String filterTag, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getMyUAs(SSZQNetWork.getAccessToken(), skip, limit, filterTag)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getMyUAs", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("activities");

                        Type itemType = new TypeToken<List<UserActivity>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray.toString(), itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Builds the request body from locally stored answers and may throw JSONException while
     * assembling it, before any request is made. The database reads here run on the calling
     * thread, because only the network chain is moved to the I/O scheduler.
     */
    public void submitUA(UserActivity userActivity, Observer<ErrorInfo> subscriber) throws JSONException {
        // getUAAnswer supplies the paper whose questions are sent; the userActivity argument still
        // supplies the id, the times and the location.
        UserActivity answerUA = UserActivityDBHelper.getInstance().getUAAnswer(userActivity);
        ArrayList<JSONObject> list = new ArrayList<>();
        for (Question q : answerUA.getPaper().getQuestions()) {
            try {
                //价签题提交时带上已扫描码的数量
                if ("price_table".equals(q.getType())) {
                    // Counts the ScanCode rows stored for this activity and question text. For
                    // example, three scanned codes give user_scan_code_count 3 in that question's
                    // JSON.
                    int count = DataSupport.where("activity_id = ? and question_string = ?",
                            answerUA.getActivity_id(), q.getQuestion_string()).count(ScanCode.class);
                    q.setUser_scan_code_count(count);
                }
                // If org.json cannot parse a question's Gson output, that question is logged and
                // left out of "questions" rather than failing the whole submit.
                list.add(new JSONObject(gson.toJson(q)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A zero end time is replaced with the application's server time on the passed object
        // only; this method does not save that change.
        if (userActivity.getEnd_answer_time() == 0) {
            userActivity.setEnd_answer_time(SSZQBaseApplication.serverTime);
        }
        // The millisecond difference is divided before the cast, and integer division truncates,
        // so a span of 90,500 ms gives 90.
        int answerDuration = (int) ((userActivity.getEnd_answer_time() - userActivity.getStart_answer_time()) / 1000);
        // Lower bound: equal times, or an end before the start, still send 1 rather than 0 or a
        // negative value.
        if (answerDuration <= 0) {
            answerDuration = 1;
        }

        JSONObject dataObj = new JSONObject();
        dataObj.put("access_token", SSZQNetWork.getAccessToken());
        dataObj.put("activity_id", userActivity.getActivity_id());
        JSONArray jsonArray = new JSONArray();
        for (JSONObject questionJson : list) {
            jsonArray.put(questionJson);
        }
        dataObj.put("questions", jsonArray);
        dataObj.put("answer_duration", answerDuration);
        dataObj.put("actual_start_answer_time", userActivity.getStart_answer_time());
        dataObj.put("actual_end_answer_time", userActivity.getEnd_answer_time());

        // answer_location is sent only when it holds exactly two entries, in list order;
        // createSmartTaskActivity fills such lists longitude first, then latitude.
        if (userActivity.getAnswer_location() != null && userActivity.getAnswer_location().size() == 2) {
            JSONArray location = new JSONArray();
            location.put(userActivity.getAnswer_location().get(0));
            location.put(userActivity.getAnswer_location().get(1));
            dataObj.put("answer_location", location);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dataObj.toString());

        // An "activity_has_submitted" error is handled like success and falls through to the local
        // update, which reads activity.update_time from the same reply. Any other error is
        // returned as parsed.
        sszqUAApi.submitUA(body)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("submitUA", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        if (!"activity_has_submitted".equals(errorInfo.getType())) return errorInfo;
                    }

                    // Only the com.galdelio.mengniu_dealer package marks the activity and its
                    // questions "passed"; every other package marks them "submit".
                    boolean isDealerApp = SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu_dealer");
                    String updateTime = jsonObject.get("activity").getAsJsonObject().get("update_time").getAsString();

                    // A fresh UserActivity carries just the new update time and status, and
                    // LitePal's update(id) writes those to the row with this activity's local id.
                    UserActivity update = new UserActivity();
                    update.setUpdate_time(updateTime);
                    update.setStatus(isDealerApp ? "passed" : "submit");
                    update.update(userActivity.getId());

                    // Same pattern for questions: each Question row whose paper_id equals the
                    // submitted paper's local id gets the new status.
                    Question question = new Question();
                    question.setStatus(isDealerApp ? "passed" : "submit");
                    question.updateAll("paper_id = ?", userActivity.getPaper().getId() + "");

                    errorInfo.setType("success");
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);
    }

    /**
     * Fetches one activity's detail and returns the parsed UserActivity without saving it.
     */
    public void getUADetail(final String activity_id, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getUADetail(SSZQNetWork.getAccessToken(), activity_id)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getUADetail", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonObject obj = jsonObject.getAsJsonObject("activity");

                        errorInfo.object = gson.fromJson(obj, UserActivity.class);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Gives up an activity. The error types "activity_is_recycled" and "activity_deleted" are
     * turned into success, so repeating the call on an activity the server reports as recycled or
     * deleted still reports success.
     */
    public void giveUpUA(final String activity_id, Observer<ErrorInfo> subscriber) {
        sszqUAApi.giveUpUA(SSZQNetWork.getAccessToken(), activity_id)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("giveUpUA", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        // Both error types collapse to "success", so the subscriber cannot tell
                        // them apart from a plain successful give-up.
                        if ("activity_is_recycled".equals(errorInfo.getType()) ||
                                "activity_deleted".equals(errorInfo.getType())) {
                            errorInfo.setType("success");
                        }
                    } else {
                        errorInfo.setType("success");
                    }

                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same reply handling as giveUpUA, sent through the service's deleteUpUA endpoint; the log tag
     * also reads deleteUpUA.
     */
    public void deleteUA(final String activity_id, Observer<ErrorInfo> subscriber) {
        sszqUAApi.deleteUpUA(SSZQNetWork.getAccessToken(), activity_id)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("deleteUpUA", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        if ("activity_is_recycled".equals(errorInfo.getType()) ||
                                "activity_deleted".equals(errorInfo.getType())) {
                            errorInfo.setType("success");
                        }
                    } else {
                        errorInfo.setType("success");
                    }

                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Returns the "activity_comments" array as List<Comment>; nothing is stored locally.
     */
    public void getComments(final String activity_id, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getComments(SSZQNetWork.getAccessToken(), activity_id)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getComments", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("activity_comments");

                        Type itemType = new TypeToken<List<Comment>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray.toString(), itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Posts a comment string. Only success or the server error comes back, with no payload.
     */
    public void setComment(final String activity_id, String comment, Observer<ErrorInfo> subscriber) {
        sszqUAApi.setComment(SSZQNetWork.getAccessToken(), activity_id, comment)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("setComment", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The platform goes out as the literal "android" and the version code as a decimal string, so
     * 57 becomes "57". Templates come back under "activity_templates" and are parsed as
     * UserActivity objects.
     */
    public void getSurveyUAs(String adCode, int skip, int limit, String selectType
            , int appVersionCode, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getSurveyUAs(SSZQNetWork.getAccessToken(), skip, limit, adCode, selectType, "android", appVersionCode + "")
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getSurveyUAs", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("activity_templates");

                        Type itemType = new TypeToken<List<UserActivity>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray, itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Parses "activity_template" into a UserActivity, the same entity used for real activities;
     * nothing is saved.
     */
    public void getUATemplateDetail(final String template_id, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getUATemplateDetail(SSZQNetWork.getAccessToken(), template_id)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getUATemplateDetail", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonObject obj = jsonObject.getAsJsonObject("activity_template");

                        errorInfo.object = gson.fromJson(obj, UserActivity.class);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Checks the outcome of a grab. The parsed activity is always returned as the payload, but it
     * is saved only when no local row already has its activity_id, so an existing local row is
     * left untouched.
     */
    public void grabbedResult(final String activity_id, Observer<ErrorInfo> subscriber) {
        sszqUAApi.grabbedResult(SSZQNetWork.getAccessToken(), activity_id)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("grabbedResult", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        errorInfo.setType("success");
                        JsonObject obj = jsonObject.getAsJsonObject("activity");
                        UserActivity ua = gson.fromJson(obj, UserActivity.class);
                        errorInfo.object = ua;
                        // Existence is tested on the id from the reply, while the save below is
                        // keyed by the requested activity_id.
                        if (!DataSupport.isExist(UserActivity.class, "activity_id = ?", ua.getActivity_id())) {
                            UserActivityDBHelper.getInstance().saveOrUpdateUA(activity_id, ua);
                        }
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Reports photo resource problems for an activity. Each errMap entry becomes a {"key","value"}
     * object in "photo_resource_errors", in HashMap iteration order; an empty map sends an empty
     * array.
     */
    public void photoResourceResult(final String activity_id, HashMap<String, String> errMap
            , Observer<ErrorInfo> subscriber) throws JSONException {
        JSONObject dataObj = new JSONObject();
        dataObj.put("access_token", SSZQNetWork.getAccessToken());
        dataObj.put("activity_id", activity_id);
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, String> entry : errMap.entrySet()) {
            JSONObject obj = new JSONObject();
            obj.put("key", entry.getKey());
            obj.put("value", entry.getValue());
            jsonArray.put(obj);
        }
        dataObj.put("photo_resource_errors", jsonArray);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dataObj.toString());
        sszqUAApi.photoResourceResult(body)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("photoResourceResult", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the training paper's answers. getTraining_paper must return a paper with a question
     * list, because both are read without a null check. On success no local rows are changed.
     */
    public void submitTrainingPaper(UserActivity userActivity, Observer<ErrorInfo> subscriber) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (Question q : userActivity.getTraining_paper().getQuestions()) {
            try {
                // As in submitUA, a question that org.json cannot reparse is logged and skipped.
                list.add(new JSONObject(gson.toJson(q)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Unlike submitUA, an unset end time is not filled in here, and the value goes out under
        // duration rather than answer_duration. The same one-second minimum applies, also to the
        // unset start time of a training session.
        int answerDuration = userActivity.getStart_answer_time() != 0 ? (int) ((userActivity.getEnd_answer_time() - userActivity.getStart_answer_time()) / 1000) : 0;
        if (answerDuration <= 0) {
            answerDuration = 1;
        }

        JSONObject dataObj = new JSONObject();
        dataObj.put("access_token", SSZQNetWork.getAccessToken());
        dataObj.put("activity_id", userActivity.getActivity_id());
        JSONArray jsonArray = new JSONArray();
        for (JSONObject questionJson : list) {
            jsonArray.put(questionJson);
        }
        dataObj.put("questions", jsonArray);
        dataObj.put("duration", answerDuration);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dataObj.toString());

        sszqUAApi.submitTrainingPaper(body)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("submitTrainingPaper", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        // Only "activity_training_paper_completed" counts as success here; every
                        // other error type is returned as parsed.
                        if (!"activity_training_paper_completed".equals(errorInfo.getType()))
                            return errorInfo;
                    }

                    errorInfo.setType("success");
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);
    }

    /**
     * Looks up SKUs by code and returns the "sku_list" array as List<PriceRow>, throttled to one
     * result per second like grabUA.
     */
    public void searchSKU(String skuCode, Observer<ErrorInfo> subscriber) {
        sszqUAApi.searchSKU(SSZQNetWork.getAccessToken(), skuCode)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("searchSKU", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("sku_list");

                        Type itemType = new TypeToken<List<PriceRow>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray.toString(), itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);
    }

    /**
     * Sends count for activity_id through updateSKUProcess. Unlike most calls, results are
     * observed on the I/O scheduler, so the subscriber runs off the main thread and must not touch
     * views directly.
     */
    public void updateSKUProcess(final String activity_id, final int count, Observer<ErrorInfo> subscriber) {
        sszqUAApi.updateSKUProcess(SSZQNetWork.getAccessToken(), activity_id, count)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("updateSKUProcess", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Pages order-task activities by skip and limit from the "activities" array; nothing is
     * stored.
     */
    public void getOrderTaskUAs(int skip, int limit, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getOrderTasks(SSZQNetWork.getAccessToken(), skip, limit)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getOrderTaskUAs", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("activities");

                        Type itemType = new TypeToken<List<UserActivity>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray, itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Unlike the plain detail calls, the parsed order task is saved through saveUserActivity
     * before it is returned.
     */
    public void getOrderTaskDetail(final String orderTaskId, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getOrderTaskDetail(SSZQNetWork.getAccessToken(), orderTaskId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getOrderTaskDetail", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonObject obj = jsonObject.getAsJsonObject("activity");

                        UserActivity ua = gson.fromJson(obj, UserActivity.class);
                        UserActivityDBHelper.getInstance().saveUserActivity(ua);
                        errorInfo.object = ua;
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Searches points of interest for an order task within a radius and search key. The service
     * call takes longitude before latitude, the reverse of this method's parameters, and skipCount
     * comes before both.
     */
    public void getOrderTaskPois(String taskType, final String orderTaskId, double latitude
            , double longitude, int skipCount, double radius, String searchKey, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getOrderTaskPois(SSZQNetWork.getAccessToken(), taskType, orderTaskId
                , skipCount, longitude, latitude, radius, searchKey)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getOrderTaskPois", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("task_pois");

                        Type itemType = new TypeToken<List<TaskPoi>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray, itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the caller's JSON object unchanged as the body; this method adds no access token. On
     * success the optional "private_poi_id" string becomes the payload, and the payload stays null
     * when the reply lacks that member.
     */
    public void claimTaskPoi(JSONObject jsonObject, Observer<ErrorInfo> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());

        sszqUAApi.claimTaskPoi(body)
                .map(jsonObject1 -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject1.has("err")) {
                        Log.e("claimTaskPoi", jsonObject1.toString());
                        JsonObject errObj = jsonObject1.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // JsonObject.get returns null for a missing member, which is why this
                        // check is needed before getAsString.
                        JsonElement jsonElement = jsonObject1.get("private_poi_id");
                        if (jsonElement != null) {
                            errorInfo.object = jsonElement.getAsString();
                        }
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Releases a claimed point of interest, identified by order task and private POI id; no
     * payload on success.
     */
    public void cancelClaim(String orderTaskId, String privatePoiId, Observer<ErrorInfo> subscriber) {
        sszqUAApi.cancelClaim(SSZQNetWork.getAccessToken(), orderTaskId, privatePoiId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("cancelClaim", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same paging and parsing as getOrderTaskUAs, through the getMyOrderTaskList endpoint.
     */
    public void getMyOrderTaskList(int skipCount, int limit, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getMyOrderTaskList(SSZQNetWork.getAccessToken(), skipCount, limit)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getMyOrderTaskList", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("activities");

                        Type itemType = new TypeToken<List<UserActivity>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray.toString(), itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Submits one order question for a claimed point of interest. answer_location must hold at
     * least two entries, because both are read without a check, and a failure there is not a
     * JSONException, so it reaches the caller. A JSONException is caught: the trace is printed, no
     * request is sent and the subscriber gets no callback.
     */
    public void placeOrder(Question question, String activity_id, String private_poi_id
            , long actual_start_answer_time, long actual_end_answer_time, List<Double> answer_location
            , Observer<ErrorInfo> subscriber) {
        try {
            // Here the cast applies to the millisecond difference before dividing, so 90,500 ms
            // becomes the int 90,500 and then 90.
            int answerDuration = (int) (actual_end_answer_time - actual_start_answer_time) / 1000;
            if (answerDuration <= 0) {
                answerDuration = 1;
            }

            JSONObject dataObj = new JSONObject();

            // The list and loop wrap the single question in a one-element "questions" array, the
            // same shape the other submit calls send.
            ArrayList<JSONObject> list = new ArrayList<>();
            // The Gson output is reparsed by org.json; a JSONException here lands in the outer
            // catch, so nothing is sent.
            list.add(new JSONObject(gson.toJson(question)));
            JSONArray jsonArray = new JSONArray();
            for (JSONObject questionJson : list) {
                jsonArray.put(questionJson);
            }

            dataObj.put("access_token", SSZQNetWork.getAccessToken());
            // The activity_id parameter is sent under the order_task_id key.
            dataObj.put("order_task_id", activity_id);
            dataObj.put("private_poi_id", private_poi_id);
            dataObj.put("questions", jsonArray);
            dataObj.put("answer_duration", answerDuration);
            dataObj.put("actual_start_answer_time", actual_start_answer_time);
            dataObj.put("actual_end_answer_time", actual_end_answer_time);
            JSONArray location = new JSONArray();
            location.put(answer_location.get(0));
            location.put(answer_location.get(1));
            dataObj.put("answer_location", location);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dataObj.toString());
            sszqUAApi.placeOrder(body)
                    .map(jsonObject -> {
                        ErrorInfo errorInfo = new ErrorInfo();
                        if (jsonObject.has("err")) {
                            Log.e("placeOrder", jsonObject.toString());
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        } else {
                            // Called on success only, with this activity_id and the question's
                            // order content; when the reply is an error the local order content is
                            // left as it is.
                            OrderContentDBHelper.getInstance().clearOrderContentTemplateWithOrderTask(activity_id, question.getOrder_content());
                            errorInfo.setType("success");
                        }
                        return (errorInfo);
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the formula and smart-question requests, so the subscriber receives two ErrorInfo
     * items, one per reply, in arrival order. An "err" reply becomes an error item without
     * stopping the other reply from being stored and reported as success, whereas an exception
     * thrown in either map ends the stream with onError.
     */
    public void getSmartQuestionsAndFormulas(final String taskId, final String activityId
            , final int taskPublishVersion, Observer<ErrorInfo> subscriber) {
        Observable<JsonObject> formulas = sszqUAApi.getSmartQuestionFormulas(SSZQNetWork.getAccessToken(), activityId);
        Observable<JsonObject> smartQuestions = sszqUAApi.getSmartQuestions(SSZQNetWork.getAccessToken(), activityId);
        Observable.merge(formulas, smartQuestions)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getSmartQuestionsAndFormulas", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // Each reply is recognised by its key, not by which request produced it. A
                        // success reply with neither key is still reported as success, with
                        // nothing saved.
                        if (jsonObject.has("smart_questions")) {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("smart_questions");

                            Type itemType = new TypeToken<List<SmartQuestion>>() {
                            }.getType();
                            List<SmartQuestion> list = gson.fromJson(jsonArray.toString(), itemType);
                            SmartQuestionDBHelper.getInstance().saveSmartQuestionsTemplate(taskId, taskPublishVersion, list);

                            // Runs on every smart-questions reply, right after the template for
                            // this task id and publish version has been saved.
                            SmartQuestionDBHelper.getInstance().createSmartQuestionUseTemplate(taskId, taskPublishVersion, activityId);
                        } else if (jsonObject.has("smart_question_formulas")) {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("smart_question_formulas");

                            Type itemType = new TypeToken<List<Formula>>() {
                            }.getType();
                            List<Formula> list = gson.fromJson(jsonArray.toString(), itemType);
                            // Formulas are saved by task id and publish version only; activityId
                            // is not part of their key.
                            FormulaDBHelper.getInstance().saveFormulas(taskId, taskPublishVersion, list);
                        }
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Submits a smart-question activity built entirely from local data. The activity and its smart
     * questions are read on the calling thread before the request, and the activity must exist
     * locally because its fields are read without a null check. A JSONException while building the
     * body is printed and nothing is sent.
     */
    public void submitSQUA(final String activity_id, Observer<ErrorInfo> subscriber) {
        final UserActivity userActivity = UserActivityDBHelper.getInstance().getSimpleUserActivity(activity_id);
        final List<SmartQuestion> smartQuestionList = SmartQuestionDBHelper.getInstance().getSmartQuestions(activity_id);

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("access_token", SSZQNetWork.getAccessToken());
            dataObj.put("activity_id", userActivity.getActivity_id());
            // The same one-second minimum as submitUA applies. An unset end time is not filled in
            // here, so a zero end time yields 1, as does a missing start time.
            int answerDuration = userActivity.getStart_answer_time() != 0 ? (int) ((userActivity.getEnd_answer_time() - userActivity.getStart_answer_time()) / 1000) : 0;
            if (answerDuration <= 0) {
                answerDuration = 1;
            }
            dataObj.put("answer_duration", answerDuration);
            dataObj.put("actual_start_answer_time", userActivity.getStart_answer_time());
            dataObj.put("actual_end_answer_time", userActivity.getEnd_answer_time());

            List<Double> answerLocationList = userActivity.getAnswer_location();
            if (answerLocationList != null && answerLocationList.size() == 2) {
                JSONArray location = new JSONArray();
                location.put(answerLocationList.get(0));
                location.put(answerLocationList.get(1));
                dataObj.put("answer_location", location);
            }

            JSONArray questionArray = new JSONArray();
            for (SmartQuestion sq : smartQuestionList) {
                //获取智能问题提交数据时，为确保子母题关系，应该将隐藏的子题的答案直接置为空
                //置为空时，需要将各个答案相关字段都置为空
                if (sq.isIs_hide_parent() || !sq.isNeed_show()) {
                    // is_hide_parent also forces need_show to false, so both kinds of hidden
                    // question leave this block in the same state. These edits change only the
                    // loaded objects; nothing here saves them.
                    if (sq.isIs_hide_parent()) sq.setNeed_show(false);

                    sq.setNumber_answer(null);
                    sq.setString_answer(null);
                    sq.setDate_answer(null);
                    sq.setDivide_answer(false);
                    // getTake_photo_objects must not return null here, because clear() is called
                    // on it directly.
                    sq.getTake_photo_objects().clear();

                    if (sq.getBranches().size() > 0) {
                        for (Branch branch : sq.getBranches()) {
                            branch.setSelected(false);
                        }
                    }
                }
                // Every loaded smart question is sent; the JSON is built after the clearing above,
                // so it reflects the cleared values.
                questionArray.put(sq.getSubmitJSON());
            }
            dataObj.put("smart_questions", questionArray);

            // Activity-level photos are this activity's UploadFile rows with no question_id. Only
            // file_key and time are loaded, sent as "key" and "time_stamp", and "activity_photos"
            // is left out entirely when there are none.
            List<UploadFile> list = DataSupport.select("file_key,time")
                    .where("activity_id = ? and question_id is null", activity_id).find(UploadFile.class);
            if (list.size() > 0) {
                JSONArray uploadFileArray = new JSONArray();
                for (UploadFile uploadFile : list) {
                    JSONObject fileObj = new JSONObject();
                    fileObj.put("key", uploadFile.getFile_key());
                    fileObj.put("time_stamp", uploadFile.getTime());
                    uploadFileArray.put(fileObj);
                }
                dataObj.put("activity_photos", uploadFileArray);
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dataObj.toString());
            // An "activity_has_submitted" error counts as success, so a resubmission still marks
            // the local rows submitted. The update time is read from the top level of the reply
            // and set only when the reply carries it.
            sszqUAApi.submitSQUA(body)
                    .map(jsonObject -> {
                        ErrorInfo errorInfo = new ErrorInfo();
                        boolean isSuccess = true;
                        if (jsonObject.has("err")) {
                            Log.e("submitUA", jsonObject.toString());
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                            // Any other error type leaves isSuccess false, so the parsed error is
                            // returned and local rows keep their status.
                            isSuccess = errorInfo.getType().equals("activity_has_submitted");
                        }

                        if (isSuccess) {
                            UserActivity update = new UserActivity();
                            if (jsonObject.has("update_time")) {
                                String updateTime = jsonObject.get("update_time").getAsString();
                                update.setUpdate_time(updateTime);
                            }
                            update.setStatus("submit");
                            // Activity rows are matched by both task and activity_id, while the
                            // smart-question update below matches activity_id alone.
                            update.updateAll("task = ? and activity_id = ?", userActivity.getTask(), userActivity.getActivity_id());

                            SmartQuestion question = new SmartQuestion();
                            question.setStatus("submit");
                            question.updateAll("activity_id = ?", activity_id + "");

                            errorInfo.setType("success");
                        }

                        return (errorInfo);
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "tasks" array as List<Task> for the given tag and page.
     */
    public void getProcessingTasks(int skip, int limit, String tag, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getProcessingTasks(SSZQNetWork.getAccessToken(), skip, limit, tag)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getProcessingTasks", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("tasks");

                        Type itemType = new TypeToken<List<Task>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray.toString(), itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same parsing as getUATemplateDetail, through getOnlineTaskTemplate keyed by taskId.
     */
    public void getOnlineTaskTemplate(final String taskId, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getOnlineTaskTemplate(SSZQNetWork.getAccessToken(), taskId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getOnlineTaskTemplate", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonObject obj = jsonObject.getAsJsonObject("activity_template");

                        errorInfo.object = gson.fromJson(obj, UserActivity.class);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The version code is fixed at -1 and sent as "-1". The whole reply object becomes the
     * payload, so the caller parses the result itself.
     */
    public void getOfflineUAs(String taskId, Double lng, Double lat, int skip
            , int limit, String selectType, double radius, String searchKey
            , Observer<ErrorInfo> subscriber) {
        int appVersionCode = -1;
        sszqUAApi.getOfflineUAs(SSZQNetWork.getAccessToken(), taskId, skip, limit
                , lng, lat, selectType, "android", appVersionCode + "", radius, searchKey)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getOfflineUAs", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        errorInfo.object = jsonObject;
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * isNew picks between two handlers that send the same getNewStorePaper request and differ only
     * in how the returned questions are stored.
     */
    public void getNewStorePaper(final boolean isNew, final String address, final String taskId
            , final String taskTitle, Observer<ErrorInfo> subscriber) {
        if (isNew) {
            getNewStorePaperByNew(address, taskId, taskTitle, subscriber);
        } else {
            getNewStorePaperByOld(address, taskId, taskTitle, subscriber);
        }
    }

    /**
     * Parses "new_store_paper" twice: its "smart_questions" array as the question list and the
     * whole object as a Paper. A local find-new-store activity is created, its id is put on the
     * paper and returned as the payload.
     */
    private void getNewStorePaperByOld(final String address, final String taskId
            , final String taskTitle, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getNewStorePaper(SSZQNetWork.getAccessToken(), taskId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getNewStorePaperByOld", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // A reply without "new_store_paper" or its "smart_questions" array makes
                        // the map throw and reach onError before any local activity is created.
                        JsonArray jsonArray = jsonObject.getAsJsonObject("new_store_paper").getAsJsonArray("smart_questions");

                        Type itemType = new TypeToken<List<SmartQuestion>>() {
                        }.getType();
                        List<SmartQuestion> list = gson.fromJson(jsonArray.toString(), itemType);
                        String activityId = UserActivityDBHelper.getInstance().createFindNewStoreUserActivity(false, taskId, taskTitle);

                        JsonObject jsonPaper = jsonObject.getAsJsonObject("new_store_paper");
                        Type paperType = new TypeToken<Paper>() {
                        }.getType();
                        Paper paper = gson.fromJson(jsonPaper.toString(), paperType);
                        paper.setActivity_id(activityId);

                        // Every package except com.galdelio.mengniu stores the questions
                        // directly. That package instead attaches the paper to the new activity
                        // and goes through a template keyed by the task plus "_newFind" and the
                        // publish version.
                        if (!SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu")) {
                            SmartQuestionDBHelper.getInstance().saveSmartQuestions(address, taskId, activityId, false, list);
                        } else {
                            // Attaches the parsed paper to the activity just created and saves it.
                            UserActivity ua = UserActivityDBHelper.getInstance().getSimpleUserActivity(activityId);
                            ua.setPaper(paper);
                            ua.save();

                            // If the paper's smart_question_count differs from the rows counted
                            // here, a copy from the "_newFind" template is tried first, and the
                            // template is saved from this reply only when that copy returns false.
                            // When the counts match, the template is saved and copied
                            // unconditionally. For example, a paper reporting 10 questions with 0
                            // stored goes down the first path.
                            int sqCount = DataSupport.where("task = ? and task_publish_version = ? and activity_id = ?"
                                    , ua.getTask(), ua.getTask_publish_version() + "", ua.getActivity_id())
                                    .count(SmartQuestion.class);
                            if (ua.getPaper() != null && ua.getPaper().getSmart_question_count() != sqCount) {
                                // The copy attempt keys by the stored activity's task, while the
                                // saves below key by taskId; both add the "_newFind" suffix, so
                                // task "t1" uses "t1_newFind".
                                boolean isUseTemplate = SmartQuestionDBHelper.getInstance().createSmartQuestionUseTemplate(ua.getTask() + "_newFind", ua.getTask_publish_version(), ua.getActivity_id());
                                if (!isUseTemplate) {
                                    SmartQuestionDBHelper.getInstance().saveSmartQuestionsTemplate(taskId + "_newFind", ua.getTask_publish_version(), list);
                                    SmartQuestionDBHelper.getInstance().createSmartQuestionUseTemplate(taskId + "_newFind", ua.getTask_publish_version(), activityId);
                                }
                            } else {
                                SmartQuestionDBHelper.getInstance().saveSmartQuestionsTemplate(taskId + "_newFind", ua.getTask_publish_version(), list);
                                SmartQuestionDBHelper.getInstance().createSmartQuestionUseTemplate(taskId + "_newFind", ua.getTask_publish_version(), activityId);
                            }
                        }

                        errorInfo.object = activityId;
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Stores the returned questions directly with saveSmartQuestions for the new local activity,
     * without attaching the Paper or using a template.
     */
    private void getNewStorePaperByNew(final String address, final String taskId
            , final String taskTitle, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getNewStorePaper(SSZQNetWork.getAccessToken(), taskId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getNewStorePaperByNew", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonObject("new_store_paper").getAsJsonArray("smart_questions");

                        Type itemType = new TypeToken<List<SmartQuestion>>() {
                        }.getType();
                        List<SmartQuestion> list = gson.fromJson(jsonArray.toString(), itemType);
                        String activityId = UserActivityDBHelper.getInstance().createFindNewStoreUserActivity(false, taskId, taskTitle);
                        SmartQuestionDBHelper.getInstance().saveSmartQuestions(address, taskId, activityId, false, list);

                        errorInfo.object = activityId;
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Uploads scanned codes grouped by question text: codes A and B for q1 plus C for q2 give two
     * {"question_string","scan_codes"} entries. codeList must not be empty, and only the first
     * code's activity_id is sent, so every code is reported under that activity.
     */
    public void batchImportQuestionScanCodes(List<ScanCode> codeList, Observer<ErrorInfo> subscriber) {
        try {
            // The HashMap keeps each question's codes in list order but sends the questions in no
            // fixed order; a null question_string forms its own group under the null key.
            HashMap<String, List<ScanCode>> map = new HashMap<>();
            for (ScanCode code : codeList) {
                if (map.containsKey(code.getQuestion_string())) {
                    map.get(code.getQuestion_string()).add(code);
                } else {
                    List<ScanCode> scanCodeList = new ArrayList<>();
                    scanCodeList.add(code);
                    map.put(code.getQuestion_string(), scanCodeList);
                }
            }

            JSONObject dataObj = new JSONObject();
            dataObj.put("access_token", SSZQNetWork.getAccessToken());

            final String activity_id = codeList.get(0).getActivity_id();
            dataObj.put("activity_id", activity_id);
            JSONArray questionInfoArray = new JSONArray();
            for (Map.Entry<String, List<ScanCode>> entry : map.entrySet()) {
                JSONObject obj = new JSONObject();
                obj.put("question_string", entry.getKey());

                JSONArray codeArray = new JSONArray();
                for (ScanCode code : entry.getValue()) {
                    codeArray.put(code.getCode());
                }

                obj.put("scan_codes", codeArray);
                questionInfoArray.put(obj);
            }
            dataObj.put("question_infos", questionInfoArray);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dataObj.toString());
            // Observed on the I/O scheduler like updateSKUProcess, so the subscriber runs off the
            // main thread.
            sszqUAApi.batchImportQuestionScanCodes(body)
                    .map(jsonObject -> {
                        ErrorInfo errorInfo = new ErrorInfo();
                        if (jsonObject.has("err")) {
                            Log.e("batchImportQuestionScanCodes", jsonObject.toString());
                            JsonObject errObj = jsonObject.getAsJsonObject("err");
                            errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        } else {
                            // On success every Question row of this activity is flagged
                            // uploaded_scan_code, including questions with no codes in this batch.
                            Question updateQ = new Question();
                            updateQ.setUploaded_scan_code(true);
                            updateQ.updateAll("activity_id = ?", activity_id);
                            errorInfo.setType("success");
                        }
                        return (errorInfo);
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(subscriber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the activity's smart questions parsed but not saved, unlike
     * getSmartQuestionsAndFormulas, which stores them; throttled to one result per second.
     */
    public void getSmartQuestions(final String activityId, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getSmartQuestions(SSZQNetWork.getAccessToken(), activityId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getSmartQuestions", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("smart_questions");

                        Type itemType = new TypeToken<List<SmartQuestion>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray.toString(), itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);
    }

    /**
     * Sends a review status and comment for an activity; no local rows change.
     */
    public void evaluateSmartQuestionUA(String activityId, String status, String comment
            , Observer<ErrorInfo> subscriber) {
        sszqUAApi.evaluateSmartQuestionUA(SSZQNetWork.getAccessToken(), activityId, status, comment)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("evaluateSmartQuestionUA", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Returns the "photos" array as a List<String>.
     */
    public void getUAAllPhotos(String activityId, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getUAAllPhotos(SSZQNetWork.getAccessToken(), activityId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getUAAllPhotos", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("photos");

                        Type itemType = new TypeToken<List<String>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray.toString(), itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Creates an activity for a task point of interest. A given location is stored as [lng, lat],
     * the order in which submitUA and submitSQUA later send answer_location. The activity is saved
     * or merged under the id from the reply, and only that id is returned.
     */
    public void createSmartTaskActivity(final LocationInfo locationInfo, String taskId
            , String taskPoiId, Observer<ErrorInfo> subscriber) {
        sszqUAApi.createSmartTaskActivity(SSZQNetWork.getAccessToken(), taskId, taskPoiId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("createSmartTaskActivity", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonObject obj = jsonObject.getAsJsonObject("activity");

                        Type type = new TypeToken<UserActivity>() {
                        }.getType();
                        UserActivity ua = gson.fromJson(obj.toString(), type);
                        // Without a locationInfo, the parsed activity keeps whatever
                        // answer_location the reply contained.
                        if (locationInfo != null) {
                            List<Double> location = new ArrayList<>();
                            location.add(locationInfo.lng);
                            location.add(locationInfo.lat);
                            ua.setAnswer_location(location);
                        }
                        UserActivityDBHelper.getInstance().saveOrUpdateUA(ua.getActivity_id(), ua);

                        errorInfo.object = ua.getActivity_id();
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Takes no subscriber: the inline Observer ignores every callback, so results and errors go
     * nowhere. When updateOrSavePhotoFileStatusByUAIds returns true, a UAEvent of type
     * "haveUAsFilesNeedUpload" is posted to the default EventBus from inside map, on the I/O
     * thread.
     */
    public void getRecentlySubmittedUAIds() {
        sszqUAApi.getRecentlySubmittedUAIds(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getRecentlySubmittedUAIds", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("activity_ids");

                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> idList = gson.fromJson(jsonArray.toString(), type);
                        boolean haveUAsFiles = UserActivityDBHelper.getInstance().updateOrSavePhotoFileStatusByUAIds(idList);
                        if (haveUAsFiles) {
                            UAEvent event = new UAEvent();
                            event.setType("haveUAsFilesNeedUpload");
                            EventBus.getDefault().post(event);
                        }
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ErrorInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ErrorInfo errorInfo) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns the server's status string as the payload. Only the status "submit" is mirrored
     * locally, onto both the activity rows and its smart questions, with update_time copied when
     * the reply has it.
     */
    public void getActivityStatus(String activityId, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getActivityStatus(SSZQNetWork.getAccessToken(), activityId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getActivityStatus", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        // A success reply without "status" makes get return null and the map
                        // throw, so the subscriber gets onError.
                        String status = jsonObject.get("status").getAsString();
                        errorInfo.setType("success");
                        errorInfo.object = status;

                        // Any other status is returned without changing local rows.
                        if ("submit".equals(status)) {
                            UserActivity update = new UserActivity();
                            if (jsonObject.has("update_time")) {
                                String updateTime = jsonObject.get("update_time").getAsString();
                                update.setUpdate_time(updateTime);
                            }
                            update.setStatus("submit");
                            update.updateAll("activity_id = ?", activityId);

                            SmartQuestion question = new SmartQuestion();
                            question.setStatus("submit");
                            question.updateAll("activity_id = ?", activityId);
                        }
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * locationInfo must not be null, because its fields are read while building the request. The
     * returned survey activity is saved with saveUserActivity and also passed back as the payload.
     */
    public void grabOnlineSurvey(final LocationInfo locationInfo, final String tagId
            , Observer<ErrorInfo> subscriber) {
        sszqUAApi.getOnlineSurvey(SSZQNetWork.getAccessToken(), tagId, locationInfo.adCode
                , locationInfo.lng, locationInfo.lat, locationInfo.first_region
                , locationInfo.second_region, locationInfo.street)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getOnlineSurvey", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        errorInfo.setType("success");
                        JsonObject obj = jsonObject.getAsJsonObject("activity");
                        UserActivity ua = gson.fromJson(obj, UserActivity.class);
                        errorInfo.object = ua;
                        UserActivityDBHelper.getInstance().saveUserActivity(ua);
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Pages online survey templates from "activity_templates" through the paged overload of the
     * service's getOnlineSurvey.
     */
    public void getOnlineSurvey(int skip, int limit, Observer<ErrorInfo> subscriber) {
        sszqUAApi.getOnlineSurvey(SSZQNetWork.getAccessToken(), skip, limit)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("getOnlineSurvey", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("activity_templates");

                        Type itemType = new TypeToken<List<UserActivity>>() {
                        }.getType();
                        errorInfo.object = gson.fromJson(jsonArray, itemType);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The caller builds the whole body. As in submitSQUA, an "activity_has_submitted" error counts
     * as success, but no local rows are updated here.
     */
    public void uploadBlockSmartQuestion(RequestBody body, Observer<ErrorInfo> subscriber) {
        sszqUAApi.uploadBlockSmartQuestions(body)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    boolean isSuccess = true;
                    if (jsonObject.has("err")) {
                        Log.e("submitUA", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        isSuccess = errorInfo.getType().equals("activity_has_submitted");
                    }

                    if (isSuccess) {
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * After the server accepts the redo, local rows matching both task and activity go back to
     * "answering"; smart question rows are not changed.
     */
    public void redoSQActivity(final String taskId, final String activityId
            , Observer<ErrorInfo> subscriber) {
        sszqUAApi.redoSQActivity(SSZQNetWork.getAccessToken(), activityId)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (jsonObject.has("err")) {
                        Log.e("redoSQActivity", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    } else {
                        UserActivity update = new UserActivity();
                        update.setStatus("answering");
                        update.updateAll("task = ? and activity_id = ?", taskId, activityId);
                        errorInfo.setType("success");
                    }
                    return (errorInfo);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
