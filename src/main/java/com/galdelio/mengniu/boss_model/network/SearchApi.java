/*
 * Declares the Retrofit search endpoints for users, for one user's activities and for survey
 * points within an area, each returning the server's raw JsonObject through an RxJava Observable.
 * SearchApiImpl creates the proxy, fills in the arrays and location, and turns the replies into
 * ErrorInfo objects.
 */
package com.galdelio.mengniu.boss_model.network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchApi {
    /**
     * skip_count is the paging offset. No limit is sent, so the page size is left to the server.
     */
    @GET("v3/mengniu/search/users")
    Observable<JsonObject> searchUsers(@Query("access_token") String access_token,
                                           @Query("skip_count") int skip_count,
                                           @Query("search_key") String search_key);

    /**
     * For String[] and Double[] parameters, Retrofit repeats the query key once per element and
     * skips null elements. An all-null center_location therefore adds nothing to the URL.
     */
    @GET("v3/mengniu/search/user_activities")
    Observable<JsonObject> searchUserActivities(@Query("access_token") String access_token,
                                                    @Query("search_key") String search_key,
                                                    @Query("user_id") String user_id,
                                                    @Query("mengniu_first_channels") String[] mengniu_first_channels,
                                                    @Query("sort_type") String sort_type,
                                                    @Query("center_location") Double[] center_location,
                                                    @Query("skip_count") int skip_count);

    /**
     * The only search call with an explicit limit. A null region filter or a null lights array is
     * omitted from the query.
     */
    @GET("v3/mengniu/search/smart_survey_poi_by_area")
    Observable<JsonObject> searchSmartSurveyPoiByArea(@Query("access_token") String access_token,
                                                         @Query("search_key") String search_key,
                                                         @Query("mengniu_big_region") String mengniu_big_region,
                                                         @Query("mengniu_province_region") String mengniu_province_region,
                                                         @Query("mengniu_market") String mengniu_market,
                                                         @Query("mengniu_first_channels") String[] mengniu_first_channels,
                                                         @Query("sort_type") String sort_type,
                                                         @Query("center_location") Double[] center_location,
                                                         @Query("lights") String[] lights,
                                                         @Query("skip_count") int skip_count, @Query("limit") int limit);


}
