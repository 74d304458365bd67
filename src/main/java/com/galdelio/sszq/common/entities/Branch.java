/*
 * Describes one option of a smart questionnaire question: display text and photo, selection state,
 * required photo count, the photos taken and links to the owning activity and question. It is
 * saved through LitePal and implements Parcelable so it can pass between screens. writeToParcel
 * and the Parcel constructor handle the same sixteen fields in the same order, and CREATOR
 * connects the two. The parcel order differs from the field declaration order, for example
 * branch_value is read eleventh, so a new field must be added at the same position in both
 * methods.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

// 智能问卷问题中的选项
public class Branch extends DataSupport implements Parcelable {
    @SerializedName("_id")
    private String branch_id;       // 选项的ID
    private String branch_value;    // 日志问卷的显示\选中是使用的
    private String task;            // 选中此项，如果有任务则存入这里
    private String display_value;   // 显示给的显示值
    private String display_photo;   // 选项的照片
    private int take_photo_count;   // 需要的上传照片数量
    private boolean selected;       // 此选项是否被选中
    /**
     * take_photos holds plain strings, while take_photo_objects holds richer TakePhotoObject
     * entries; both start empty, and each is parcelled separately.
     */
    private List<String> take_photos = new ArrayList<>();   // 拍照获得的照片
    private List<TakePhotoObject> take_photo_objects = new ArrayList<>(); // 拍照获得的照片和GPS信息
    private String serverActivityId;// 活动Id
    private String serverQuestionId;// 问题Id
    private boolean isDismiss;     // 是否默认隐藏该选择
    private boolean is_default_selected;
    /**
     * This field has a getter but no setter here; in this class only the Parcel constructor
     * assigns it.
     */
    private long smartquestion_id;       // 选项所属的智能问卷的ID
    private boolean is_template;

    private int task_publish_version;      // 任务发布的版本

    /**
     * Leaves both photo lists empty and every other field at its default, for code that builds an
     * option through setters.
     */
    public Branch() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts every
     * later value into the wrong field.
     */
    protected Branch(Parcel in) {
        this.branch_id = in.readString();
        this.display_value = in.readString();
        this.display_photo = in.readString();
        this.take_photo_count = in.readInt();
        // Booleans travel as one byte: writeToParcel writes 1 or 0, and any non-zero byte reads
        // back as true.
        this.selected = in.readByte() != 0;
        // A null list written by writeStringList comes back as null here, not as an empty list, so
        // the field-initializer default does not apply.
        this.take_photos = in.createStringArrayList();
        // Each photo object is rebuilt through TakePhotoObject.CREATOR, so that class's own parcel
        // order must match too.
        this.take_photo_objects = in.createTypedArrayList(TakePhotoObject.CREATOR);
        this.serverActivityId = in.readString();
        this.serverQuestionId = in.readString();
        this.isDismiss = in.readByte() != 0;
        this.branch_value = in.readString();
        this.is_default_selected = in.readByte() != 0;
        this.smartquestion_id = in.readLong();
        this.is_template = in.readByte() != 0;
        this.task = in.readString();
        this.task_publish_version = in.readInt();
    }

    /**
     * Returns LitePal's database row ID through getBaseObjId, which is a long and unrelated to
     * branch_id.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getDisplay_value() {
        return display_value;
    }

    public void setDisplay_value(String display_value) {
        this.display_value = display_value;
    }

    public String getDisplay_photo() {
        return display_photo;
    }

    public void setDisplay_photo(String display_photo) {
        this.display_photo = display_photo;
    }

    public int getTake_photo_count() {
        return take_photo_count;
    }

    public void setTake_photo_count(int take_photo_count) {
        this.take_photo_count = take_photo_count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<String> getTake_photos() {
        return take_photos;
    }

    public void setTake_photos(List<String> take_photos) {
        this.take_photos = take_photos;
    }

    public List<TakePhotoObject> getTake_photo_objects() {
        return take_photo_objects;
    }

    public void setTake_photo_objects(List<TakePhotoObject> take_photo_objects) {
        this.take_photo_objects = take_photo_objects;
    }

    public String getServerActivityId() {
        return serverActivityId;
    }

    /**
     * The parameter is named activity_id, but the value goes into serverActivityId; the same
     * pattern applies to setServerQuestionId.
     */
    public void setServerActivityId(String activity_id) {
        this.serverActivityId = activity_id;
    }

    public String getServerQuestionId() {
        return serverQuestionId;
    }

    public void setServerQuestionId(String question_id) {
        this.serverQuestionId = question_id;
    }

    public boolean isDismiss() {
        return isDismiss;
    }

    public void setDismiss(boolean dismiss) {
        isDismiss = dismiss;
    }

    public String getBranch_value() {
        return branch_value;
    }

    public void setBranch_value(String branch_value) {
        this.branch_value = branch_value;
    }

    public boolean isIs_default_selected() {
        return is_default_selected;
    }

    public void setIs_default_selected(boolean is_default_selected) {
        this.is_default_selected = is_default_selected;
    }

    public long getSmartquestionId() {
        return smartquestion_id;
    }

    public boolean isIs_template() {
        return is_template;
    }

    public void setIs_template(boolean is_template) {
        this.is_template = is_template;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public int getTask_publish_version() {
        return task_publish_version;
    }

    public void setTask_publish_version(int task_publish_version) {
        this.task_publish_version = task_publish_version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.branch_id);
        dest.writeString(this.display_value);
        dest.writeString(this.display_photo);
        dest.writeInt(this.take_photo_count);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.take_photos);
        dest.writeTypedList(this.take_photo_objects);
        dest.writeString(this.serverActivityId);
        dest.writeString(this.serverQuestionId);
        dest.writeByte(this.isDismiss ? (byte) 1 : (byte) 0);
        dest.writeString(this.branch_value);
        dest.writeByte(this.is_default_selected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.smartquestion_id);
        dest.writeByte(this.is_template ? (byte) 1 : (byte) 0);
        dest.writeString(this.task);
        dest.writeInt(this.task_publish_version);
    }

    /**
     * Android finds this field by name to rebuild options from a Parcel, and ColumnDefine uses it
     * to read its branches list.
     */
    public static final Creator<Branch> CREATOR = new Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel source) {
            return new Branch(source);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };

    @Override
    public String toString() {
        // Includes both photo lists, whose output in turn depends on each element's own toString.
        return "Branch{" +
                "branch_id='" + branch_id + '\'' +
                ", display_value='" + display_value + '\'' +
                ", display_photo='" + display_photo + '\'' +
                ", take_photo_count=" + take_photo_count +
                ", selected=" + selected +
                ", take_photos=" + take_photos +
                ", take_photo_objects=" + take_photo_objects +
                ", serverActivityId='" + serverActivityId + '\'' +
                ", serverQuestionId='" + serverQuestionId + '\'' +
                ", isDismiss=" + isDismiss +
                ", branch_value='" + branch_value + '\'' +
                ", is_default_selected=" + is_default_selected +
                ", smartquestion_id=" + smartquestion_id +
                ", is_template=" + is_template +
                ", task='" + task + '\'' +
                ", task_publish_version=" + task_publish_version +
                '}';
    }
}
