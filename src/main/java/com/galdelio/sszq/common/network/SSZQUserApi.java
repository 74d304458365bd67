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

/**
 * 负责所有与服务器网络交互的接口,与用户相关
 */
public interface SSZQUserApi {

	/**
	 * 发送短信验证码
	 * @param phone
	 * @param requestType           发送类型：注册、登录、忘记密码
	 * @return 服务器返回
	 */
	@FormUrlEncoded
	@POST("v3/sms/verify_code")
	Observable<JsonObject> getSMSCode(@Field("username") String phone, @Field("request_type") String requestType);

	/**
	 * This variant belongs to the sign-in flow, so no access_token is sent. The account is
	 * identified by username, user_id and device_id instead. The boolean is_replace is always
	 * present in the form, written as "true" or "false". It posts to sign_in/replace_wechatuser, a
	 * different path from replaceWechatUserOfNormal.
	 */
	@FormUrlEncoded
	@POST("v3/user/sign_in/replace_wechatuser")
	Observable<JsonObject> replaceWechatUserOfLogin(@Field("is_replace") boolean is_replace, @Field("username") String userName, @Field("user_id") String user_id, @Field("device_id") String device_id);

	/**
	 * Sends the code value together with the current access_token. Because code is a String,
	 * passing null drops the field entirely rather than sending an empty value.
	 */
	@FormUrlEncoded
	@POST("v3/user/bind_wechat")
	Observable<JsonObject> wechatBind(@Field("access_token") String accessToken, @Field("code") String code);

	/**
	 * This is the counterpart of replaceWechatUserOfLogin for an already signed-in user. The
	 * access_token takes the place of username and device_id, and only user_id is sent alongside
	 * it.
	 */
	@FormUrlEncoded
	@POST("v3/user/replace_wechatuser")
	Observable<JsonObject> replaceWechatUserOfNormal(@Field("access_token") String accessToken, @Field("user_id") String userId);


	/**
	 * 注册
	 *
	 * @param phone                 电话号码
	 * @param password              密码
	 * @param smsVerifyId           短信Id
	 * @param verifyCode            验证码
	 * @param deviceId              设备id
	 * @param deviceName            设备名称
	 * @param InvitationCode        邀请码
	 * @return 服务器返回JSON元素
	 */
	@FormUrlEncoded
	@POST("v3/user/sign_up")
	Observable<JsonObject> signup(@Field("username") String phone, @Field("password") String password, @Field("sms_verify_id") String smsVerifyId, @Field("verify_code") String verifyCode, @Field("device_id") String deviceId, @Field("device_name") String deviceName, @Field("invitation_code") String InvitationCode);

	/**
	 * 登录—密码
	 *
	 * @param phone                 电话号码
	 * @param password              密码
	 * @param deviceId              设备id
	 * @param deviceName            设备名称
	 * @param lastSignInType        登录的方式
	 * @return 服务器返回JSON元素
	 */
	@FormUrlEncoded
	@POST("v3/user/sign_in")
	Observable<JsonObject> signInByPwd(@Field("username") String phone,  @Field("sign_in_type") String lastSignInType, @Field("password") String password, @Field("device_id") String deviceId, @Field("device_name") String deviceName);

	/**
	 * 登录--验证码
	 *
	 * @param phone                 电话号码
	 * @param lastSignInType        登录的方式
	 * @param smsVerifyId           短信Id
	 * @param verifyCode            验证码
	 * @param deviceId              设备id
	 * @param deviceName            设备名称
	 * @return 服务器返回JSON元素
	 */
	@FormUrlEncoded
	@POST("v3/user/sign_in")
	Observable<JsonObject> signInByCode(@Field("username") String phone, @Field("sign_in_type") String lastSignInType, @Field("sms_verify_id") String smsVerifyId, @Field("verify_code") String verifyCode, @Field("device_id") String deviceId, @Field("device_name") String deviceName);

