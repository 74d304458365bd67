/*
 * Wraps a shared Retrofit user API as a lazily created singleton and exposes one method per
 * backend call, each building a request, running it on the RxJava IO scheduler and converting the
 * JSON reply into a result. Most methods fold the reply into an ErrorInfo: a reply carrying an
 * "err" object becomes an ErrorInfo parsed from that object, and any other reply becomes an
 * ErrorInfo of type "success" whose object field holds the parsed payload. Callers that pass an
 * Observer receive that result on the Android main thread. updateLocation, setMsgRead and
 * getMengniuPlatform subscribe with an empty observer, so their results reach nobody; only side
 * effects such as SharedPreferences writes remain. The inherited userApi and gson fields must be
 * set by getUserApiImpl before any request method runs.
 */
package com.galdelio.mengniu.network;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.galdelio.mengniu.boss_model.entities.UserRegion;
import com.galdelio.mengniu.entities.HeadPatrollerRanking;
import com.galdelio.mengniu.entities.MNMessage;
import com.galdelio.mengniu.entities.OtherRolesRanking;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQUserApi;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApiImpl extends SSZQUserApiImpl {

    /**
     * Holds the single instance; volatile so a thread that reads a non-null value also sees the
     * userApi and gson assignments made before it was published.
     */
    private static volatile UserApiImpl userApiImpl = null;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from building it twice.
     */
    public static UserApiImpl getUserApiImpl() {
        if (userApiImpl == null) {
            synchronized (UserApiImpl.class) {
                if (userApiImpl == null) {
                    // The shared service and Gson are assigned before the instance is published,
                    // so every request method can rely on them once getUserApiImpl has returned.
                    userApi = SSZQNetWork.getRetrofit().create(SSZQUserApi.class);
                    gson = SSZQNetWork.getGson();
                    userApiImpl = new UserApiImpl();
                }
            }
        }
        return userApiImpl;
    }

    /**
     * Converts two points in one request and emits their converted coordinates as a flat list [x1,
     * y1, x2, y2], or an empty list when the service reports a non-zero status.
     */
    public void getBaiduLatLng(String longitude1, String latitude1, String longitude2, String latitude2,
                                  Observer<List<String>> subscriber) {
        // Points are joined as "lng,lat;lng,lat", so for example (116.40, 39.90) and (116.41,
        // 39.91) become "116.40,39.90;116.41,39.91".
        String coords = longitude1 + "," + latitude1 + ";" + longitude2 + "," + latitude2;
        String from = "3";//源坐标gcj02
        String to = "5";//目的坐标bd09ll
        String ak = "YOUR_BAIDU_AK";
        // throttleFirst forwards only the first item in each one-second window; because the chain
        // emits a single list, that list is what the subscriber receives.
        userApi.getBaiduLatLng(coords, from, to, ak)
                .map(jsonObject -> {
                    // toString gives the JSON text of the element, so this equals "0" only when
                    // status is the number 0; a string "0" would render with quotes and fall into
                    // the empty-list case.
                    String status = jsonObject.get("status").toString();
                    List<String> list = new ArrayList<>();
                    if(status.equals("0")){
                        JsonArray jsonArray = jsonObject.getAsJsonArray("result");
                        for(int i=0; i<jsonArray.size(); i++){
                            JsonObject object = (JsonObject) jsonArray.get(i);
                            // x and y are also kept as JSON text, so numeric values arrive as
                            // plain digits and string values would keep their quotes.
                            String x = object.get("x").toString();
                            String y = object.get("y").toString();
                            list.add(x);
                            list.add(y);
                        }
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);
    }

    /**
     * Reports the device position and administrative area taken from an AMap fix to the server;
     * the request is fire-and-forget, and only a reply with an "err" object leaves a trace, in the
     * log.
     */
    public void updateLocation(AMapLocation aMapLocation) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token", SSZQNetWork.getAccessToken());
        JSONArray jsonArray = new JSONArray();
        // Longitude is put before latitude, so the array reads [lng, lat]; swapping the two puts
        // calls would swap the coordinates the server stores.
        jsonArray.put(aMapLocation.getLongitude());
        jsonArray.put(aMapLocation.getLatitude());
        jsonObject.put("location", jsonArray);
        jsonObject.put("province_name", aMapLocation.getProvince());
        jsonObject.put("city_name",  aMapLocation.getCity());
        jsonObject.put("district_name", aMapLocation.getDistrict());
        jsonObject.put("adcode", aMapLocation.getAdCode());
        // The body is sent as a raw JSON string and not through Gson, so the field names here are
        // exactly the keys the server receives.
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // A JSONException thrown by the put calls above leaves the method before this request is
        // sent.
        userApi.updateLocation(requestBody)
                .map(jsonObject1 -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject1.has("err")){
                        Log.e("updateLocation", jsonObject1.toString());
                        JsonObject errObj = jsonObject1.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else{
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
     * Fetches the user's regions, parses the "user_regions" array into UserRegion objects for the
     * subscriber, and caches the reply.
     */
    public void getUserRegions(Observer<ErrorInfo>  subscriber) {
        userApi.getUserRegions(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")){
                        Log.e("getUserRegions", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else{
                        JsonArray jsonArray = jsonObject.getAsJsonArray("user_regions");
                        Type type = new TypeToken<List<UserRegion>>(){}.getType();
                        List<UserRegion> userRegions = gson.fromJson(jsonArray, type);
                        // The whole reply, not just the array, is stored under "user_regions";
                        // this write runs on the IO thread before the result reaches the main
                        // thread.
                        SharedPreferencesUtil.save("user_regions",gson.toJson(jsonObject));
                        errorInfo.object = userRegions;
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Looks up users matching the given role and region filters and delivers them as a List<User>
     * in ErrorInfo.object.
     */
    public void getUserList(String role, String bigRegion, String provinceRegion, String marketRegion, String personArea, String personGroup, Observer<ErrorInfo>  subscriber) {
        // Limit 1000 and skip 0 are fixed, so a single call returns at most the first 1000
        // matching users and no later page can be requested.
        userApi.getUserList(SSZQNetWork.getAccessToken(),role, bigRegion, provinceRegion, marketRegion, personArea, personGroup, 1000, 0)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")){
                        Log.e("getUserList", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else{
                        JsonArray jsonArray = jsonObject.getAsJsonArray("users");
                        Type type = new TypeToken<List<User>>(){}.getType();
                        List<User> users = gson.fromJson(jsonArray, type);
                        errorInfo.object = users;
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends a message tied to a task POI to a list of recipients, stamped with the last saved
     * location.
     */
    public void messageCreate(SimpleTaskPoi taskPoi, String messageText, List<User> users, Observer<ErrorInfo>  subscriber) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", SSZQNetWork.getAccessToken());
            // The POI's task_poi_id is sent under the key "private_poi_id".
            jsonObject.put("private_poi_id", taskPoi.task_poi_id);
            jsonObject.put("message_text", messageText);

            JSONArray location = new JSONArray();
            // The create location is the last coordinate stored in SharedPreferences, not a fresh
            // fix, and it is written as [lng, lat].
            LatLng latLng = SharedPreferencesUtil.getLastLatLng();
            location.put(latLng.longitude);
            location.put(latLng.latitude);
            jsonObject.put("create_location", location);

            JSONArray receiveUsers = new JSONArray();
            // Each recipient becomes one object with id, username, nickname and role; an empty
            // users list sends an empty receive_user_list.
            for(User u : users){
                JSONObject userObj = new JSONObject();
                userObj.put("receive_user_id",u.getUser_id());
                userObj.put("receive_username",u.getUsername());
                userObj.put("receive_nickname",u.getNickname());
                userObj.put("receive_role",u.getRole());
                receiveUsers.put(userObj);
            }
            jsonObject.put("receive_user_list", receiveUsers);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            userApi.messageCreate(requestBody)
                    .map(jsonObject1 -> {
                        ErrorInfo errorInfo = new ErrorInfo<>();
                        if(jsonObject1.has("err")){
                            Log.e("messageCreate", jsonObject1.toString());
                            JsonObject errObj = jsonObject1.getAsJsonObject("err");
                            errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                        }else{
                            errorInfo.setType("success");
                        }
                        return errorInfo;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } catch (JSONException e) {
            // When building the body throws, no request is made and the subscriber receives no
            // callback at all.
            e.printStackTrace();
        }
    }

    /**
     * Reads the unread message count and delivers it as an Integer in ErrorInfo.object.
     */
    public void getUnreadMsgCount(Observer<ErrorInfo>  subscriber) {
        userApi.getMNUnreadMsgCount(SSZQNetWork.getAccessToken())
                .map(jsonObject1 -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject1.has("err")){
                        Log.e("getUnreadMsgCount", jsonObject1.toString());
                        JsonObject errObj = jsonObject1.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else{
                        // When the reply has no "count" field the result is still "success" and
                        // object stays as ErrorInfo left it.
                        if(jsonObject1.has("count")) errorInfo.object = jsonObject1.get("count").getAsInt();
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Loads one page of messages; skip is the offset into the list.
     */
    public void getMNMessageList(int skip, Observer<ErrorInfo>  subscriber) {
        // The page size is fixed at 10, so skip 20 asks for the third page, items 21 to 30.
        userApi.getMNMessageList(SSZQNetWork.getAccessToken(),10, skip)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")){
                        Log.e("getMNMessageList", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else{
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type type = new TypeToken<List<MNMessage>>(){}.getType();
                        List<MNMessage> mnMessages = gson.fromJson(jsonArray, type);
                        errorInfo.object = mnMessages;
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Marks the message with the given id as read; any reply is parsed the same way as a message
     * list and then dropped by the empty observer.
     */
    public void setMsgRead(String _id) {
        userApi.setMsgRead(SSZQNetWork.getAccessToken(), _id)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")){
                        Log.e("getMNMessageList", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else{
                        JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                        Type type = new TypeToken<List<MNMessage>>(){}.getType();
                        List<MNMessage> mnMessages = gson.fromJson(jsonArray, type);
                        errorInfo.object = mnMessages;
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
     * Fetches the sales ranking for a region and passes the full reply object, not a parsed list,
     * as ErrorInfo.object.
     */
    public void getSalesRanking(String salesRegion, int skip, int limit, Observer<ErrorInfo> subscriber) {
        // The service takes limit before skip, the reverse of this method's parameter order, so
        // the two are swapped here on purpose.
        userApi.getSalesRanking(SSZQNetWork.getAccessToken(),salesRegion, limit, skip)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")){
                        Log.e("getSalesRanking", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else{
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
     * Fetches store point rankings, with the element type of the result chosen by role.
     */
    public void getStorePointRanking(String role, int skip, int limit, String salesRegion, Observer<ErrorInfo> subscriber) {
        // This service takes skip, limit, role and region in that order, unlike getSalesRanking.
        userApi.getStorePointRankings(SSZQNetWork.getAccessToken(),skip, limit, role, salesRegion)
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")){
                        Log.e("getStorePointRanking", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else{
                        JsonArray jsonArray = jsonObject.getAsJsonArray("rankings");
                        Type type;
                        // "head_patroller" gets HeadPatrollerRanking elements and every other role
                        // gets OtherRolesRanking; a null role throws inside map, and RxJava routes
                        // that exception to onError.
                        if(role.equals("head_patroller")) type = new TypeToken<List<HeadPatrollerRanking>>(){}.getType();
                        else type = new TypeToken<List<OtherRolesRanking>>(){}.getType();
                        errorInfo.object = gson.fromJson(jsonArray, type);
                        errorInfo.setType("success");
                    }
                    return errorInfo;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Asks the server whether the user is in the "cw" group and caches the answer; nothing is
     * returned to the caller.
     */
    public void getMengniuPlatform(){
        userApi.getMengniuPlatform(SSZQNetWork.getAccessToken())
                .map(jsonObject -> {
                    ErrorInfo errorInfo = new ErrorInfo<>();
                    if(jsonObject.has("err")){
                        Log.e("getMengniuPlatform", jsonObject.toString());
                        JsonObject errObj = jsonObject.getAsJsonObject("err");
                        errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                    }else{
                        // The flag is saved only when the reply contains it, so a reply without it
                        // leaves any earlier stored value unchanged.
                        if(jsonObject.has("is_cw_group")){
                            boolean isCWGroup = jsonObject.get("is_cw_group").getAsBoolean();
                            SharedPreferencesUtil.save("is_cw_group",isCWGroup);
                        }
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

}
