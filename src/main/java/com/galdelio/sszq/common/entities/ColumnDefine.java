/*
 * Defines one column of a question: its server ID, title, type, SKU tag, whether it is required,
 * its number unit, a photo-count range and its option Branch objects. It also holds the IDs of its
 * activity and question. It is saved with LitePal and is Parcelable. writeToParcel writes eleven
 * values and the Parcel constructor reads them in the same order, with the branches nested through
 * Branch.CREATOR. A change to Branch's parcel layout therefore changes how ColumnDefine parcels
 * are read.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ColumnDefine extends DataSupport implements Parcelable {
    /**
     * Gson fills this from "_id"; it is the server's column ID, not the LitePal row ID that getId
     * returns.
     */
    @SerializedName("_id")
    private String column_define_id;       // 列定义的ID
    private String column_title;                // 列标题
    private String column_type;
    private String sku_tag;
    private boolean is_required;     // 是否必填
    private String number_unit;                // 数字类型的单位
    /**
     * Nothing in this class makes sure the minimum is not above the maximum; both are stored as
     * given.
     */
    private int max_take_photo_count;          // 最大的上传照片数量
    private int min_take_photo_count;          // 最小的上传照片数量
    /**
     * Each option here is a full Branch object, parcelled together with all of its own photo
     * lists.
     */
    private List<Branch> branches = new ArrayList<>();    // 其下属的选项
    private String activity_id;                     // 外键，活动的ID
    private String question_id;                     // 所在的问题的ID

    /**
     * Leaves branches empty and every other field at its default, for callers that use setters.
     */
    public ColumnDefine() {
    }

    /**
     * Reads in the same order that writeToParcel writes; a reordering on either side corrupts
     * every field after the change.
     */
    protected ColumnDefine(Parcel in) {
        this.column_define_id = in.readString();
        this.column_title = in.readString();
        this.column_type = in.readString();
        this.sku_tag = in.readString();
        // The required flag is read as a byte, and any non-zero value means true.
        this.is_required = in.readByte() != 0;
        this.number_unit = in.readString();
        this.max_take_photo_count = in.readInt();
        this.min_take_photo_count = in.readInt();
        // Rebuilds each option with Branch.CREATOR; if the sender's list was null, branches ends
        // up null instead of empty.
        this.branches = in.createTypedArrayList(Branch.CREATOR);
        this.activity_id = in.readString();
        this.question_id = in.readString();
    }

    /**
     * Returns LitePal's database row ID, a long that is unrelated to column_define_id.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getColumn_define_id() {
        return column_define_id;
    }

    public void setColumn_define_id(String column_define_id) {
        this.column_define_id = column_define_id;
    }

    public String getColumn_title() {
        return column_title;
    }

    public void setColumn_title(String column_title) {
        this.column_title = column_title;
    }

    public String getColumn_type() {
        return column_type;
    }

    public void setColumn_type(String column_type) {
        this.column_type = column_type;
    }

    public String getSku_tag() {
        return sku_tag;
    }

    public void setSku_tag(String sku_tag) {
        this.sku_tag = sku_tag;
    }

    /**
     * The getter has the same name as the field, is_required, rather than the usual isIs_required
     * form.
     */
    public boolean is_required() {
        return is_required;
    }

    public void setIs_required(boolean is_required) {
        this.is_required = is_required;
    }

    public String getNumber_unit() {
        return number_unit;
    }

    public void setNumber_unit(String number_unit) {
        this.number_unit = number_unit;
    }

    public int getMax_take_photo_count() {
        return max_take_photo_count;
    }

    public void setMax_take_photo_count(int max_take_photo_count) {
        this.max_take_photo_count = max_take_photo_count;
    }

    public int getMin_take_photo_count() {
        return min_take_photo_count;
    }

    public void setMin_take_photo_count(int min_take_photo_count) {
        this.min_take_photo_count = min_take_photo_count;
    }

    public List<Branch> getBranches() {
        return branches;
    }

    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.column_define_id);
        dest.writeString(this.column_title);
        dest.writeString(this.column_type);
        dest.writeString(this.sku_tag);
        dest.writeByte(this.is_required ? (byte) 1 : (byte) 0);
        dest.writeString(this.number_unit);
        dest.writeInt(this.max_take_photo_count);
        dest.writeInt(this.min_take_photo_count);
        // writeTypedList calls each Branch's writeToParcel in turn, so the branches' own layout is
        // nested inside this one.
        dest.writeTypedList(this.branches);
        dest.writeString(this.activity_id);
        dest.writeString(this.question_id);
    }

    /**
     * Android finds this by name to rebuild ColumnDefine objects, so its name and public static
     * final modifiers must stay.
     */
    public static final Creator<ColumnDefine> CREATOR = new Creator<ColumnDefine>() {
        @Override
        public ColumnDefine createFromParcel(Parcel source) {
            return new ColumnDefine(source);
        }

        @Override
        public ColumnDefine[] newArray(int size) {
            return new ColumnDefine[size];
        }
    };

    @Override
    public String toString() {
        // Prints the branches list, which can be long because each Branch prints all of its own
        // fields and photos.
        return "ColumnDefine{" +
                "column_define_id='" + column_define_id + '\'' +
                ", column_title='" + column_title + '\'' +
                ", column_type='" + column_type + '\'' +
                ", sku_tag='" + sku_tag + '\'' +
                ", is_required=" + is_required +
                ", number_unit='" + number_unit + '\'' +
                ", max_take_photo_count=" + max_take_photo_count +
                ", min_take_photo_count=" + min_take_photo_count +
                ", branches=" + branches +
                ", activity_id='" + activity_id + '\'' +
                ", question_id='" + question_id + '\'' +
                '}';
    }
}