	/**
	 * 忘记密码
	 *
	 *
	 * @param phone                 电话号码
	 * @param newPassword           密码
	 * @param verifyCode            验证码
	 * @param smsVerifyId           短信Id
	 * @return 服务器返回JSON元素
	 */
	@FormUrlEncoded
	@POST("v3/user/forget_password")
	Observable<JsonObject> forgetPassword(@Field("username") String phone, @Field("new_password") String newPassword, @Field("sms_verify_id") String smsVerifyId, @Field("verify_code") String verifyCode);

	/**
	 * 校验验证码
	 *
	 * @param code           验证码
	 * @param smsVerifyId           短信Id
	 * @return 服务器返回JSON元素
	 */
	@FormUrlEncoded
	@POST("v2/sms/valid_verify_code")
	Observable<JsonObject> validVerifyCode(@Field("access_token") String accessToken, @Field("code") String code, @Field("sms_verify_id") String smsVerifyId);

	/**
	 * 获取消息列表
	 *
	 * @param accessToken   访问令牌
	 * @param skipCount     偏移位置
	 * @param limit         获取的条数
	 * @return JsonObject
	 */
	@GET("v2/user/message_list")
	Observable<JsonObject> getMessageList(@Query("access_token") String accessToken, @Query("skip_count") int skipCount, @Query("limit") int limit);

	/**
	 * 获取未读消息数量
	 *
	 * @param access_token  访问令牌
	 * @return JSONObject
	 */
	@GET("v2/user/message/count/unread")
	Observable<JsonObject> getUnreadMessageCount(@Query("access_token") String access_token);

	/**
	 * 获取上传图片的token
	 *
	 * @param accessToken   访问令牌
	 * @return JSONObject
	 */
	@GET("token/image/upload")
	Observable<JsonObject> getImageToken(@Query("access_token") String accessToken);

	/**
	 * 获取上传语音文件的token
	 *
	 * @param accessToken   访问令牌
	 * @param mp3_key
	 * @return
	 */
	@GET("token/media/upload")
	Observable<JsonObject> getMediaToken(@Query("access_token") String accessToken, @Query("mp3_key") String mp3_key);

	/**
	 * 获取奖赏的信息
	 *
	 * @param access_token  访问令牌
	 * @return JsonObject
	 */
	@GET("v2/user/activity/rewards")
	Observable<JsonObject> getMyRewardInfo(@Query("access_token") String access_token);

	/**
	 * 获取应用信息
	 *
	 * @param access_token  访问令牌
	 * @param app_edition   应用程序版本号
	 * @return JSONOBject
	 */
	@GET("user/app_info")
	Observable<JsonObject> getAppInfo(@Query("access_token") String access_token, @Query("app_edition") String app_edition);

	/**
	 * 获取我的排行榜
	 *
	 * @param access_token 访问令牌
	 * @return JsonObject
	 */
	@GET("v2/user/activity/rankings")
	Observable<JsonObject> getRankings(@Query("access_token") String access_token);

	/**
	 * 独立登录界面--扫二维码登录
	 * @param accessToken 访问令牌
	 * @param qrcodeId 二维码ID
	 * @return JSONObject
	 */
	@FormUrlEncoded
	@POST("/v2/user/scan_qrcode")
	Observable<JsonObject> scanQRCodeToEntry(@Field("access_token") String accessToken, @Field("qrcode_id") String qrcodeId);

	/**
	 * 获取我的所有下级代理或用户列表
	 *
	 * @param accessToken   访问令牌
	 * @return JSONObject
	 */
	@GET("v2/user/slaves")
	Observable<JsonObject> getSlaves(@Query("access_token") String accessToken);

	/**
	 * 员工登录
	 *
	 * @param username  用户名
	 * @param password  密码
	 * @return JSONObject
	 */
	@FormUrlEncoded
	@POST("v2/user/staff_sign_in")
	Observable<JsonObject> staffSignIn(@Field("username") String username, @Field("password") String password);


	/**
	 * 获得行业分类
	 * @return JSONObject
	 */
	@GET("v2/user/default_jobs")
	Observable<JsonObject> getDefaultJobs(@Query("access_token") String accessToken, @Query("language_code")String app_version_code);

