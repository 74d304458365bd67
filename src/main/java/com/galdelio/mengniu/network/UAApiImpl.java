/*
 * Wraps activity, store and POI endpoints as Retrofit calls that each report a single ErrorInfo to
 * an RxJava Observer. Each public method builds a request, either from query arguments or, for the
 * two submissions, from a JSON body assembled with org.json. It then maps the Gson JsonObject
 * reply, runs the network work on the io scheduler and delivers the result on the Android main
 * thread. A reply holding an "err" object becomes an ErrorInfo parsed from that object; otherwise
 * a fresh ErrorInfo gets type "success" and the decoded payload in its object field. Every request
 * goes through the Retrofit service and Gson instance that getUAApiImpl assigns to inherited
 * static fields.
 */
package com.galdelio.mengniu.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.galdelio.mengniu.entities.MNPoi;
import com.galdelio.mengniu.entities.PoiRecord;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.Poi;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.SmartQuestionDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQUAApi;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAApiImpl extends SSZQUAApiImpl{

    /**
     * Shared instance created on first use; volatile so a thread passing the unsynchronized null
     * check in getUAApiImpl sees a fully built object.
     */
    private static volatile UAApiImpl uAApiImpl = null;

    /**
     * Does no setup; the service and Gson fields used by every request are assigned only in
     * getUAApiImpl.
     */
    public UAApiImpl(){

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops a second thread that waited on the lock from building another one.
     */
    public static UAApiImpl getUAApiImpl(){
        if(uAApiImpl == null){
            synchronized (UAApiImpl.class){
                if(uAApiImpl == null) {
                    // The service and Gson are assigned before the volatile write of the instance,
                    // so any thread that reads a non-null instance also sees both fields set.
                    sszqUAApi = SSZQNetWork.getRetrofit().create(SSZQUAApi.class);
                    gson = SSZQNetWork.getGson();
                    uAApiImpl = new UAApiImpl();
                }
            }
        }
        return uAApiImpl;
    }

    /**
     * Pages nearby user activities around a point; on success the ErrorInfo object is a List of
     * UserActivity read from the "activities" array.
     */
    public void getNormalUAs(
            LatLng location,
            int skipCount,
            int limit,
            String sortType,
            double distance,
            String filter,
            Observer<ErrorInfo> subscriber){
        String platform = "android";
        // A null location sends no request, so the subscriber receives no callback at all.
        if(location == null){
            return;
        }else {
            // This fixed value is sent as its decimal string in the argument after the platform;
            // getNearbySmartTaskPois sends -1 in the same place.
            int acc = 100051;
            // Longitude is passed before latitude, the same order used by every coordinate pair in
            // this class.
            sszqUAApi.getNormalUAs(SSZQNetWork.getAccessToken(),
                    skipCount,
                    limit,
                    location.longitude,
                    location.latitude,
                    sortType,
                    platform,
                    ""+acc,
                    distance,
                    filter
            ).map(j->{
                ErrorInfo errorInfo = new ErrorInfo();
                // Any reply containing "err" is treated as a failure, whatever else it holds; the
                // parsed ErrorInfo replaces the fresh one, so its type comes from the server.
                if(j.has("err")){
                   Log.e("getNormalUAs",j.toString());
                    JsonObject ja = j.getAsJsonObject("err");
                    errorInfo = gson.fromJson(ja,ErrorInfo.class);
                }else {
                    JsonArray jsonArray = j.getAsJsonArray("activities");
                    // A TypeToken keeps the List element type, which would otherwise be erased, so
                    // Gson builds UserActivity objects rather than generic maps.
                    Type type = new TypeToken<List<UserActivity>>(){}.getType();
                    List<UserActivity> results = gson.fromJson(jsonArray,type);
                    errorInfo.object = results;
                    errorInfo.setType("success");
                }
                return errorInfo;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Claims a survey activity using the activity id, the found POI's adcode and coordinates, and
     * the answer province, city and district read from the given UserActivity; a success result
     * carries no object.
     */
    public void grabSurveyUA(UserActivity userActivity, Observer<ErrorInfo> subscriber){
        sszqUAApi.ZHGrabSurveyUA(SSZQNetWork.getAccessToken(),
                userActivity.getActivity_id(),
                userActivity.getFind_poi_adcode(),
                userActivity.getFind_poi_lng(),
                userActivity.getFind_poi_lat(),
                userActivity.getAnswer_province_name(),
                userActivity.getAnswer_city_name(),
                userActivity.getAnswer_district_name()
        ).map(j->{
            ErrorInfo errorInfo = new ErrorInfo();
            if(j.has("err")){
                Log.e("ZHGrabSurveyUA",j.toString());
                JsonObject ja = j.getAsJsonObject("err");
                errorInfo = gson.fromJson(ja,ErrorInfo.class);
            }else {
                errorInfo.setType("success");
            }
            return errorInfo;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Fetches the POIs for an activity and template near a point; location must be non-null
     * because its fields are read directly, and success yields a List of Poi from "pois".
     */
    public void getPois(String activity_id,String activity_template_id,LatLng location, Observer<ErrorInfo> subscriber){
        sszqUAApi.getPois(SSZQNetWork.getAccessToken(),activity_id,activity_template_id,location.longitude,location.latitude
        ).map(j->{
            ErrorInfo errorInfo = new ErrorInfo();
            if(j.has("err")){
                Log.e("getPois",j.toString());
                JsonObject ja = j.getAsJsonObject("err");
                errorInfo = gson.fromJson(ja,ErrorInfo.class);
            }else {
                JsonArray jsonArray = j.getAsJsonArray("pois");
                Type type = new TypeToken<List<Poi>>(){}.getType();
                List<Poi> poiList = gson.fromJson(jsonArray,type);
                errorInfo.object = poiList;
                errorInfo.setType("success");
            }
            return errorInfo;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /** The fix's position and regions, as submitPoi and the store claim send them. */
    public static void putLocation(JSONObject jsonObject, AMapLocation location) throws JSONException {
        // The fix is written as a [longitude, latitude] array, the same order oldFindNewStore uses
        // for answer_location.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(location.getLongitude());
        jsonArray.put(location.getLatitude());
        jsonObject.put("location",jsonArray);
        // province_name is written before the fallbacks below, so it is always the raw province.
        jsonObject.put("province_name",location.getProvince());
        // Empty regions fall back to the level above and are written back into the caller's
        // AMapLocation: province "P" with empty city and district produces city_name "P" and
        // district_name "P".
        if(TextUtils.isEmpty(location.getCity())){
            location.setCity(location.getProvince());
        }
        if(TextUtils.isEmpty(location.getDistrict())){
            location.setDistrict(location.getCity());
        }
        jsonObject.put("city_name",location.getCity());
        jsonObject.put("district_name",location.getDistrict());
        jsonObject.put("adcode",location.getAdCode());
    }

    /**
     * Submits a POI for an activity as a JSON body that carries the access token itself, rather
     * than passing it as a separate argument like the query-style calls.
     */
    public void submitPoi(@NonNull String activity_id,
                          List<String> header_photos,
                          AMapLocation location,
                          Observer<ErrorInfo> subscriber) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token",SSZQNetWork.getAccessToken());
        jsonObject.put("activity_id",activity_id);
        JSONArray photos = new JSONArray();
        // header_photos must be non-null; null or empty entries are dropped, so ["a", "", null] is
        // sent as ["a"].
        for(String url:header_photos){
            if(!TextUtils.isEmpty(url)){
                photos.put(url);
            }
        }
        jsonObject.put("header_photos",photos);
        putLocation(jsonObject, location);

        // The body is serialized once here on the calling thread, so later changes to the inputs
        // do not affect the request.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        sszqUAApi.submitPoi(body).map(j->{
            ErrorInfo errorInfo = new ErrorInfo();
            if(j.has("err")){
                Log.e("submitPoi",j.toString());
                JsonObject ja = j.getAsJsonObject("err");
                errorInfo = gson.fromJson(ja,ErrorInfo.class);
                // Only the "user_poi_has_submitted" error is treated as success; any other error
                // type is returned unchanged.
                if(!"user_poi_has_submitted".equals(errorInfo.getType())){
                    return errorInfo;
                }
            }
            // For an already-submitted POI, the ErrorInfo parsed from "err" keeps its other fields
            // but its type is overwritten to "success"; a clean reply yields a fresh ErrorInfo
            // with no object.
            errorInfo.setType("success");
            return errorInfo;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Dispatches on findType, and only the value 2 leads to a request; any other value returns
     * without notifying the subscriber.
     */
    public void addNewStore(int findType,
                             String taskId,
                             String ua_id,
                             LocationInfo locationInfo,
                             Observer<ErrorInfo> subscriber) {
        if(findType == 2){
            try {
                oldFindNewStore(
                        taskId,
                        ua_id,
                        locationInfo,
                        subscriber);
            } catch (JSONException e) {
                // A JSONException while building the body is printed and swallowed, so no request
                // is made and the subscriber gets no callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a store-finding activity for a task from the locally stored smart-question answers
     * and the given location; on success the new activity is cached locally and its id is
     * returned.
     */
    private void oldFindNewStore(String taskId,
                                  String ua_id,
                                  LocationInfo locationInfo,
                                  Observer<ErrorInfo> subscriber) throws JSONException {

        // Answers are read from the local database by ua_id, and each question contributes its
        // getSubmitJSON form; no stored answers produces an empty "smart_questions" array.
        List<SmartQuestion> smartQuestions = SmartQuestionDBHelper.getInstance().getSmartQuestions(ua_id);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token",SSZQNetWork.getAccessToken());
        jsonObject.put("task_id",taskId);
        JSONArray jsonArray = new JSONArray();
        for(SmartQuestion sq:smartQuestions){
            jsonArray.put(sq.getSubmitJSON());
        }
        jsonObject.put("smart_questions",jsonArray);

        // answer_location is [lng, lat], matching the pair later attached to the returned
        // activity.
        JSONArray ja = new JSONArray();
        ja.put(locationInfo.lng);
        ja.put(locationInfo.lat);
        jsonObject.put("answer_location",ja);
        jsonObject.put("answer_province_name",locationInfo.first_region);
        // Same cascade as putLocation, applied to the caller's LocationInfo: first "A" with empty
        // second and third regions sends "A" for all three names, because the third falls back to
        // the already filled second.
        if(TextUtils.isEmpty(locationInfo.second_region)){
            locationInfo.second_region = locationInfo.first_region;
        }

        if(TextUtils.isEmpty(locationInfo.third_region)){
            locationInfo.third_region = locationInfo.second_region;
        }
        jsonObject.put("answer_city_name",locationInfo.second_region);
        jsonObject.put("answer_district_name",locationInfo.third_region);
        jsonObject.put("answer_adcode",locationInfo.adCode);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        sszqUAApi.addNewStore(body).map(j->{
            // ErrorInfo is generic; the raw-typed variable lets the err branch assign a
            // Gson-parsed ErrorInfo to it.
            ErrorInfo errorInfo = new ErrorInfo<>();
            if(j.has("err")){
                Log.e("addNewStore",j.toString());
                JsonObject obj = j.getAsJsonObject("err");
                errorInfo = gson.fromJson(obj,ErrorInfo.class);
            }else {
                // The "activity" object is turned back into a string and parsed into a
                // UserActivity.
                JsonObject newActivity = j.getAsJsonObject("activity");
                Type type = new TypeToken<UserActivity>(){}.getType();
                UserActivity ua = gson.fromJson(newActivity.toString(),type);
                // The answer location from the request is attached to the parsed activity before
                // it is saved, so the local copy has the coordinates that were sent in the body.
                List<Double> ll = new ArrayList<>();
                ll.add(locationInfo.lng);
                ll.add(locationInfo.lat);
                ua.setAnswer_location(ll);

                // The save runs inside map on the io scheduler, keyed by the new activity id, so
                // the row exists before the subscriber receives the result.
                UserActivityDBHelper.getInstance().saveOrUpdateUA(ua.getActivity_id(),ua);

                // Success carries only the new activity id string; callers read the full activity
                // from the local store.
                errorInfo.object = ua.getActivity_id();
                errorInfo.setType("success");
            }
            return errorInfo;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Pages the POIs of a smart task around lng/lat with sorting and distance filtering; success
     * yields a List of SimpleTaskPoi from "task_pois".
     */
    public void getNearbySmartTaskPois(String task_id,Double lng,Double lat,
                                       int skip_count,int limit,String sort_by,
                                       double filter_distance,String filter_str,
                                       Observer<ErrorInfo> subscriber){
        // Sent as the string "-1" in the same argument slot that getNormalUAs fills with its fixed
        // value.
        int acc = -1;
        sszqUAApi.getNearbySmartTaskPois(
                SSZQNetWork.getAccessToken(),task_id,skip_count,limit,lng,lat,
                sort_by,"android",""+acc,filter_distance,filter_str
        ).map(j->{
            ErrorInfo errorInfo = new ErrorInfo<>();
            if(j.has("err")){
                Log.e("getNearbySmartTaskPois",j.toString());
                JsonObject obj = j.getAsJsonObject("err");
                errorInfo = gson.fromJson(obj,ErrorInfo.class);
            }else {
                JsonArray jasonArray = j.getAsJsonArray("task_pois");
                Type type = new TypeToken<List<SimpleTaskPoi>>(){}.getType();
                List<SimpleTaskPoi> simpleTaskPois = gson.fromJson(jasonArray,type);
                errorInfo.object = simpleTaskPois;
                errorInfo.setType("success");
            }
            return errorInfo;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Chooses between two record endpoints that share one response shape; both read a List of
     * PoiRecord from "recent_records".
     */
    public void getPoiRecords(boolean byTime,String poi_id,int skip_count,Observer<ErrorInfo> subscriber){
        if(byTime){
            // Paging by time fetches ten records per call starting at skip_count.
            sszqUAApi.getPoiRecordsByTime(
                    SSZQNetWork.getAccessToken(),poi_id,skip_count,10
            ).map(j->{
                ErrorInfo errorInfo = new ErrorInfo<>();
                if(j.has("err")){
                    Log.e("getPoiRecords",j.toString());
                    JsonObject o = j.getAsJsonObject("err");
                    errorInfo = gson.fromJson(o,ErrorInfo.class);
                }else {
                    JsonArray ja = j.getAsJsonArray("recent_records");
                    Type type = new TypeToken<List<PoiRecord>>(){}.getType();
                    List<PoiRecord> ll = gson.fromJson(ja,type);
                    errorInfo.object = ll;
                    errorInfo.setType("success");
                }
                return errorInfo;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }else {
            // The role-based query takes no paging arguments, so skip_count is ignored on this
            // branch.
            sszqUAApi.getPoiRecordsByRole(SSZQNetWork.getAccessToken(),poi_id)
                    .map(j->{
                        ErrorInfo errorInfo = new ErrorInfo<>();
                        if(j.has("err")){
                            Log.e("getPoiRecords",j.toString());
                            JsonObject o = j.getAsJsonObject("err");
                            errorInfo = gson.fromJson(o,ErrorInfo.class);
                        }else {
                            JsonArray ja = j.getAsJsonArray("recent_records");
                            Type type = new TypeToken<List<PoiRecord>>(){}.getType();
                            List<PoiRecord> ll = gson.fromJson(ja,type);
                            errorInfo.object = ll;
                            errorInfo.setType("success");
                        }
                        return errorInfo;
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(subscriber);
        }
    }



    /**
     * Loads map POIs within distance of latLng, optionally filtered by key, through the V2
     * endpoint; success yields a List of MNPoi from "pois".
     */
    public void nearbySmartTaskPoisOnMap(LatLng latLng,double distance,String key,Observer<ErrorInfo> subscriber){
        sszqUAApi.nearbySmartTaskPoisOnMapV2(SSZQNetWork.getAccessToken(),
                latLng.longitude,
                latLng.latitude,distance,key)
        .map(j->{
            ErrorInfo errorInfo = new ErrorInfo<>();
            if(j.has("err")){
                Log.e("nearbySmartTaskPoisOnMap",j.toString());
                JsonObject o = j.getAsJsonObject("err");
                errorInfo = gson.fromJson(o,ErrorInfo.class);
            }else {
                JsonArray ja = j.getAsJsonArray("pois");
                Type type = new TypeToken<List<MNPoi>>(){}.getType();
                List<MNPoi> ll = gson.fromJson(ja,type);
                errorInfo.object = ll;
                errorInfo.setType("success");
            }
            return errorInfo;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Success yields the "photos" array of the given POI decoded into a List of String.
     */
    public void getKPIsPhotos(String privatePoiId,Observer<ErrorInfo> subscriber){
        sszqUAApi.getKPIsPhotos(SSZQNetWork.getAccessToken(),privatePoiId)
          .map(j->{
              ErrorInfo errorInfo = new ErrorInfo<>();
              if(j.has("err")){
                  Log.e("getKPIsPhotos",j.toString());
                  JsonObject o = j.getAsJsonObject("err");
                  errorInfo = gson.fromJson(o,ErrorInfo.class);
              }else {
                  JsonArray ja = j.getAsJsonArray("photos");
                  Type type = new TypeToken<List<String>>(){}.getType();
                  List<String> strings = gson.fromJson(ja,type);
                  errorInfo.object = strings;
                  errorInfo.setType("success");
              }
              return errorInfo;
          }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Loads KPIs for a POI.
     */
    public void getKPIs(String poiId,Observer<ErrorInfo> subscriber){
        sszqUAApi.getKPIs(SSZQNetWork.getAccessToken(),poiId)
          .map(j->{
              ErrorInfo errorInfo = new ErrorInfo<>();
              if(j.has("err")){
                  Log.e("getKPIs",j.toString());
                  JsonObject o = j.getAsJsonObject("err");
                  errorInfo = gson.fromJson(o,ErrorInfo.class);
              }else {
                  // The whole reply JsonObject is passed through unparsed, so callers read the
                  // fields they need from it; getSubmitActivityDetail and isAllowAccess do the
                  // same.
                  errorInfo.object = j;
                  errorInfo.setType("success");
              }
              return errorInfo;
          }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches submission details for the given date string, which is sent as passed.
     */
    public void getSubmitActivityDetail(String date,Observer<ErrorInfo> subscriber) {
        sszqUAApi.getSubmitActivityDetail(SSZQNetWork.getAccessToken(),date)
          .map(j->{
              ErrorInfo errorInfo = new ErrorInfo<>();
              if(j.has("err")){
                  Log.e("getSubmitActivityDetail",j.toString());
                  JsonObject o = j.getAsJsonObject("err");
                  errorInfo = gson.fromJson(o,ErrorInfo.class);
              }else {
                  errorInfo.object = j;
                  errorInfo.setType("success");
              }
              return errorInfo;
          }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Asks the server whether access to the task is allowed; the answer stays inside the raw reply
     * placed in the object field.
     */
    public void isAllowAccess(String taskid,Observer<ErrorInfo> subscriber) {
        sszqUAApi.isAllowAccess(SSZQNetWork.getAccessToken(),taskid)
        .map(j->{
            ErrorInfo errorInfo = new ErrorInfo<>();
            if(j.has("err")){
                Log.e("isAllowAccess",j.toString());
                JsonObject o = j.getAsJsonObject("err");
                errorInfo = gson.fromJson(o,ErrorInfo.class);
            }else {
                errorInfo.object = j;
                errorInfo.setType("success");
            }
            return errorInfo;
        }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(subscriber);
    }

    /**
     * Fetches a POI's detail restricted to the given fields; the "private_poi" object is turned
     * back into a string and parsed into an MNPoi.
     */
    public void getPoiDetail(String poiId,String fields,Observer<ErrorInfo> subscriber) {
        sszqUAApi.getPoiDetail(SSZQNetWork.getAccessToken(),poiId,fields)
          .map(j->{
              ErrorInfo errorInfo = new ErrorInfo<>();
              if(j.has("err")){
                  Log.e("getPoiDetail",j.toString());
                  JsonObject o = j.getAsJsonObject("err");
                  errorInfo = gson.fromJson(o,ErrorInfo.class);
              }else {
                  JsonObject object = j.getAsJsonObject("private_poi");
                  Type type = new TypeToken<MNPoi>(){}.getType();
                  MNPoi mnPoi = gson.fromJson(object.toString(),type);
                  errorInfo.object = mnPoi;
                  errorInfo.setType("success");
              }
              return errorInfo;
          }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches the user tied to a POI; the "user" object is turned back into a string and parsed
     * into a User.
     */
    public void getRecentUser(String poiId,Observer<ErrorInfo> subscriber) {
        sszqUAApi.getRecentUser(SSZQNetWork.getAccessToken(),poiId)
          .map(j->{
              ErrorInfo errorInfo = new ErrorInfo<>();
              if(j.has("err")){
                  Log.e("getRecentUser",j.toString());
                  JsonObject o = j.getAsJsonObject("err");
                  errorInfo = gson.fromJson(o,ErrorInfo.class);
              }else {
                  JsonObject object = j.getAsJsonObject("user");
                  Type type = new TypeToken<User>(){}.getType();
                  User user = gson.fromJson(object.toString(),type);
                  errorInfo.object = user;
                  errorInfo.setType("success");
              }
              return errorInfo;
          }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
