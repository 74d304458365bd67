package com.galdelio.sszq.common.network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SSZQUAApi {

	/**
	 * 获取二次巡店表单
	 *
	 * @param lat                   纬度
	 * @param lng                   经度
	 * @param countryShortName      国家简称
	 * @param countryLongName       国家名称
	 * @param provinceShortName     省份简称
	 * @param provinceLongName      省份名称
	 * @param cityShortName         城市
	 * @param cityLongName          城市
	 * @param answerGPSAccuracy     GPS精度
	 * @return
	 */
	@FormUrlEncoded
	@POST("v2/activity_template/push_to_order")
	Observable<JsonObject> PHLGrabSurveyUA(@Field("access_token") String accessToken, @Field("activity_template_id") String uaId, @Field("answer_location") double lat, @Field("answer_location") double lng, @Field("country_short_name") String countryShortName, @Field("country_long_name") String countryLongName, @Field("province_short_name") String provinceShortName, @Field("province_long_name") String provinceLongName, @Field("city_short_name") String cityShortName, @Field("city_long_name") String cityLongName, @Field("gps_accuracy") float answerGPSAccuracy);

	/**
	 * 获取巡店表单
	 *
	 * @param lat                   纬度
	 * @param lng                   经度
	 * @param adcode                地区编码
	 * @param answerProvinceName    用户报名省份
	 * @param answerCityName        用户报名城市
	 * @param answerDistrictName    用户报名区县
	 * @return
	 */
	@FormUrlEncoded
	@POST("v2/activity_template/push_to_order")
	Observable<JsonObject> ZHGrabSurveyUA(@Field("access_token") String accessToken, @Field("activity_template_id") String uaId, @Field("answer_adcode") String adcode, @Field("answer_location") double lat, @Field("answer_location") double lng, @Field("answer_province_name") String answerProvinceName, @Field("answer_city_name") String answerCityName, @Field("answer_district_name") String answerDistrictName);

	/**
	 * 支持提交多种类型的扫码结果
	 *
	 * @param params   参数
	 * -----------------------------------------
	 * scan_tag       扫码标识
	 * -----------------------------------------
	 * @return
	 */
	@POST("v2/activity/photo_resource_result")
	Observable<JsonObject> photoResourceResult(@Body RequestBody params);

	/**
	 * 提交二次巡店
	 *
	 * @param json  json格式的参数
	 * -----------------------------------------
	 * questions        问卷提交的数据数组
	 * location         位置(lat,lng)
	 * country_short_name      国家简称
	 * country_long_name       国家名称
	 * province_short_name     省份简称
	 * province_long_name      省份名称
	 * city_short_name         城市简称
	 * city_long_name          城市名称
	 * adcode                  四级地区编码
	 * answer_duration         提交表单用时
	 * scan_code               扫码结果
	 * activity_template_id    活动模板id
	 * activity_template_title 活动模板标题
	 * gps_accuracy            GPS精度
	 * -----------------------------------------
	 * @return
	 */
	@POST("v3/user/activity/submit")
	Observable<JsonObject> submitUA(@Body RequestBody json);

	/**
	 * 获取UA表单
	 * @param uaTemplateId    UA模板id
	 * @param answerAdcode    用户所在城市编码
	 * @param lat    纬度
	 * @param lng    经度
	 * @param answerProvinceName    用户所在省份
	 * @param answerCityName    用户所在城市名
	 * @param answerDistrictName    用户所在地区名
	 * @return UA表单在JSONObject的activity_template属性中
	 */
	@FormUrlEncoded
	@POST("v2/activity_template/new_activity")
	Observable<JsonObject> getOnlineSurvey(@Field("access_token") String accessToken, @Field("activity_template_id") String uaTemplateId, @Field("answer_adcode") String answerAdcode, @Field("answer_location") double lat, @Field("answer_location") double lng, @Field("answer_province_name") String answerProvinceName, @Field("answer_city_name") String answerCityName, @Field("answer_district_name") String answerDistrictName);

	/**
	 * 获取UA表单
	 * @param uaTemplateId    UA模板id
	 * @return 包含UA的相关信息
	 */
	@GET("v2/activity_template")
	Observable<JsonObject> getUATemplateDetail(@Query("access_token") String accessToken, @Query("activity_template_id") String uaTemplateId);

	/**
	 * 获取评论列表
	 * @param accessToken
	 * @param uaId UA id
	 * @return
	 */
	@GET("v2/activity_comment")
	Observable<JsonObject> getComments(@Query("access_token") String accessToken, @Query("activity_id") String uaId);

	/**
	 * 我的UA列表
	 * @param accessToken
	 * @param skipCount
	 * @param limit
	 * @param filterTag		筛选标签
	 * @return
	 */
	@GET("v2/user/activity_list/my")
	Observable<JsonObject> getMyUAs(@Query("access_token") String accessToken, @Query("skip_count") int skipCount, @Query("limit") int limit, @Query("filter_tag") String filterTag);

	/**
	 * 附近的UA列表
	 * @param accessToken
	 * @param skip_count
	 * @param limit
	 * @param location_lat
	 * @param location_lng
	 * @param sort_key
	 * @param device_type
	 * @param app_version_code
	 * @param radius
	 * @param search_key
	 * @return
	 */
	@GET("v2/user/activity_list/nearby")
	Observable<JsonObject> getNormalUAs(@Query("access_token") String accessToken,
	                                    @Query("skip_count") int skip_count,
	                                    @Query("limit") int limit,
	                                    @Query("center_location") double location_lat,
	                                    @Query("center_location") double location_lng,
	                                    @Query("sort_key") String sort_key,
	                                    @Query("device_type") String device_type,
	                                    @Query("app_version_code") String app_version_code,
	                                    @Query("radius") double radius,
	                                    @Query("search_key") String search_key);

	/**
	 * 获取新人试题
	 * @param languageCode
	 * @param accessToken
	 * @return
	 */
	@GET("v2/user/freshman_activity")
	Observable<JsonObject> getFreshmanUA(@Query("language_code") String languageCode, @Query("access_token") String accessToken);

	/**
	 * 领取UA
	 * @param accessToken
	 * @param uaId
	 * @return
	 */
	@FormUrlEncoded
	@POST("v2/user/activity/grab")
	Observable<JsonObject> grabUA(@Field("access_token") String accessToken, @Field("activity_id") String uaId);

	/**
	 * 查询已抢的UA
	 * @param accessToken
	 * @param activityTemplateId  UA模板id
	 * @return
	 */
	@GET("v2/activity_template/grabbed_result")
	Observable<JsonObject> grabbedResult(@Query("access_token") String accessToken, @Query("activity_template_id") String activityTemplateId);

	/**
	 * 获得所有任务的列表
	 * @param accessToken
	 * @param skipCount
	 * @param limit
	 * @return
	 */
	@GET("v2/salesman/order_tasks")
	Observable<JsonObject> getOrderTasks(@Query("access_token") String accessToken, @Query("skip_count") int skipCount, @Query("limit") int limit);

	/**
	 * 获取最近省份的UA
	 * @param accessToken
	 * @param provinceName
	 * @param lat
	 * @param lng
	 * @return
	 */
	@GET("v2/activity/nearest_province_activity")
	Observable<JsonObject> nearestProvinceUA(@Query("access_token") String accessToken, @Query("province_name") String provinceName,
	                                            @Query("center_location")double lat,
	                                            @Query("center_location")double lng);

	/**
	 * 获得我的任务列表
	 * @param accessToken
	 * @param skipCount
	 * @param limit
	 * @return
	 */
	@GET("v2/user/my_order_activity_list")
	Observable<JsonObject> getMyOrderTaskList(@Query("access_token") String accessToken, @Query("skip_count") int skipCount, @Query("limit") int limit);

	/**
	 * 创建订单任务UA
	 * @param accessToken
	 * @param orderTaskId
	 * @param privatePoiId
	 * @return
	 */
	@FormUrlEncoded
	@POST("v2/salesman/create_order")
	Observable<JsonObject> createOrderTaskUA(@Field("access_token") String accessToken, @Field("order_task_id") String orderTaskId, @Field("private_poi_id") String privatePoiId);

	/**
	 * 下单
	 *
	 * @param params --------------------
	 *               order_task_id    任务ID
	 *               sku_prices       [{sku_id,price}…]sku价格数组
	 *               --------------------
	 * @return JSONObject
	 */
	@POST("v2/salesman/place_an_order")
	Observable<JsonObject> placeOrder(@Body RequestBody params);

	/**
	 * 获得任务详情
	 *
	 * @param accessToken    访问令牌
	 * @param orderTaskId    任务ID
	 * @return JSONObject
	 */
	@GET("v2/salesman/order_task_detail")
	Observable<JsonObject> getOrderTaskDetail(@Query("access_token") String accessToken, @Query("order_task_id") String orderTaskId);

	/**
	 * 获得任务内门店
	 *
	 * @param accessToken    访问令牌
	 * @param requestType    请求类型
	 * @param orderTaskId    订单任务ID
	 * @param skipCount      偏移数
	 * @param centerLat      纬度
	 * @param centerLng      经度
	 * @param radius         搜索半径
	 * @param searchKey      搜索关键字
	 * @return JSONObject
	 */
	@GET("v2/salesman/order_task_pois")
	Observable<JsonObject> getOrderTaskPois(@Query("access_token") String accessToken, @Query("request_type") String requestType, @Query("order_task_id") String orderTaskId, @Query("skip_count") int skipCount, @Query("center_location") double centerLat, @Query("center_location") double centerLng, @Query("radius") double radius, @Query("search_key") String searchKey);

	/**
	 * 取消领取门店任务
	 *
	 * @param accessToken        访问令牌
	 * @param orderTaskId        订单任务ID
	 * @param privatePoiId       门店ID
	 * @return JSONObject
	 */
	@FormUrlEncoded
	@POST("v2/salesman/cancel_claim_task_poi")
	Observable<JsonObject> cancelClaim(@Field("access_token") String accessToken, @Field("order_task_id") String orderTaskId, @Field("private_poi_id") String privatePoiId);

	/**
	 * 领取门店任务
	 *
	 * @param json json格式的参数
	 *             -----------------------------------------
	 *             order_task_id    任务ID
	 *             location         领取时经纬度对
	 *             claim_poi_ids    领取门店ID数组
	 *             gps_accuracy     GPS精度
	 *             -----------------------------------------
	 * @return JSONObject
	 */
	@POST("v2/salesman/claim_task_poi")
	Observable<JsonObject> claimTaskPoi(@Body RequestBody json);

	/**
	 * 获取最后一次上传记录
	 *
	 * @param accessToken 访问令牌
	 * @param date_string 日期
	 * @return JSONObject
	 */
	@GET("v3/user/submit_activity_detail")
	Observable<JsonObject> getSubmitActivityDetail(@Query("access_token") String accessToken, @Query("date_string") String date_string);

	/**
	 * 获取线上单
	 *
	 * @param access_token 访问令牌
	 * @param skip_count   偏移量
	 * @param limit        获取条数
	 * @return JSONObject
	 */
	@GET("mengniu/v3/distributor/online_task/list")
	Observable<JsonObject> getOnlineSurvey(@Query("access_token") String access_token, @Query("skip_count") int skip_count, @Query("limit") int limit);

	/**
	 * Sends the caller-built RequestBody as the POST body with no separate token parameter. The
	 * store data and any token must already be inside it.
	 */
	@POST("v3/user/smart_survey/add_new_store")
	Observable<JsonObject> addNewStore(@Body RequestBody body);

	/**
	 * 提交培训试卷
	 * @param json json格式的参数
	 *             -----------------------------------
	 *             access_token             访问令牌
	 *             activity_template_id    活动模板id
	 *             activity_template_title 活动模板标题
	 *             answer_duration         提交表单用时（秒）
	 *             city_id                 城市id
	 *             city_name               城市名字
	 *             city_tag                城市标记
	 *             location                领取时经纬度对
	 *             phone                   电话号码
	 *             questions               问卷提交的数据数组
	 *             -------------------------------------
	 * @return JSONObject
	 */
	@POST("v2/activity/submit_training_paper")
	Observable<JsonObject> submitTrainingPaper(@Body RequestBody json);

	/**
	 * 获取进店任务的访问许可
	 *
	 * @param accessToken   访问令牌
	 * @param taskId        任务ID
	 * @return              JSONObject
	 */
	@GET("v3/user/task/allow_access")
	Observable<JsonObject> isAllowAccess(@Query("access_token") String accessToken, @Query("task_id") String taskId);

	/**
	 * 附近门店
	 *
	 * @param accessToken
	 * @param taskId
	 * @param skipCount
	 * @param limit
	 * @param lat
	 * @param lng
	 * @param sortKey
	 * @param deviceType
	 * @param appVersionCode
	 * @param radius
	 * @param searchKey
	 * @return
	 */
	@GET("v3/user/nearby_smart_task_pois_v2")
	Observable<JsonObject> getNearbySmartTaskPois(@Query("access_token") String accessToken,
				@Query("task_id") String taskId,
				@Query("skip_count") int skipCount,
				@Query("limit") int limit,
				@Query("center_location") double lat,
				@Query("center_location") double lng,
				@Query("sort_key") String sortKey,
				@Query("device_type") String deviceType,
				@Query("app_version_code") String appVersionCode,
				@Query("radius") double radius,
				@Query("search_key") String searchKey);

	/**
	 * 获取进店任务的线下UA
	 *
	 * @param accessToken   访问令牌
	 * @param taskId        任务ID
	 * @param skipCount     偏移量
	 * @param limit         获取条数
	 * @param lat			纬度
	 * @param lng			经度
	 * @param sortKey		排序值
	 * @param deviceType	设备类型
	 * @param appVersionCode	设备版本号
	 * @param radius		半径
	 * @param searchKey		搜索值
	 * @return JSONObject
	 */
	@GET("v3/user/task/nearby_activities")
	Observable<JsonObject> getOfflineUAs(@Query("access_token") String accessToken, @Query("task_id") String taskId,
			@Query("skip_count") int skipCount,
			@Query("limit") int limit,
			@Query("center_location") double lat,
			@Query("center_location") double lng,
			@Query("sort_key") String sortKey,
			@Query("device_type") String deviceType,
			@Query("app_version_code") String appVersionCode,
			@Query("radius") double radius,
			@Query("search_key") String searchKey);

	/**
	 * 获取新增门店问卷
	 *
	 * @param accessToken   访问令牌
	 * @param taskId        任务ID
	 * @return JSONObject
	 */
	@GET("v3/user/task/new_store_paper")
	Observable<JsonObject> getNewStorePaper(@Query("access_token") String accessToken, @Query("task_id") String taskId);

	/**
	 * 放弃UA
	 *
	 * @param accessToken   访问令牌
	 * @param id     		activityId
	 * @return JSONObject
	 */
	@FormUrlEncoded
	@POST("/v2/user/activity/give_up")
	Observable<JsonObject> giveUpUA(@Field("access_token") String accessToken, @Field("activity_id") String id);

	/**
	 * Both values travel as query parameters on a GET. A null taskId leaves task_id out of the URL
	 * rather than sending an empty value.
	 */
	@GET("v3/user/online_task_template")
	Observable<JsonObject> getOnlineTaskTemplate(@Query("access_token") String accessToken, @Query("task_id") String taskId);

	@POST("v3/user/smart_activity_comment")
	@FormUrlEncoded
	Observable<JsonObject> evaluateSmartQuestionUA(@Field("access_token") String accessToken, @Field("activity_id") String activityId, @Field("comment_status") String comment_status, @Field("comment_content") String comment_content);

	/**
	 * 门店最近拜访用户
	 *
	 * @param accessToken   访问令牌
	 * @param privatePoiId  门店id
	 * @return JSONObject
	 */
	@GET("v3/user/private_poi/recent_visit_user")
	Observable<JsonObject> getRecentUser (@Query("access_token") String accessToken,
			@Query("private_poi_id") String privatePoiId);

	/**
	 * 上传智能试题
	 */
	@POST("v3/smart_activity/submit")
	Observable<JsonObject> uploadBlockSmartQuestions(@Body RequestBody json);


	/**
	 * 获取智能试题
	 */
	@GET("v3/user/activity/smart_questions")
	Observable<JsonObject> getSmartQuestions(
			@Query("access_token") String accessToken,
			@Query("activity_id") String activityId);

	/**
	 * 门店最近拜访图片记录
	 *
	 * @param accessToken   访问令牌
	 * @param privatePoiId  门店id
	 * @return JSONObject
	 */
	@GET("v3/user/mengniu_store_recent_visit_photos")
	Observable<JsonObject> getKPIsPhotos (@Query("access_token") String accessToken,
			@Query("private_poi_id") String privatePoiId);

	/**
	 * 探店记录-根据角色查看-门店数据记录
	 *
	 * @param accessToken   访问令牌
	 * @param privatePoiId  门店id
	 * @return JSONObject
	 */
	@GET("v3/user/smart_task_poi_records")
	Observable<JsonObject> getPoiRecordsByRole (@Query("access_token") String accessToken,
			@Query("private_poi_id") String privatePoiId);

	/**
	 * 门店kpi
	 *
	 * @param accessToken   访问令牌
	 * @param privatePoiId  门店id
	 * @return JSONObject
	 */
	@GET("v3/mengniu/dashboard/getSingleStoreKpis")
	Observable<JsonObject> getKPIs (@Query("access_token") String accessToken,
			@Query("private_poi_id") String privatePoiId);

	/**
	 * 探店记录-根据时间查看-门店数据记录
	 *
	 * @param accessToken   访问令牌
	 * @param privatePoiId  门店id
	 * @param skipCount     偏移
	 * @param limit         条数
	 * @return JSONObject
	 */
	@GET("v3/user/smart_visit_records")
	Observable<JsonObject> getPoiRecordsByTime (@Query("access_token") String accessToken,
			@Query("private_poi_id") String privatePoiId,
			@Query("skip_count") int skipCount,
			@Query("limit") int limit);

	/**
	 * 获取最近提交的UA id列表
	 */
	@GET("v3/user/recent_submit_activity_ids")
	Observable<JsonObject> getRecentlySubmittedUAIds(@Query("access_token") String accessToken);

	/**
	 * 获取附近的点位信息
	 *
	 * @param accessToken    访问令牌
	 * @param activityId     活动ID
	 * @param activityTemplateId 活动模板ID
	 * @param lat            纬度
	 * @param lng            经度
	 * @return JSONObject
	 */
	@GET("v2/nearby_private_pois")
	Observable<JsonObject> getPois(@Query("access_token") String accessToken, @Query("activity_id") String activityId, @Query("activity_template_id") String activityTemplateId, @Query("center_location") double lat, @Query("center_location") double lng);

	/**
	 * 处理中的任务
	 * @param accessToken   访问令牌
	 * @param skipCOunt			skipCount
	 * @param limit				条数
	 * @param sortType			排序类型
	 * @return JSONObject
	 */
	@GET("v3/user/processing_task")
	Observable<JsonObject> getProcessingTasks(@Query("access_token") String accessToken, @Query("skip_count") int skipCOunt, @Query("limit")int limit, @Query("sort_type")String sortType);


	/**
	 * 进店
	 *
	 * @param accessToken   访问令牌
	 * @param taskId        任务ID
	 * @param privatePoiId  门店id
	 * @return JSONObject
	 */
	@FormUrlEncoded
	@POST("v3/user/create_smart_task_activity")
	Observable<JsonObject> createSmartTaskActivity(@Field("access_token") String accessToken, @Field("task_id") String taskId, @Field("private_poi_id") String privatePoiId);


	/**
	 * 删除处理中的任务
	 * @param accessToken   访问令牌
	 * @param activityId			活动id
	 * @return JSONObject
	 */
	@FormUrlEncoded
	@POST("v3/firm_user/smart_task/delete_activity")
	Observable<JsonObject> deleteUpUA(@Field("access_token") String accessToken, @Field("activity_id") String activityId);

	/**
	 * 地图查看附近门店
	 * @param accessToken   访问令牌
	 * @param center_location_lat			纬度
	 * @param center_location_lng 			经度
	 * @param radius						搜索半径
	 * @param search_key					搜索关键字
	 * @return JSONObject
	 */
	@GET("v3/user/nearby_smart_task_pois_on_map_v2")
	Observable<JsonObject> nearbySmartTaskPoisOnMapV2(@Query("access_token") String accessToken,
	                                                   @Query("center_location") double center_location_lat,
	                                                   @Query("center_location") double center_location_lng,
	                                                   @Query("radius") double radius,
	                                                   @Query("search_key")String search_key);


	/**
	 * 获取智能试题公式
	 */
	@GET("v3/user/activity/smart_question_formulas")
	Observable<JsonObject> getSmartQuestionFormulas(@Query("access_token") String accessToken,
			@Query("activity_id")String activityId);

	/**
	 * 获取活动执行状态
	 *
	 * @param accessToken  访问令牌
	 * @param activityId   活动ID
	 * @return
	 */
	@GET("v3/user/activity_status")
	Observable<JsonObject> getActivityStatus(@Query("access_token") String accessToken, @Query("activity_id") String activityId);

	/**
	 * 附近门店-地图
	 * @param access_token		访问令牌
	 * @param lat				纬度
	 * @param lng				经度
	 * @param radius			半径
	 * @param search_key		搜索值
	 * @return
	 */
	@GET("v3/user/nearby_smart_task_pois_on_map")
	Observable<JsonObject> nearbySmartTaskPoisOnMap(@Query("access_token") String access_token, @Query("center_location") double lat
			, @Query("center_location") double lng, @Query("radius") double radius, @Query("search_key") String search_key);

	/**
	 * 提交门店信息
	 *
	 * @param json json格式的参数
	 * @return JSONObject
	 */
	@POST("v2/activity/submit_poi")
	Observable<JsonObject> submitPoi(@Body RequestBody json);

	/**
	 * 巡店
	 * @param json 参数
	 * @return
	 */
	@POST("v3/user/submit_smart_activity")
	Observable<JsonObject> submitSQUA(@Body RequestBody json);

	/**
	 * Takes a prebuilt RequestBody, like photoResourceResult. The batch of scan codes and any
	 * token are exactly what the caller serialised; this interface adds nothing to them.
	 */
	@POST("v3/user/activity/batch_import_question_scan_codes")
	Observable<JsonObject> batchImportQuestionScanCodes(@Body RequestBody params);

	/**
	 * 更新SKU完成进度
	 */
	@FormUrlEncoded
	@POST("v2/user/activity/update_sku_process")
	Observable<JsonObject> updateSKUProcess(@Field("access_token") String accessToken, @Field("activity_id") String activityId, @Field("complete_sku_count") int complete_sku_count);

	/**
	 * 获取sku价格
	 */
	@FormUrlEncoded
	@POST("v2/firm_user/group_sku_price/search_latest ")
	Observable<JsonObject> searchSKU (@Field("access_token") String accessToken, @Field("sku_code") String sku_code);

	/**
	 * 门店详情
	 *
	 * @param accessToken   访问令牌
	 * @param privatePoiId  门店id
	 * @param selectText    查询字段
	 * @return JSONObject
	 */
	@GET("v3/private_poi/detail")
	Observable<JsonObject> getPoiDetail(@Query("access_token") String accessToken, @Query("private_poi_id") String privatePoiId, @Query("select_text") String selectText);

	/**
	 * 问卷模板列表
	 */
	@GET("v2/activity_templates")
	Observable<JsonObject> getSurveyUAs(@Query("access_token") String accessToken, @Query("skip_count") int skipCount, @Query("limit") int limit, @Query("adcode") String adcode, @Query("sort_key") String sortKey, @Query("device_type") String deviceType, @Query("app_version_code") String appVersionCode);

	/**
	 * 获取UA的所有图片
	 */
	@GET("v3/user/smart_survey/all_photos")
	Observable<JsonObject> getUAAllPhotos(@Query("access_token") String accessToken, @Query("activity_id") String activityId);

	/**
	 * UA详情
	 */
	@GET("v2/user/activity")
	Observable<JsonObject> getUADetail(@Query("access_token") String accessToken, @Query("activity_id") String uaId);

	/**
	 * 重做智能试题UA
	 */
	@FormUrlEncoded
	@POST("v3/user/smart_activity/redo")
	Observable<JsonObject> redoSQActivity(@Field("access_token") String accessToken, @Field("activity_id") String activityId);

	/**
	 * 提交评论
	 */
	@FormUrlEncoded
	@POST("v2/activity_comment")
	Observable<JsonObject> setComment(@Field("access_token") String accessToken, @Field("activity_id") String uaId, @Field("comment") String comment);

	/**
	 * 提交新人试题
	 */
	@FormUrlEncoded
	@POST("v2/user/submit_freshman_activity")
	Observable<JsonObject> submitFreshmanUA(@Field("access_token") String accessToken, @Field("language_code") String languageCode, @Field("questions") String questions, @Field("location") double lat, @Field("location") double lng, @Field("city_tag") String cityTag, @Field("phone") String phone, @Field("answer_duration") int answerDuration);
}