	/**
	 * 获取快速提交用的任务数、新人试题连接
	 *
	 * @param adcode          地区编码
	 * @param deviceType      设备类型
     * @param appVersionCode  设备版本号
	 * @return JSONObject
	 */
	@GET("v2/user/task_brief")
	Observable<JsonObject> getCountAndFreshmanUrl(@Query("access_token") String accessToken, @Query("adcode") String adcode, @Query("device_type")String deviceType, @Query("app_version_code")int appVersionCode);

	/**
	 * 微信-绑定
	 *
	 * @param json json格式的参数
	 *             -----------------------------------
	 *             access_token    访问令牌
	 *             unionid         unionid
	 *             -----------------------------------
	 * @return JSONObject
	 */
	@POST("v2/user/wechat_bind")
	Observable<JsonObject> facebookBind(@Body RequestBody json);


	/**
	 * 微信登录
	 *
	 * @param json json格式的参数
	 *             -----------------------------------
	 *             unionid         unionid
	 *             device_id       设备id
	 *             device_name     设备名称
	 *             -----------------------------------
	 * @return JSONObject
	 */
	@POST("v2/user/wechat_sign_in")
	Observable<JsonObject> facebookSignIn(@Body RequestBody json);

	/**
	 * 签到
	 *
	 * @return JSONOBject
	 */
	@POST("v2/user/daily_attendance/today")
	Observable<JsonObject> checkToday(@Query("access_token") String accessToken);


	/**
	 * 查看当日是否签到
	 *
	 * @return JSONObject
	 */
	@GET("v2/user/daily_attendance/today")
	Observable<JsonObject> isCheckToday(@Query("access_token") String accessToken);


	/**
	 * 更新设备信息
	 *
	 * @param mobile_soft_release       安卓系统版本
	 * @param mobile_manufacturer       设备生产厂商
	 * @param mobile_model              设备模型
	 * @return JSONObject
	 */
	@FormUrlEncoded
	@POST("/v2/user/mobile_device_info")
	Observable<JsonObject> updateDeviceInfo(@Field("access_token") String accessToken, @Field("mobile_soft_release") String mobile_soft_release, @Field("mobile_manufacturer") String mobile_manufacturer, @Field("mobile_model") String mobile_model);

	/**
	 * 更新registration_id
	 *
	 * @param registrationId 推送注册ID
	 * @param deviceName     设备名称
	 * @return JSONObject
	 */
	@FormUrlEncoded
	@POST("user/device_registration")
	Observable<JsonObject> updateRegistrationId(@Field("access_token") String accessToken, @Field("registration_id") String registrationId, @Field("device_name") String deviceName);

	/**
	 * 清除当日签到
	 */
	@POST("v2/user/clear_today_attendance")
	Observable<JsonObject>clearAttendance(@Query("access_token") String accessToken);

	/**
	 * 用户认证
	 *
	 * @param accessToken       访问令牌
	 * @return  JSONObject
	 */
	@FormUrlEncoded
	@POST("user/authenticate")
	Observable<JsonObject> authenticate(@Field("access_token") String accessToken);

	/**
	 * 输入邀请码
	 *
	 * @param invitationCode        邀请码
	 * @return                      JSONObject
	 */
	@FormUrlEncoded
	@POST("v2/user/invitation_code")
	Observable<JsonObject> invitationCode(@Field("access_token") String accessToken, @Field("invitation_code") String invitationCode);


	/**
	 * 绑定手机
	 * @param accessToken   令牌
	 * @param phone         手机号
	 * @return              JSONObject
	 */
	@FormUrlEncoded
	@POST("v2/user/bind_phone")
	Observable<JsonObject> bindPhone(@Field("access_token") String accessToken, @Field("phone") String phone);


	/**
	 * 更新用户位置
	 * @param json json格式的参数
	 *             -----------------------------------
	 *             access_token        访问令牌
	 *             location            经纬度
	 *             -----------------------------------
	 * @return JSONObject
	 */
	@POST("v2/user/update_user_location")
	Observable<JsonObject> updateLocation(@Body RequestBody json);

