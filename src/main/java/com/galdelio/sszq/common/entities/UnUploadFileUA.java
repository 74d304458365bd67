/*
 * LitePal table row describing a group of files for one activity that are waiting to upload or are
 * uploading. The type column holds one of the three state codes below, and getUnUploadUACount
 * counts rows by querying that column directly.
 */
package com.galdelio.sszq.common.entities;

import org.litepal.crud.DataSupport;

/**
 * 未上传和正在上传的文件
 */

public class UnUploadFileUA extends DataSupport {
    /**
     * State codes stored in type; a new row has type 0, which matches none of them until a caller
     * sets one.
     */
    public static final int UN_UPLOAD = 1;
    public static final int UPLOADING = 2;
    public static final int UPLOADED = 3;
    private String activity_id;
    private String activity_name;

    private String activity_icon;
    /**
     * uploaded_number and file_number are stored independently; nothing here keeps the first at or
     * below the second.
     */
    private int uploaded_number;
    private int file_number;
    private int type;
    private long files_size;

    private String file_dir;//文件目录
    private String poi_name;//所在的poi名称


    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public int getUploaded_number() {
        return uploaded_number;
    }

    public void setUploaded_number(int uploaded_number) {
        this.uploaded_number = uploaded_number;
    }

    public int getFile_number() {
        return file_number;
    }

    public void setFile_number(int file_number) {
        this.file_number = file_number;
    }

    public long getFiles_size() {
        return files_size;
    }

    public void setFiles_size(long files_size) {
        this.files_size = files_size;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getActivity_icon() {
        return activity_icon;
    }

    public void setActivity_icon(String activity_icon) {
        this.activity_icon = activity_icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFile_dir() {
        return file_dir;
    }

    public void setFile_dir(String file_dir) {
        this.file_dir = file_dir;
    }

    public String getPoi_name() {
        return poi_name;
    }

    public void setPoi_name(String poi_name) {
        this.poi_name = poi_name;
    }

    public static int getUnUploadUACount() {
        // The int code becomes the string "1" for the placeholder, because where takes string
        // arguments; the count covers only UN_UPLOAD rows, not UPLOADING or UPLOADED ones.
        return DataSupport.where("type=?", "" + UN_UPLOAD).count(UnUploadFileUA.class);
    }
}
