/*
 * Wraps the user-related endpoints of a Retrofit service in RxJava pipelines that turn each raw
 * Gson JsonObject reply into an ErrorInfo result. A lazily created singleton also fills the static
 * userApi proxy and gson instance that every method shares, so getSSZQUserApiImpl must run before
 * any call. Each method issues one request, usually with the access token from SSZQNetWork, and
 * maps the reply on an io thread: a reply holding an "err" key becomes an ErrorInfo deserialized
 * from that object, and any other reply becomes a new ErrorInfo with type "success" plus an
 * optional payload. Results reach the caller's Observer, mostly on the Android main thread.
 * bindPhone, signup and getAreaTree also write local user, token or cache state before delivering.
 */
package com.galdelio.sszq.common.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.ADInfo;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Message;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserJob;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry no fields of their own: everything a method needs sits in the static fields
 * below, so the single instance only gates access to them.
 */
public class SSZQUserApiImpl {
    /**
     * Retrofit proxy for the endpoint interface, assigned only inside getSSZQUserApiImpl; calls
     * made through a subclass or package code before that first call would see null.
     */
    protected static SSZQUserApi userApi;
    /**
     * Shared Gson used to turn "err" objects and payload arrays into entity classes; taken from
     * SSZQNetWork when the singleton is built.
     */
    protected static Gson gson;
    /**
     * volatile is needed for the double-checked locking below: without it another thread could see
     * a non-null reference before the constructor and the static assignments are visible.
     */
    private static volatile SSZQUserApiImpl sszqUserApiImpl;

    /**
     * Returns the one shared instance and creates it on first use. The outer check avoids locking
     * on every call once the instance exists; the inner check stops two threads that both passed
     * the outer check from building it twice.
     */
    public static SSZQUserApiImpl getSSZQUserApiImpl() {
        if(sszqUserApiImpl == null){
            synchronized (SSZQUserApiImpl.class){
                if(sszqUserApiImpl == null){
                    // userApi and gson are set before the volatile write of the instance, so any
                    // thread that reads a non-null instance also sees these two fields filled.
                    userApi = SSZQNetWork.getRetrofit().create(SSZQUserApi.class);
                    gson = SSZQNetWork.getGson();
                    sszqUserApiImpl = new SSZQUserApiImpl();
                }
            }
        }
        return sszqUserApiImpl;
    }

    /**
     * Package-private; it clears only the instance reference, and userApi and gson keep their old
     * values until the next getSSZQUserApiImpl call rebuilds all three from SSZQNetWork.
     */
    static void resetInstance() {
        sszqUserApiImpl = null;
    }