	/**
	 * 完善个人信息接口
	 * @param json json格式的参数
	 *             -----------------------------------
	 *             access_token     访问令牌
	 * 			   nickname         昵称
	 * 			   gender           性别
	 *             head_icon        头像
	 *             born_year        出生年
	 *             born_month       出生月
	 *             born_day         出生日
	 *             city_id          居住城市id
	 *             city_name        居住城市
	 *             adcode           居住城市
	 *             work_at_id       企业id
	 *             work_at          企业名称
	 *             jobs             工作职位
	 *             -----------------------------------
	 * @return JSONObject
	 */
	@POST("v2/user/update_base_info")
	Observable<JsonObject> updateBaseInfo(@Body RequestBody json);

	/**
	 * 修改密码
	 *
	 * @param oldPassword       原密码
	 * @param newPassword       新密码
	 * @param accessToken 		令牌
	 * @return  JSONObject
	 */
	@FormUrlEncoded
	@POST("mengniu/v2/user/password/update")
	Observable<JsonObject> modifyPwd(@Field("access_token") String accessToken, @Field("old_password") String oldPassword, @Field("new_password") String newPassword);

	/**
	 * 更新头像
	 *  @param accessToken 令牌
	 * @param iconUrl     头像
	 * @return JSONObject
	 */
	@FormUrlEncoded
	@POST("v2/user/update_head_photo")
	Observable<JsonObject> updateHeadPhoto(@Field("access_token") String accessToken, @Field("head_photo_url") String iconUrl);


	/**
	 * 获取地区tree
	 *
	 * @return the tree 树
	 */
	@GET("mengniu/v3/area/tree")
	Observable<JsonObject> getAreaTree (@Query("access_token") String accessToken);


	/**
	 * 获取business tree
	 *
	 * @return the mengniu platform
	 */
	@GET("user/get_mengniu_platform")
	Observable<JsonObject> getMengniuPlatform (@Query("access_token") String accessToken);

	/**
	 * 获取销售排名
	 *
	 * @param accessToken       令牌
	 * @param mengniuBigRegion  业务区域
	 * @param limit             条数
	 * @param skipCount         偏移量
	 * @return the sales rank
	 */
	@GET("mengniu/v2/user/sales_ranking")
	Observable<JsonObject> getSalesRanking (@Query("access_token") String accessToken,
			@Query("mengniu_big_region") String mengniuBigRegion,
			@Query("limit") int limit,
			@Query("skip_count") int skipCount);

	/**
	 * 获取点位排名
	 *
	 * @param accessToken       令牌
	 * @param mengniuBigRegion  业务区域
	 * @param limit             条数
	 * @param skipCount         偏移量
	 * @param role				角色
	 * @return the sales rank
	 */
	@GET("mengniu/v2/user/store_point_rankings_by_role")
	Observable<JsonObject> getStorePointRankings (@Query("access_token") String accessToken,
			@Query("skip_count") int skipCount,
			@Query("limit") int limit,
			@Query("role") String role,
			@Query("mengniu_big_region") String mengniuBigRegion);

	/**
	 * 获取用户列表
	 *
	 * @param accessToken            令牌
	 * @param role            角色
	 * @param mengniuBigRegion       发展区域
	 * @param mengniuProvinceRegion  省区域
	 * @param mengniuMarket          市场
	 * @param mengniuUserRegion      用户区域
	 * @param mengniuSmallGroup      用户小组
	 * @param limit                  条数
	 * @param skipCount              偏移
	 * @return the user list
	 */
	@GET("mengniu/v2/user/get_list_by_app")
	Observable<JsonObject> getUserList (@Query("access_token") String accessToken,@Query("user_role") String role,
			@Query("mengniu_big_region") String mengniuBigRegion,
			@Query("mengniu_province_region") String mengniuProvinceRegion,
			@Query("mengniu_market") String mengniuMarket,
			@Query("mengniu_user_region") String mengniuUserRegion,
			@Query("mengniu_small_group") String mengniuSmallGroup,
			@Query("limit") int limit,@Query("skip_count") int skipCount);

