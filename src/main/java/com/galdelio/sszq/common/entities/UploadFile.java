/*
 * LitePal table row for a single upload file, tied to an activity, a question and a point name,
 * with a string status and type. Columns come from the private fields. isSelected and isClicked
 * are excluded from the table and live only in memory. toString prints every field, these two
 * included.
 */
package com.galdelio.sszq.common.entities;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 上传单个文件的属性
 */

public class UploadFile extends DataSupport {
    /**
     * Named values for the status and type strings; setStatus and setType accept any string, and
     * nothing here checks them against these.
     */
    public static final String WAITING = "waiting";
    public static final String UPLOADING = "uploading";
    public static final String COMMITTED = "committed";
    public static final String UN_FIND = "unFind";
    public static final String AUDIO = "audio";
    public static final String PICTURE = "picture";

    /**
     * LitePal treats a field named id as the auto-assigned primary key, so it is filled when the
     * row is saved, not by callers.
     */
    private int id;
    private String activity_id;
    private String question_id;

    private String file_key;
    private String status;
    private String type;
    private String question_name;
    private String activity_name;
    private String question_type;
    private String poi_name;//所在的poi名称
    private String file_dir;//文件目录
    /**
     * A stored count only; nothing here increments it, and callers write it through
     * setBy_use_number.
     */
    private int by_use_number;//使用的次数
    private long time;

    /**
     * ignore = true keeps these flags out of the table, so they are false on every row loaded from
     * the database; they are public and set directly.
     */
    @Column(ignore = true)
    public boolean isSelected;
    @Column(ignore = true)
    public boolean isClicked;
    /**
     * Kept as a string, so any unit or formatting comes from whoever sets it.
     */
    private String file_size;//文件大小
    private String err_info;//文件上传失败原因


    public UploadFile() {
    }

    /**
     * Fills only these eight fields; type, file_dir, by_use_number, time, file_size and err_info
     * stay null or zero until set. The argument order differs from the field order: status comes
     * second, before the activity id.
     */
    public UploadFile(String file_key, String status, String activity_id, String activity_name,
                      String question_id, String question_name, String question_type, String poi_name) {

        this.file_key = file_key;
        this.status = status;
        this.activity_id = activity_id;
        this.activity_name = activity_name;
        this.question_id = question_id;
        this.question_name = question_name;
        this.question_type = question_type;
        this.poi_name = poi_name;
    }


    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getQuestion_name() {
        return question_name;
    }

    public void setQuestion_name(String question_name) {
        this.question_name = question_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getFile_key() {
        return file_key;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }


    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getErr_info() {
        return err_info;
    }

    public void setErr_info(String err_info) {
        this.err_info = err_info;
    }

    public String getPoi_name() {
        return poi_name;
    }

    public void setPoi_name(String poi_name) {
        this.poi_name = poi_name;
    }

    public String getFile_dir() {
        return file_dir;
    }

    public void setFile_dir(String file_dir) {
        this.file_dir = file_dir;
    }

    public int getBy_use_number() {
        return by_use_number;
    }

    public void setBy_use_number(int by_use_number) {
        this.by_use_number = by_use_number;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Includes the in-memory selection flags, so two log lines for the same stored row can differ.
     */
    @Override
    public String toString() {
        return "UploadFile{" +
                "id=" + id +
                ", activity_id='" + activity_id + '\'' +
                ", question_id='" + question_id + '\'' +
                ", file_key='" + file_key + '\'' +
                ", status='" + status + '\'' +
                ", type='" + type + '\'' +
                ", question_name='" + question_name + '\'' +
                ", activity_name='" + activity_name + '\'' +
                ", question_type='" + question_type + '\'' +
                ", poi_name='" + poi_name + '\'' +
                ", file_dir='" + file_dir + '\'' +
                ", by_use_number=" + by_use_number +
                ", time=" + time +
                ", isSelected=" + isSelected +
                ", isClicked=" + isClicked +
                ", file_size='" + file_size + '\'' +
                ", err_info='" + err_info + '\'' +
                '}';
    }
}
