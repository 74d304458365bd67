/*
 * Event object carrying a UserActivity and a string type. The constants supply type strings for
 * updating or removing a UserActivity, updating its online id, and reporting file upload state.
 * The type is a free string, and nothing here restricts it to the constants.
 */
package com.galdelio.sszq.common.entities.eventBus;

import com.galdelio.sszq.common.entities.UserActivity;

/**
 * UA事件
 * 
 */
public class UAEvent {
    public static final String UPDATE_USER_ACTIVITY = "updateUA";
    public static final String REMOVE_USER_ACTIVITY = "removeUA";
    public static final String UPDATE_ONLINE_USER_ACTIVITY_ID = "updateOnlineUAId";
    //单个UA所有文件都已上传成功
    public static final String SINGLE_UA_ALL_FILES_UPLOADED = "singleUAAllFilesUploaded";
    //所有UA的所有文件都已上传成功
    public static final String ALL_UAS_ALL_FILES_UPLOADED = "allUAsAllFilesUploaded";
    //有正在上传文件的UA
    public static final String HAVE_UAS_FILES_UPLOADING = "haveUAsFilesUploading";
    //有未上传文件的UA
    public static final String HAVE_UAS_FILES_NEED_UPLOAD = "haveUAsFilesNeedUpload";

    private UserActivity userActivity;
    private String type;

    /**
     * Both fields stay null until the setters run, so getType returns null on a bare instance.
     */
    public UAEvent() {
    }

    /**
     * Neither argument is checked; the type does not have to be one of the constants.
     */
    public UAEvent(UserActivity userActivity, String type) {
        this.userActivity = userActivity;
        this.type = type;
    }

    public UserActivity getUserActivity() {
        return userActivity;
    }

    public void setUserActivity(UserActivity userActivity) {
        this.userActivity = userActivity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
