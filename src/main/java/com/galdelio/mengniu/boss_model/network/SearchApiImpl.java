/*
 * Wraps SearchApi for the search screens. Each method adds the access token from SSZQNetWork,
 * turns list arguments into arrays and calls the endpoint on an IO thread. It then maps the JSON
 * reply into an ErrorInfo delivered to the given Observer on the Android main thread. A reply
 * carrying an err object becomes that parsed ErrorInfo. Otherwise the named array is parsed into a
 * typed list stored in ErrorInfo.object, with type "success". The Retrofit proxy and Gson instance
 * are static and set by getSearchApiImpl, so that accessor has to run before any search method.
 */
package com.galdelio.mengniu.boss_model.network;

import android.util.Log;

import com.amap.api.maps2d.model.LatLng;
import com.galdelio.mengniu.boss_model.entities.SearchByUserStore;
import com.galdelio.mengniu.entities.SearchRegion;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchApiImpl {
    /**
     * Shared by all instances; it stays null until getSearchApiImpl runs.
     */
    private static SearchApi searchApi;
    protected static Gson gson;
    private static SearchApiImpl searchApiImpl;

    /**
     * Builds the proxy, the Gson instance and the single SearchApiImpl on the first call, then
     * returns that same instance on later calls.
     */
    public static SearchApiImpl getSearchApiImpl() {
        if (searchApiImpl == null) {
            searchApi = SSZQNetWork.getRetrofit().create(SearchApi.class);
            gson = SSZQNetWork.getGson();
            searchApiImpl = new SearchApiImpl();
        }
        return searchApiImpl;
    }

    /**
     * Pages through users matching search_key, forwarding skipCount as skip_count. The wrapper
     * takes the key before the count, while the endpoint takes the count first; this call reorders
     * them.
     */
    public void searchUsers(String search_key, int skipCount, Observer<ErrorInfo> subscriber) {
        // Network work runs on Schedulers.io() and results are observed on the main thread.
        // throttleFirst forwards only the first emission in each 1000 ms window, which for this
        // single-reply call is the reply itself.
        searchApi.searchUsers(SSZQNetWork.getAccessToken(), skipCount, search_key).map(new Function<JsonObject, ErrorInfo>() {
            @Override
            public ErrorInfo apply(JsonObject jsonObject) {
                ErrorInfo errorInfo = new ErrorInfo<>();
                // The server signals failure with an err member. Its contents replace the empty
                // ErrorInfo, so object stays unset on errors.
                if (jsonObject.has("err")) {
                    Log.e("searchUsers", jsonObject.toString());
                    JsonObject errObj = jsonObject.getAsJsonObject("err");
                    errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                } else {
                    // If the reply has neither err nor users, jsonArray is null and the next lines
                    // throw; RxJava routes that exception to the subscriber's onError.
                    JsonArray jsonArray = jsonObject.getAsJsonArray("users");
                    // The anonymous TypeToken subclass keeps the generic List<User> type, so Gson
                    // builds User elements instead of maps.
                    Type type = new TypeToken<List<User>>() {
                    }.getType();
                    errorInfo.object = gson.fromJson(jsonArray.toString(), type);
                    errorInfo.setType("success");
                }
                return errorInfo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);
    }

    /**
     * Values for sortType. Only DISTANCE changes behaviour here, by adding a center location to
     * the request.
     */
    public final static String DISTANCE = "distance";
    public final static String TIME = "time";


    /**
     * Searches the activities of one user and sends shipCount as skip_count. channelList must not
     * be null, because its size is read directly.
     */
    public void searchUserActivities(String sarchKey, String sortType, String userId, List<String> channelList,
                                     int shipCount, Observer<ErrorInfo> subscriber) {
        String[] channels = new String[channelList.size()];
        for (int i = 0, l = channelList.size(); i < l; i++) {
            channels[i] = channelList.get(i);
        }
        // Stays [null, null] unless sorting by distance with a stored position. Retrofit then
        // skips both nulls, and no center_location is sent.
        Double[] location = new Double[2];
        if (DISTANCE.equals(sortType)) {
            LatLng latLng = SharedPreferencesUtil.getLastLatLng();
            if (latLng != null) {
                // Longitude goes first. A stored point at latitude 39.9, longitude 116.4 is sent
                // as center_location=116.4&center_location=39.9.
                location[0] = latLng.longitude;
                location[1] = latLng.latitude;
            }
        }
        searchApi.searchUserActivities(SSZQNetWork.getAccessToken(), sarchKey, userId, channels, sortType, location, shipCount).map(new Function<JsonObject, ErrorInfo>() {
            @Override
            public ErrorInfo apply(JsonObject jsonObject) {
                ErrorInfo errorInfo = new ErrorInfo<>();
                if (jsonObject.has("err")) {
                    Log.e("searchUserActivities", jsonObject.toString());
                    JsonObject errObj = jsonObject.getAsJsonObject("err");
                    errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                } else {
                    // Successful replies carry results under activities, which are parsed into
                    // SearchByUserStore entries.
                    JsonArray jsonArray = jsonObject.getAsJsonArray("activities");
                    Type type = new TypeToken<List<SearchByUserStore>>() {
                    }.getType();
                    errorInfo.object = gson.fromJson(jsonArray.toString(), type);
                    errorInfo.setType("success");
                }
                return errorInfo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(subscriber);

    }


    /**
     * Area search of survey points with a fixed page size of ten. For example, shipCount 20 sends
     * skip_count=20&limit=10, the third page. The location comes from the latLng argument rather
     * than from shared preferences, and it is filled only when sorting by distance.
     */
    public void searchSmartSurveyPoiByArea(SearchRegion searchRegion, String searchKey, String sortType, LatLng latLng, List<String> channelList, List<String> lightList, int shipCount, Observer<ErrorInfo> subscriber) {
        String[] channels = new String[channelList.size()];
        for (int i = 0, l = channelList.size(); i < l; i++) {
            channels[i] = channelList.get(i);
        }
        Double[] location = new Double[2];
        if (DISTANCE.equals(sortType) && latLng != null) {
            location[0] = latLng.longitude;
            location[1] = latLng.latitude;
        }
        // A null or empty lightList leaves lights null, so no lights parameter is sent.
        String[] lights = null;
        if (lightList != null && lightList.size() > 0) {
            lights = new String[lightList.size()];
            for (int i = 0, l = lightList.size(); i < l; i++) {
                lights[i] = lightList.get(i);
            }
        }
        // When isAllRegion is set, the big region is passed as null and dropped from the query.
        // Province and market are passed as stored either way.
        searchApi.searchSmartSurveyPoiByArea(SSZQNetWork.getAccessToken(), searchKey, searchRegion.isAllRegion ? null : searchRegion.bigRegion, searchRegion.provinceRegion, searchRegion.market,
                channels, sortType, location, lights, shipCount, 10).map(new Function<JsonObject, ErrorInfo>() {
            @Override
            public ErrorInfo apply(JsonObject jsonObject) {
                ErrorInfo errorInfo = new ErrorInfo<>();
                if (jsonObject.has("err")) {
                    Log.e("searchSmartSurveyPoiByArea", jsonObject.toString());
                    JsonObject errObj = jsonObject.getAsJsonObject("err");
                    errorInfo = gson.fromJson(errObj, ErrorInfo.class);
                } else {
                    // Results arrive under task_pois and are parsed as SimpleTaskPoi entries.
                    // Unlike the other two searches, this chain has no throttleFirst, so the reply
                    // goes straight to the subscriber.
                    JsonArray jsonArray = jsonObject.getAsJsonArray("task_pois");
                    Type type = new TypeToken<List<SimpleTaskPoi>>() {
                    }.getType();
                    errorInfo.object = gson.fromJson(jsonArray.toString(), type);
                    errorInfo.setType("success");
                }
                return errorInfo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


}