    /**
     * Fire-and-forget: the pipeline builds an ErrorInfo, but the observer below has empty
     * callbacks, so neither a success nor an error reaches any caller.
     */
    public void updateRegistrationId(String registrationId, String deviceName){
        userApi.updateRegistrationId(SSZQNetWork.getAccessToken(), registrationId, deviceName)
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    // The "err" key decides the outcome regardless of the HTTP status, so a reply
                    // that carries "err" but also other fields is still treated as a failure.
                    if(jsonObject.has("err")) {
                        Log.e("updateRegistrationId", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        // The new ErrorInfo built above is replaced wholesale by the one Gson
                        // builds from the "err" object; the raw ErrorInfo.class makes this an
                        // unchecked assignment into the typed variable.
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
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
     * isMainThread picks the delivery thread: true hands the result to the Android main thread,
     * false keeps it on an io thread, which suits callers that go on with blocking work before
     * touching the UI.
     */
    public void getImageToken(boolean isMainThread, Observer<ErrorInfo> subscriber){
        userApi.getImageToken(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<String> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getImageToken", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class) ;
                    }else {
                        // "token" is required on success: if absent, get returns null and
                        // getAsString throws, and RxJava routes that exception to the subscriber's
                        // onError instead of onNext.
                        String token = jsonObject.get("token").getAsString();
                        errorInfo.setType("success");
                        errorInfo.object = token;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(isMainThread ? AndroidSchedulers.mainThread() : Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * skipCount and limit are passed to the endpoint unchanged for paging; for example skipCount
     * 20 and limit 20 asks for the items after the first twenty.
     */
    public void getMessageList(int skipCount, int limit, Observer<ErrorInfo> subscriber){
        userApi.getMessageList(SSZQNetWork.getAccessToken(), skipCount, limit)
                .map(jsonObject -> {
                    ErrorInfo<List<Message>> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getMessageList", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class) ;
                    }else {
                        // A success reply without "messages" leaves jsonArray null, so the
                        // toString call below throws and the subscriber gets onError.
                        JsonArray jsonArray = jsonObject.getAsJsonArray("messages");
                        // The anonymous TypeToken subclass captures the full generic type, so Gson
                        // builds a List of Message objects rather than a list of generic maps.
                        Type type=new TypeToken<List<Message>>(){}.getType();
                        // The array is written back to text and parsed again with the captured
                        // type; getDefaultJobs and getGroupADs follow the same route, while
                        // getAreaTree parses the JsonArray directly.
                        errorInfo.object = gson.fromJson(jsonArray.toString(), type);
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);
    }

    public void getUnreadMessageCount(Observer<ErrorInfo> subscriber){
        userApi.getUnreadMessageCount(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<Integer> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getUnreadMessageCount", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class) ;
                    }else {
                        // count stays 0 when the reply has no "count" key, so a missing field
                        // reads as "no unread messages" rather than an error.
                        int count = 0;
                        if(jsonObject.has("count")){
                            // Reading the value as a string and then parsing it accepts both a
                            // JSON number 5 and a JSON string "5"; non-numeric text throws
                            // NumberFormatException inside map and reaches onError.
                            count = Integer.valueOf(jsonObject.get("count").getAsString());
                        }
                        errorInfo.object = count;
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Like updateRegistrationId, the outcome is discarded, and the result is also observed on an
     * io thread, so nothing here touches the main thread.
     */
    public void setReaded(String msgId){
        userApi.setReaded(SSZQNetWork.getAccessToken(), msgId)
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("setReaded", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class) ;
                    }else {
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<ErrorInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ErrorInfo errorinfo) {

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
     * Success is set even when "reward_info" is missing; in that case object stays null, so
     * subscribers must check object as well as the type.
     */
    public void getMyRewardInfo(Observer<ErrorInfo> subscriber){
        userApi.getMyRewardInfo(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<JsonObject> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getMyRewardInfo", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class) ;
                    }else {
                        errorInfo.setType("success");
                        // getAsJsonObject would return null for a missing key anyway; the has
                        // check keeps that case explicit.
                        if (jsonObject.has("reward_info")){
                            errorInfo.object = jsonObject.getAsJsonObject("reward_info");
                        }
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The whole reply object becomes the payload, so subscribers read the ranking fields from it
     * themselves.
     */
    public void getRankings(Observer<ErrorInfo> subscriber){
        userApi.getRankings(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<JsonObject> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getRankings", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class) ;
                    }else {
                        // On success object holds the whole reply, so any field the server sends
                        // is available, not only a chosen one.
                        errorInfo.object = jsonObject;
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * appEdition is forwarded with the access token; as in getRankings, the whole reply object is
     * the payload.
     */
    public void getAppInfo(String appEdition, Observer<ErrorInfo> subscriber){
        userApi.getAppInfo(SSZQNetWork.getAccessToken(), appEdition)
                .map(jsonObject -> {
                    ErrorInfo<JsonObject> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getAppInfo", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class) ;
                    }else {
                        errorInfo.object = jsonObject;
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same shape as getImageToken, with mediaKey forwarded to the endpoint; isMainThread again
     * chooses between the main thread and an io thread for delivery.
     */
    public void getMediaToken(boolean isMainThread, String mediaKey, Observer<ErrorInfo> subscriber){
        userApi.getMediaToken(SSZQNetWork.getAccessToken(), mediaKey)
                .map(jsonObject -> {
                    ErrorInfo<String> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getMediaToken", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        // A success reply without "token" throws here and reaches onError, as in
                        // getImageToken.
                        String token = jsonObject.get("token").getAsString();
                        errorInfo.setType("success");
                        errorInfo.object = token;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(isMainThread ? AndroidSchedulers.mainThread() : Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * On success object holds the "sms_verify_id" string from the reply; a reply without that key
     * throws and goes to onError.
     */
    public void getVerifyCode(String phone, Observer<ErrorInfo> subscriber){
        userApi.getVerifyCode(SSZQNetWork.getAccessToken(), phone)
                .map(jsonObject -> {
                    ErrorInfo<String> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getVerifyCode", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        String smsId = jsonObject.get("sms_verify_id").getAsString();
                        errorInfo.setType("success");
                        errorInfo.object = smsId;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the entered code together with smsVerifyId; success carries no payload, only the
     * "success" type.
     */
    public void validVerifyCode(String code, String smsVerifyId, Observer<ErrorInfo> subscriber){
        userApi.validVerifyCode(SSZQNetWork.getAccessToken(), code, smsVerifyId)
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("validVerifyCode", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Forwards the invitation code; the subscriber learns only success or the server's error.
     */
    public void invitationCode(String code, Observer<ErrorInfo> subscriber){
        userApi.invitationCode(SSZQNetWork.getAccessToken(), code)
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("invitationCode", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The payload is the "user" sub-object; if the reply lacks it, getAsJsonObject returns null
     * and the result is "success" with a null object.
     */
    public void authenticate(Observer<ErrorInfo> subscriber){
        userApi.authenticate(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<JsonObject> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("authenticate", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        JsonObject userObj = jsonObject.getAsJsonObject("user");
                        errorInfo.setType("success");
                        errorInfo.object = userObj;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * "is_signed" is required and read as a boolean; a missing key throws inside map and reaches
     * onError. The Boolean is boxed into the Object payload, so callers must cast it.
     */
    public void isCheckToday(Observer<ErrorInfo> subscriber){
        userApi.isCheckToday(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("isCheckToday", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                        errorInfo.object = jsonObject.get("is_signed").getAsBoolean();
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Success delivers the whole reply as the payload; the method itself reads no field from it.
     */
    public void checkToday(Observer<ErrorInfo> subscriber){
        userApi.checkToday(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("checkToday", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                        errorInfo.object = jsonObject;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same shape as checkToday: no field is read, and the entire reply is the payload.
     */
    public void getSlaves(Observer<ErrorInfo> subscriber){
        userApi.getSlaves(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getSlaves", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                        errorInfo.object = jsonObject;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * On success the locally cached user is updated too, so the profile shows the new number
     * without another fetch.
     */
    public void bindPhone(String phone, Observer<ErrorInfo> subscriber){
        userApi.bindPhone(SSZQNetWork.getAccessToken(), phone)
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("bindPhone", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                        // These local writes run inside map on the io thread, before delivery; if
                        // getUser_2 yields no user or saveThrows throws, the subscriber gets
                        // onError even though the server already accepted the phone number.
                        User user = SSZQBaseApplication.getUser_2();
                        user.setMobile_phone(phone);
                        user.saveThrows();
                        // Storing the modified user back in the application keeps the in-memory
                        // copy and the saved copy in step.
                        SSZQBaseApplication.setUser(user);
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);
    }

    /**
     * Builds a JSON request body by hand instead of passing parameters; a JSONException from put
     * is thrown straight to the caller before any request starts, not sent to the subscriber.
     */
    public void updateBaseInfo(List<String> jobsList, String sex, int age, Observer<ErrorInfo> subscriber) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The access token travels inside the JSON body here rather than as a separate endpoint
        // argument.
        jsonObject.put("access_token", SSZQNetWork.getAccessToken());

        // A null jobsList leaves "job_keys" out of the body, while an empty list sends an empty
        // array, so the two cases can mean different things to the server.
        if (jobsList != null) {
            JSONArray jobsArray = new JSONArray();
            for (String job : jobsList) {
                jobsArray.put(job);
            }
            jsonObject.put("job_keys", jobsArray);
        }
        // Only the exact lowercase values "male" and "female" are sent; any other string, or null,
        // omits "sex" silently.
        if (sex != null && (sex.equals("male") || sex.equals("female"))) {
            jsonObject.put("sex", sex);
        }
        // Only ages 1 to 99 are sent: 35 is included, while 0 or 100 leaves "age" out of the body
        // with no error.
        if (age > 0 && age < 100) {
            jsonObject.put("age", age);
        }
        // The body is sent with a JSON media type in UTF-8 so the server reads it as JSON text.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        userApi.updateBaseInfo(body)
                .map(jsonObject1 -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject1.has("err")) {
                        Log.e("updateBaseInfo", jsonObject1.toString());
                        JsonObject errObj = jsonObject1.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * languageCode is forwarded with the token; on success the "jobs" array is parsed into UserJob
     * entities.
     */
    public void getDefaultJobs(@NonNull String languageCode, Observer<ErrorInfo> subscriber){
        userApi.getDefaultJobs(SSZQNetWork.getAccessToken(), languageCode)
                .map(jsonObject -> {
                    ErrorInfo<List<UserJob>> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("updateBaseInfo", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        // A success reply without "jobs" leaves jsonArray null, and the toString
                        // below throws into onError.
                        JsonArray jsonArray = jsonObject.getAsJsonArray("jobs");
                        Type type=new TypeToken<List<UserJob>>(){}.getType();
                        errorInfo.object = gson.fromJson(jsonArray.toString(), type);
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Parses the "group_ads" array into ADInfo entities with the same TypeToken route as
     * getMessageList.
     */
    public void getGroupADs(Observer<ErrorInfo> subscriber){
        userApi.getGroupADs(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<List<ADInfo>> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getGroupADs", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("group_ads");
                        Type type=new TypeToken<List<ADInfo>>(){}.getType();
                        errorInfo.object = gson.fromJson(jsonArray.toString(), type);
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Reports the device model, brand and Android release string; like updateRegistrationId, the
     * result is observed on io and discarded by empty callbacks.
     */
    public void updateDeviceInfo(){
        String deviceModel = android.os.Build.MODEL; // 设备型号
        String deviceCompany = android.os.Build.BRAND; // 设备厂商

        String sdkVersion = android.os.Build.VERSION.RELEASE; // 设备Android系统版本
        // The argument order is release, brand, model, which differs from the order the three
        // locals are declared in; it must match the endpoint's parameter order.
        userApi.updateDeviceInfo(SSZQNetWork.getAccessToken(), sdkVersion, deviceCompany, deviceModel)
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("updateDeviceInfo", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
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
     * QRCodeId is forwarded with the token; success carries no payload.
     */
    public void scanQRCodeToEntry(String QRCodeId, Observer<ErrorInfo> subscriber){
        userApi.scanQRCodeToEntry(SSZQNetWork.getAccessToken(), QRCodeId)
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("scanQRCodeToEntry", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * No access token is sent, so this call works before the user has signed in; requestType is
     * passed through unchanged.
     */
    public void getSMSCode(@NonNull String phoneNumber, @NonNull String requestType, @NonNull Observer<ErrorInfo> subscriber){
        userApi.getSMSCode(phoneNumber, requestType)
                .map(jsonObject -> {
                    ErrorInfo<String> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getSMSCode", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }
                    else {
                        // "sms_verify_id" is required on success; a reply without it throws and
                        // goes to onError.
                        errorInfo.object = jsonObject.get("sms_verify_id").getAsString();
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Uses the fixed "sms_valid" value to select code sign-in; deviceName may be null. Unlike
     * signup, this method stores nothing: the whole reply goes to the subscriber, which must
     * handle any token or user it holds.
     */
    public void loginByCode(@NonNull String phoneNumber,
                            @NonNull String smsId, @NonNull String smsCode,
                            @NonNull String deviceId, String deviceName,
                            @NonNull Observer<ErrorInfo> subscriber){
        userApi.signInByCode(phoneNumber, "sms_valid", smsId, smsCode, deviceId, deviceName)
                .map(jsonObject -> {
                    ErrorInfo<JsonObject> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("signByCode", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }
                    else {
                        errorInfo.setType("success");
                        errorInfo.object = jsonObject;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void loginByPwd(@NonNull String phoneNumber,
                           @NonNull String password,
                           @NonNull String deviceId, String deviceName,
                           @NonNull Observer<ErrorInfo> subscriber){
        // Same as loginByCode but with the fixed "password" value and a password in place of the
        // SMS id and code.
        userApi.signInByPwd(phoneNumber, "password", password, deviceId, deviceName)
                .map(jsonObject -> {
                    ErrorInfo<JsonObject> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("loginByPwd", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }
                    else {
                        errorInfo.setType("success");
                        errorInfo.object = jsonObject;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Registers an account and, on success, signs the user in locally; inviteCode and deviceName
     * may be null.
     */
    public void signup(@NonNull String phoneNumber,
                       @NonNull String password,
                       @NonNull String smsId, @NonNull String smsCode,
                       @NonNull String deviceId, String deviceName, String inviteCode,
                       @NonNull Observer<ErrorInfo> subscriber){
        userApi.signup(phoneNumber, password, smsId, smsCode, deviceId, deviceName, inviteCode)
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("signup", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }
                    else {
                        errorInfo.setType("success");
                        // If "user" or "access_token" is missing, an exception is thrown before
                        // anything is saved, so no partial sign-in state is written and the
                        // subscriber gets onError.
                        JsonObject userObj = jsonObject.getAsJsonObject("user");
                        User user = SSZQNetWork.getGson().fromJson(userObj, User.class);
                        String accessToken = jsonObject.get("access_token").getAsString();
                        // The steps run in order: save the user, persist the token, hand the token
                        // to SSZQNetWork so later calls send it, then set the application user. An
                        // exception partway leaves the earlier steps in place.
                        user.save();
                        SharedPreferencesUtil.save("access_token", accessToken);
                        SSZQNetWork.setAccessToken(accessToken);
                        // object is left null here, so the subscriber learns only that sign-up
                        // succeeded and reads the stored user if it needs details.
                        SSZQBaseApplication.setUser(user);
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends adcode and appVersionCode together with the fixed platform value "android"; the whole
     * reply is the payload.
     */
    public void getCountAndFreshmanUrl(String adcode, int appVersionCode, Observer<ErrorInfo> subscriber){
        userApi.getCountAndFreshmanUrl(SSZQNetWork.getAccessToken(), adcode, "android", appVersionCode)
                .map(jsonObject -> {
                    ErrorInfo<JsonObject> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getCountAndFreshmanUrl", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }
                    else {
                        errorInfo.setType("success");
                        errorInfo.object = jsonObject;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * No access token is sent, so this works while signed out; username, newPassword, verifyId and
     * smsCode are forwarded unchanged.
     */
    public void forgetPassword(String username, String newPassword, String verifyId, String smsCode, Observer<ErrorInfo> subscriber){
        userApi.forgetPassword(username, newPassword, verifyId, smsCode)
                .map(jsonObject -> {
                    ErrorInfo<JsonObject> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("forgetPassword", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }
                    else {
                        errorInfo.setType("success");
                        errorInfo.object = jsonObject;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the new photo URL with the token; the server's reply is passed through whole as the
     * payload.
     */
    public void updateHeadPhoto(String headPhotoUrl, Observer<ErrorInfo> subscriber){
        userApi.updateHeadPhoto(SSZQNetWork.getAccessToken(), headPhotoUrl)
                .map(jsonObject -> {
                    ErrorInfo<JsonObject> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("updateHeadPhoto", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }
                    else {
                        errorInfo.setType("success");
                        errorInfo.object = jsonObject;
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * On success the "areas" array is parsed into BigRegion objects and the reply is cached, both
     * on the io thread before delivery.
     */
    public void getAreaTree(Observer<ErrorInfo> subscriber){
        userApi.getAreaTree(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo<List<BigRegion>> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("getAreaTree", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("areas");
                        Type type=new TypeToken<List<BigRegion>>(){}.getType();
                        // Gson parses the JsonArray tree directly, skipping the string round trip
                        // used in getMessageList.
                        List<BigRegion> list = gson.fromJson(jsonArray, type);
                        // The cached text is the whole reply object, not just the "areas" array,
                        // so code reading "areas" from SharedPreferences must unwrap it. An error
                        // reply skips this line and leaves any earlier cache as it was.
                        SharedPreferencesUtil.save("areas", gson.toJson(jsonObject));
                        errorInfo.object = list;
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the old and new password with the token; success carries no payload, and any failure
     * arrives as the server's "err" content.
     */
    public void modifyPwd(String oldPwd, String newPwd, Observer<ErrorInfo> subscriber){
        userApi.modifyPwd(SSZQNetWork.getAccessToken(), oldPwd, newPwd)
                .map(jsonObject -> {
                    ErrorInfo<Object> errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")) {
                        Log.e("modifyPwd", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class) ;
                    }else {
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
