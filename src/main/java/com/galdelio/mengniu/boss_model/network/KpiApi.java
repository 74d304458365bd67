/*
 * Declares the Retrofit endpoints for the KPI charts. Each method maps one GET path under
 * v3/mengniu to a call whose query string is built from its annotated parameters. It returns an
 * RxJava Observable that emits the server's reply as an untyped Gson JsonObject. Nothing is parsed
 * or checked here, so every caller must read the fields it needs and handle error payloads itself.
 * Most methods share one parameter list: chart view, a start and end value, access token, task id,
 * big region and province region. A few insert an extra filter, and the last two take a wider set
 * of filters. Retrofit drops any query parameter whose value is null, so passing null for a String
 * filter leaves it out of the URL.
 */
package com.galdelio.mengniu.boss_model.network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Only the interface is written here; Retrofit generates the implementation at runtime. The
 * relative paths in the annotations are resolved against that Retrofit instance's base URL. They
 * must keep starting without a slash, or they would resolve against the host root instead of the
 * base path.
 */
public interface KpiApi {
    /**
     * Area breakdown of the modern zuo figures. Parameters are bound by position and annotation,
     * not by name. Callers must pass them in the declared order: chart_view, start_date, end_date,
     * access_token, task_id, big region, province region. The two longs are primitives and are
     * always sent, so zero appears as start_date=0 rather than being omitted.
     */
    @GET("v3/mengniu/kpi/modern/zuo_by_area")
    Observable<JsonObject> modernZuoByArea(@Query("chart_view") String chart_view,
                                              @Query("start_date") long start_date,
                                              @Query("end_date") long end_date,
                                              @Query("access_token") String access_token,
                                              @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * Time-series twin of modernZuoByArea. It has the same parameter list, and only the last path
     * segment changes from by_area to by_time, a pairing that most endpoints below repeat.
     */
    @GET("v3/mengniu/kpi/modern/zuo_by_time")
    Observable<JsonObject> modernZuoByTime(@Query("chart_view") String chart_view,
                                              @Query("start_date") long start_date,
                                              @Query("end_date") long end_date,
                                              @Query("access_token") String access_token,
                                              @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * twenty_store version of the zuo area call. The method name says zuo while the path says
     * new_store_market, so match this method to server requests by its path.
     */
    @GET("v3/mengniu/kpi/twenty_store/new_store_market_by_area")
    Observable<JsonObject> twentyZuoByArea(@Query("chart_view") String chart_view,
                                              @Query("start_date") long start_date,
                                              @Query("end_date") long end_date,
                                              @Query("access_token") String access_token,
                                              @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * Time counterpart of twentyZuoByArea, calling new_store_market_by_time with the same seven
     * parameters.
     */
    @GET("v3/mengniu/kpi/twenty_store/new_store_market_by_time")
    Observable<JsonObject> twentyZuoByTime(@Query("chart_view") String chart_view,
                                              @Query("start_date") long start_date,
                                              @Query("end_date") long end_date,
                                              @Query("access_token") String access_token,
                                              @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * Area breakdown from the twenty_store fcl_standard_detail path. Its arguments follow the
     * shared list exactly, so a null region drops that filter rather than sending an empty value.
     */
    @GET("v3/mengniu/kpi/twenty_store/fcl_standard_detail_by_area")
    Observable<JsonObject> twentyZhengxiangdabiaoByArea(@Query("chart_view") String chart_view,
                                                           @Query("start_date") long start_date,
                                                           @Query("end_date") long end_date,
                                                           @Query("access_token") String access_token,
                                                           @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * By-time form of the twenty_store fcl_standard_detail query, with the shared argument order.
     */
    @GET("v3/mengniu/kpi/twenty_store/fcl_standard_detail_by_time")
    Observable<JsonObject> twentyZhengxiangdabiaoByTime(@Query("chart_view") String chart_view,
                                                           @Query("start_date") long start_date,
                                                           @Query("end_date") long end_date,
                                                           @Query("access_token") String access_token,
                                                           @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * SKU count by area for twenty_store. Matching modern and ma endpoints differ only in the path
     * segment after kpi/.
     */
    @GET("v3/mengniu/kpi/twenty_store/sku_count_by_area")
    Observable<JsonObject> twentySkuCountByArea(@Query("chart_view") String chart_view,
                                                   @Query("start_date") long start_date,
                                                   @Query("end_date") long end_date,
                                                   @Query("access_token") String access_token,
                                                   @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * Time counterpart of twentySkuCountByArea.
     */
    @GET("v3/mengniu/kpi/twenty_store/sku_count_by_time")
    Observable<JsonObject> twentySkuCountByTime(@Query("chart_view") String chart_view,
                                                   @Query("start_date") long start_date,
                                                   @Query("end_date") long end_date,
                                                   @Query("access_token") String access_token,
                                                   @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * ma member of the SKU count family. The ma, modern and twenty_store SKU count methods take
     * identical arguments, so a caller switches family by choosing the method alone.
     */
    @GET("v3/mengniu/kpi/ma/sku_count_by_area")
    Observable<JsonObject> maSkuCountByArea(@Query("chart_view") String chart_view,
                                               @Query("start_date") long start_date,
                                               @Query("end_date") long end_date,
                                               @Query("access_token") String access_token,
                                               @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * Time counterpart of maSkuCountByArea.
     */
    @GET("v3/mengniu/kpi/ma/sku_count_by_time")
    Observable<JsonObject> maSkuCountByTime(@Query("chart_view") String chart_view,
                                               @Query("start_date") long start_date,
                                               @Query("end_date") long end_date,
                                               @Query("access_token") String access_token,
                                               @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);


    /**
     * ma version of the zuo pair. Like the twenty_store one, it points at new_store_market rather
     * than at a zuo path.
     */
    @GET("v3/mengniu/kpi/ma/new_store_market_by_area")
    Observable<JsonObject> MAZuoByArea(@Query("chart_view") String chart_view,
                                              @Query("start_date") long start_date,
                                              @Query("end_date") long end_date,
                                              @Query("access_token") String access_token,
                                              @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * Time counterpart of MAZuoByArea, calling ma/new_store_market_by_time.
     */
    @GET("v3/mengniu/kpi/ma/new_store_market_by_time")
    Observable<JsonObject> MAZuoByTime(@Query("chart_view") String chart_view,
                                              @Query("start_date") long start_date,
                                              @Query("end_date") long end_date,
                                              @Query("access_token") String access_token,
                                              @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);



    /**
     * The ma fcl_standard_detail pair is split: this by_time method comes first, and its by_area
     * partner follows CNYByArea.
     */
    @GET("v3/mengniu/kpi/ma/fcl_standard_detail_by_time")
    Observable<JsonObject> MAZhengxiangdabiaoByTime(@Query("chart_view") String chart_view,
                                                       @Query("start_date") long start_date,
                                                       @Query("end_date") long end_date,
                                                       @Query("access_token") String access_token,
                                                       @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * cny SKU detail broken down by area; its time counterpart is CNYByTime further down.
     */
    @GET("v3/mengniu/kpi/cny/sku_detail_by_area")
    Observable<JsonObject> CNYByArea(@Query("chart_view") String chart_view,
                                        @Query("start_date") long start_date,
                                        @Query("end_date") long end_date,
                                        @Query("access_token") String access_token,
                                        @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);


    /**
     * Area half of the ma fcl_standard_detail pair whose time half is MAZhengxiangdabiaoByTime.
     */
    @GET("v3/mengniu/kpi/ma/fcl_standard_detail_by_area")
    Observable<JsonObject> MAZhengxiangdabiaoByArea(@Query("chart_view") String chart_view,
                                        @Query("start_date") long start_date,
                                        @Query("end_date") long end_date,
                                        @Query("access_token") String access_token,
                                        @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);


    /**
     * Time half of the cny sku_detail pair, with the shared argument order.
     */
    @GET("v3/mengniu/kpi/cny/sku_detail_by_time")
    Observable<JsonObject> CNYByTime(@Query("chart_view") String chart_view,
                                        @Query("start_date") long start_date,
                                        @Query("end_date") long end_date,
                                        @Query("access_token") String access_token,
                                        @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * Day-old SKU figures by area. Unlike the shared list, sku_tag_name sits between end_date and
     * access_token. Copying an argument list from another method would shift the token into the
     * tag slot without a compile error, because both are String.
     */
    @GET("v3/mengniu/kpi/modern/sku_day_old_by_area")
    Observable<JsonObject> rilingByArea(@Query("chart_view") String chart_view,
                                                       @Query("start_date") long start_date,
                                                       @Query("end_date") long end_date,
                                           @Query("sku_tag_name") String sku_tag_name,
                                                       @Query("access_token") String access_token,
                                           @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);


    /**
     * Time version of rilingByArea, with sku_tag_name in the same inserted position.
     */
    @GET("v3/mengniu/kpi/modern/sku_day_old_by_time")
    Observable<JsonObject> rilingByTime(@Query("chart_view") String chart_view,
                                                       @Query("start_date") long start_date,
                                                       @Query("end_date") long end_date,
                                           @Query("sku_tag_name") String sku_tag_name,
                                                       @Query("access_token") String access_token,
                                           @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);




    /**
     * Pie data for promotions. promotion_tag_name is the first argument, placed before chart_view
     * rather than appended at the end.
     */
    @GET("v3/mengniu/kpi/modern/promotion_by_pie")
    Observable<JsonObject> promotionByPie(@Query("promotion_tag_name") String promotion_tag_name,
                                             @Query("chart_view") String chart_view,
                                             @Query("start_date") long start_date,
                                             @Query("end_date") long end_date,
                                             @Query("access_token") String access_token,
                                             @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * Promotion structure view. price_type and promotion_tag_name come ahead of chart_view, so the
     * shared list starts at the third argument.
     */
    @GET("v3/mengniu/kpi/modern/promotion_by_structure")
    Observable<JsonObject> promotionByStrcture(@Query("price_type") String price_type,
                                                  @Query("promotion_tag_name") String promotion_tag_name,
                                                  @Query("chart_view") String chart_view,
                                                  @Query("start_date") long start_date,
                                                  @Query("end_date") long end_date,
                                                  @Query("access_token") String access_token,
                                                  @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * heap_resource_percent as a fold-line series. duitouBar below reads the structure form of the
     * same resource with identical arguments.
     */
    @GET("v3/mengniu/kpi/modern/heap_resource_percent_on_fold_line")
    Observable<JsonObject> duitouLine(@Query("chart_view") String chart_view,
                                         @Query("start_date") long start_date,
                                         @Query("end_date") long end_date,
                                         @Query("access_token") String access_token,
                                         @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);


    /**
     * Structure form of the heap_resource_percent data, with the shared argument order.
     */
    @GET("v3/mengniu/kpi/modern/heap_resource_percent_on_structure")
    Observable<JsonObject> duitouBar(@Query("chart_view") String chart_view,
                                        @Query("start_date") long start_date,
                                        @Query("end_date") long end_date,
                                        @Query("access_token") String access_token,
                                        @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * modern SKU count by area; it is called exactly like the ma and twenty_store SKU count
     * methods.
     */
    @GET("v3/mengniu/kpi/modern/sku_count_by_area")
    Observable<JsonObject> ModernSkuCountByArea(@Query("chart_view") String chart_view,
                                                   @Query("start_date") long start_date,
                                                   @Query("end_date") long end_date,
                                                   @Query("access_token") String access_token,
                                                   @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);


    /**
     * Time counterpart of ModernSkuCountByArea.
     */
    @GET("v3/mengniu/kpi/modern/sku_count_by_time")
    Observable<JsonObject> ModernSkuCountByTime(@Query("chart_view") String chart_view,
                                                   @Query("start_date") long start_date,
                                                   @Query("end_date") long end_date,
                                                   @Query("access_token") String access_token,
                                                   @Query("task_id") String task_id, @Query("mengniu_big_region") String mengniuBigRegion, @Query("mengniu_province_region") String mengniuProvinceRegion);

    /**
     * Per-user KPI query with its own argument order and no task_id. access_token comes first,
     * followed by user_role, query_type, the chart and date values and statistical_item. Five
     * region or group filters follow, from big region down to small group. Any String filter may
     * be null to leave it out, while start_date and end_date are always sent.
     */
    @GET("v3/mengniu/user_kpis")
    Observable<JsonObject> personKPIs(@Query("access_token") String access_token,
                                         @Query("user_role") String user_role,
                                         @Query("query_type") String query_type,
                                         @Query("chart_view") String chart_view,
                                         @Query("start_date") long start_date,
                                         @Query("end_date") long end_date,
                                         @Query("statistical_item") String statistical_item,
                                         @Query("mengniu_big_region") String mengniu_big_region,
                                         @Query("mengniu_province_region") String mengniu_province_region,
                                         @Query("mengniu_market_region") String mengniu_market_region,
                                         @Query("mengniu_user_region") String mengniu_user_region,
                                         @Query("mengniu_small_group") String mengniu_small_group);

    /**
     * Market KPI query. access_token comes first, then dimension, kpi_tag and
     * mengniu_first_channel, the chart and date values, and only the big and province region
     * filters. As with every method here, the raw JsonObject is returned, and the caller must
     * check for an error member.
     */
    @GET("v3/mengniu/market_kpis")
    Observable<JsonObject> marketKPIs(@Query("access_token") String access_token,
                                         @Query("dimension") String dimension,
                                         @Query("kpi_tag") String kpi_tag,
                                         @Query("mengniu_first_channel") String mengniu_first_channel,
                                         @Query("chart_view") String chart_view,
                                         @Query("start_date") long start_date,
                                         @Query("end_date") long end_date,
                                         @Query("mengniu_big_region") String mengniu_big_region,
                                         @Query("mengniu_province_region") String mengniu_province_region);

}
