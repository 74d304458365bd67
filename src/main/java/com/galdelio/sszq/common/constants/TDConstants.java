/*
 * Holds event IDs and labels for analytics reporting; an ID groups events and a label names the
 * specific case under it.
 */
package com.galdelio.sszq.common.constants;

public class TDConstants {
    /**
     * IDs are kept as strings; treating "002" as a number would drop its leading zeros and give a
     * different value.
     */
    public static final String EVENT_ID_OF_ERR = "101";                                         // 应用错误代码
    public static final String EVENT_LABEL_OF_ERR_WITH_UPLOAD_ANSWER = "upload_answer_err";     // 数据上传错误
    public static final String EVENT_LABEL_OF_ERR_WITH_SAVE_UPLOAD_FILE_DATA = "save_upload_file_data";    // 图片更新数据转化错误
    public static final String EVENT_ID_OF_SHARE = "002";                                       // 分享事件代码
    public static final String EVENT_LABEL_OF_SHARE_TASK = "shareTask";                           // 分享任务
    public static final String EVENT_LABEL_OF_SHARE_INVITATION = "shareInvitation";                       // 邀请新手
    public static final String EVENT_LABEL_OF_SHARE_ACHIEVEMENT = "shareAchievement";                       // 分享成就详情
    public static final String EVENT_ID_OF_CHECK_DAY = "003";                                   // 当前时间判断
}
