/*
 * Holds one day's app usage record, saved through LitePal. It stores the day's start time, the
 * milliseconds used that day and whether the record has already been sent to the server.
 */
package com.galdelio.sszq.common.entities;

import org.litepal.crud.DataSupport;

// 应用信息类
public class AppInfo extends DataSupport {
    private long last_day_time;                     // 记录的一天开始毫秒数
    private long use_time;                          // 记录的当天使用时间，毫秒
    private boolean is_uploaded;                    // 记录的当天的数据是否已上传到服务器

    public long getLast_day_time() {
        return last_day_time;
    }

    public void setLast_day_time(long last_day_time) {
        this.last_day_time = last_day_time;
    }

    public long getUse_time() {
        return use_time;
    }

    public void setUse_time(long use_time) {
        this.use_time = use_time;
    }

    /**
     * The getter is named isIs_uploaded because it follows the field name is_uploaded.
     */
    public boolean isIs_uploaded() {
        return is_uploaded;
    }

    public void setIs_uploaded(boolean is_uploaded) {
        this.is_uploaded = is_uploaded;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "last_day_time=" + last_day_time +
                ", use_time=" + use_time +
                ", is_uploaded=" + is_uploaded +
                '}';
    }
}