	/**
	 * The message is posted as the caller's RequestBody, unchanged. Unlike setMsgRead, this method
	 * has no access_token parameter, so any token has to be part of the body.
	 */
	@POST("v3/mengniu/message/create")
	Observable<JsonObject> messageCreate(@Body RequestBody json);

	/**
	 * 已读消息
	 */
	@GET("v3/mengniu/message/read")
	Observable<JsonObject> setMsgRead(@Query("access_token") String accessToken, @Query("message_id") String message_id);

	/**
	 * An absolute URL overrides the base URL, so this call goes straight to the public Google
	 * Geocoding service, not the app backend. Its JsonObject follows that service's response
	 * format rather than the backend's. latlng takes one string with latitude and longitude joined
	 * by a comma, for example "31.23,121.47". Retrofit appends the query parameters after the
	 * literal "?".
	 */
	@GET("https://maps.googleapis.com/maps/api/geocode/json?")
	Observable<JsonObject> getGoogleGeoCoding(@Query("latlng") String lat_long, @Query("key") String key, @Query("result_type") String result_type);

	/**
	 * This absolute URL also bypasses the base URL and calls the Baidu coordinate conversion
	 * service directly. The parameter names do not match their keys: the third parameter, ak,
	 * fills the "to" key, and the fourth, AppKey, fills "ak". Callers must pass the target
	 * coordinate system third and the key fourth.
	 */
	@GET("http://api.map.baidu.com/geoconv/v1/?")
	Observable<JsonObject> getBaiduLatLng(@Query("coords") String coords, @Query("from") String from, @Query("to") String ak, @Query("ak") String AppKey);

	/**
	 * 获取四级编码下的集团名称
	 *
	 * @param access_token        访问令牌
	 * @return                    JSONObject
	 */
	@GET("v2/user/group_ads")
	Observable<JsonObject> getGroupADs(@Query("access_token") String access_token);

	/**
	 * 获取消息未读数
	 */
	@GET("v3/mengniu/message/unread/count")
	Observable<JsonObject> getMNUnreadMsgCount(@Query("access_token") String accessToken);

	/**
	 * @param accessToken
	 * @param limit
	 * @param skipCount
	 * @return
	 */
	@GET("v3/mengniu/message/list")
	Observable<JsonObject> getMNMessageList(@Query("access_token") String accessToken, @Query("limit") int limit,
			@Query("skip_count") int skipCount);

	/**
	 * A plain GET with the token as a query parameter. Like the other calls, it returns the
	 * unparsed JsonObject, so the caller reads the region fields by name.
	 */
	@GET("mengniu/v2/user/user_regions")
	Observable<JsonObject> getUserRegions(@Query("access_token") String access_token);

	/**
	 * 取消绑定微信
	 */
	@FormUrlEncoded
	@POST("v3/user/cancel_bind_wechat")
	Observable<JsonObject> cancelBindWechat(@Field("access_token") String accessToken);

	/**
	 * 设备登录
	 */
	@FormUrlEncoded
	@POST("v2/user/device_sign_in")
	Observable<JsonObject> deviceSignIn(@Field("device_id") String deviceId, @Field("device_name") String deviceName);

	/**
	 * 发送验证码到手机
	 */
	@FormUrlEncoded
	@POST("v2/sms/verify_code")
	Observable<JsonObject> getVerifyCode(@Field("access_token") String accessToken, @Field("phone") String phone);

	/**
	 * 设置消息已读
	 */
	@FormUrlEncoded
	@POST("v2/user/message/update/read")
	Observable<JsonObject> setReaded(@Field("access_token") String accessToken, @Field("message_id") String messageId);

	/**
	 * 微信授权登录
	 */
	@FormUrlEncoded
	@POST("v3/user/sign_in/wechat_authorize")
	Observable<JsonObject> wechatAuthorize(@Field("code") String code, @Field("username") String userName, @Field("device_id") String deviceId, @Field("device_name") String deviceName);
}
