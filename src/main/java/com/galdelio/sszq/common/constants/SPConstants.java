/*
 * Collects the string keys under which the app saves small settings and counters, such as a token,
 * task counts, guide flags and last-used inputs. The class has only constants and no methods. What
 * type of value sits under each key is settled by the code that reads and writes it, not here. The
 * key is the quoted string, not the constant name, so changing a string means data saved under the
 * old string is no longer found under the new one.
 */
package com.galdelio.sszq.common.constants;

/**
 * Keys mix snake_case and camelCase, so copy each spelling exactly rather than normalizing them to
 * one style.
 */
public final class SPConstants {
    public static final String ACHIEVEMENT_SHARE_PAGE_URL = "task_achievement_page_url";       // 成就分享页面
    public static final String TASK_SHARE_PAGE_URL = "task_share_page_url";                     // 任务分享页面
    public static final String POINT_SHOP_PAGE_URL = "point_shop_page_url";                     // 积分商城页地址
    public static final String CANCEL_SCORE_TIME = "cancelScoreTime";                           // 分享扣分的时间
    public static final String IS_GRADED_IN_MARKER = "isGradedInMarker";                        // 应用商店是否评分
    public static final String IS_GUIDE = "isGuide";                                            // 是否是第一次进入应用
    public static final String IS_OPEN_FLASH = "isOpenFlash";
    public static final String IS_USE_ORIGINAL_IMAGE = "isUseOriginalImage";                    // 是否使用原图
    /**
     * A token string is stored under this key like any other value; nothing in this class marks it
     * as special.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String ONLINE_TASK_COUNT = "online_task_count";                         // 在线任务数量
    public static final String APP_VIDEO_KEY = "app_video_key";                                 // 需要播放的视频的key
    public static final String MY_PROCESSING_TASK_COUNT = "my_processing_task_count";           // 我的任务中的执行中数量
    public static final String MY_ORDER_ACTIVITY_COUNT = "my_order_activity_count";             // 我的订单中我的活动的可转账数量
    public static final String IS_CW_GROUP = "is_cw_group";                                     // 是否是CW组
    public static final String FRESHMAN_DATA = "freshmanData";                                  // 新手引导
    public static final String IS_SHOW_SHARE = "isShowShare";                                   // 新手是否已经在评分页面分享
    /**
     * Neither this key nor DEBUG_URL says what format its value has; check the code that writes it
     * before reading it.
     */
    public static final String CURRENT_CITY = "current_city";
    public static final String DEBUG_URL = "debugUrl";
    public static final String WATCH_FRESHMAN_VIDEO = "watchFreshmanVideo";                     // 是否已经看过新手的第一次引导视频
    public static final String IS_COMMIT_INPUT_INVITE = "isCommitInputInvite";                  // 应用内填写邀请码的引导有没有提交
    public static final String LAST_UA_ANSWER = "lastUAAnswer";                                 // 最近一次查地址的答案，用于自动填充
    public static final String LAST_SELECT_SEARCH_TYPE = "lastSelectSearchType";                // 最后一次选择的搜索 searchPOI 搜索商店 searchArea 搜索范围
    public static final String LAST_LOCATION = "lastLocation";                                  // 最近一次定位信息
    /**
     * Like the other flag keys, this one only names a slot. The value is presumably a boolean, but
     * that is decided by the caller.
     */
    public static final String IS_INSTALLED = "isInstalled";                                    // 是否检测过是否安装过应用
}
