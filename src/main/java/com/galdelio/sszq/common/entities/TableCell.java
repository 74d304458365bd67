/*
 * Holds one answer cell of a table question, which can be stored through LitePal, filled from JSON
 * by Gson and passed between Android components as a Parcel. column_type decides which answer
 * field applies: text, number, true/false, photos or branches. Date answers are the only converted
 * value: the setter turns a yyMMdd string into epoch millis and the getter turns the millis back.
 * Both therefore need column_type set first. The Parcel writer and the Parcel constructor handle
 * the same fields in the same order, ending with the public isFocus flag.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TableCell extends DataSupport implements Parcelable {

    /**
     * These values are compared against column_type. Of them, only DATE_BLANK changes how
     * number_answer is stored or returned in this class.
     */
    public static final String TRUE_FALSE = "true_false";
    public static final String DATE_BLANK = "date_blank";
    public static final String NUMBER_BLANK = "number_blank";
    public static final String BLANK = "blank";
    public static final String PHOTO = "photo";
    public static final String SINGLE = "single";
    public static final String MULTI = "multi";

    /**
     * Gson fills this from the JSON key "_id". It is separate from the LitePal row id that getId()
     * returns.
     */
    @SerializedName("_id")
    private String cell_id;
    private String column_title;
    private String column_type;
    /**
     * The lists start empty, but a setter or the Parcel constructor can replace them with null,
     * since createTypedArrayList returns null when a null list was written.
     */
    private List<Branch> branches = new ArrayList<>();
    private List<String> take_photos = new ArrayList<>();
    /**
     * For DATE_BLANK columns this holds epoch millis as text, not the yyMMdd form that callers
     * pass in and get back.
     */
    private String number_answer;
    private String string_answer;
    private boolean boolean_answer;
    private boolean is_required;
    private int max_take_photo_count;
    private int min_take_photo_count;
    private List<TakePhotoObject> take_photo_objects = new ArrayList<>();
    private String sku_tag;
    private String activity_id;
    private String question_id;

    /**
     * LitePal's database row id, not the server id held in cell_id.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getCell_id() {
        return cell_id;
    }

    public void setCell_id(String cell_id) {
        this.cell_id = cell_id;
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

    public List<Branch> getBranches() {
        return branches;
    }

    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }

    public List<String> getTake_photos() {
        return take_photos;
    }

    public void setTake_photos(List<String> take_photos) {
        this.take_photos = take_photos;
    }

    // Date answers are stored as epoch millis and exposed as "yyMMdd"
    public String getNumber_answer() {
        // column_type is dereferenced first, so a null type throws NullPointerException. A null or
        // empty number_answer skips the conversion and is returned as it is.
        if (column_type.equals(DATE_BLANK) && !TextUtils.isEmpty(number_answer)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date(Long.parseLong(number_answer));
            // Formatting with a four-digit year and then dropping the first two characters gives
            // yyMMdd, with the day taken in the device's default time zone. Long.parseLong throws
            // NumberFormatException if the field holds anything but a long, for example text
            // restored from a Parcel or the database, since both bypass the setter.
            return sdf.format(date).substring(2);
        }
        return number_answer;
    }

    public void setNumber_answer(String number_answer) {
        // Like the getter, this needs a non-null column_type. For DATE_BLANK a null input clears
        // the answer instead of being parsed.
        if (column_type.equals(DATE_BLANK)) {
            if (number_answer == null) {
                this.number_answer = null;
                return;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            try {
                // Prefixing "20" turns six digits yyMMdd into yyyyMMdd, so only years 2000 to 2099
                // can be entered. The result is local midnight of that day in the default time
                // zone. Because SimpleDateFormat is lenient by default, an out-of-range month or
                // day rolls over instead of failing.
                Date date = sdf.parse("20" + number_answer);
                this.number_answer = String.valueOf(date.getTime());
                return;
            } catch (ParseException e) {
                // When parsing fails, the answer is cleared rather than storing text that is not
                // millis.
                e.printStackTrace();
                this.number_answer = null;
                return;
            }
        }

        this.number_answer = number_answer;
    }

    public String getString_answer() {
        return string_answer;
    }

    public void setString_answer(String string_answer) {
        this.string_answer = string_answer;
    }

    public boolean isBoolean_answer() {
        return boolean_answer;
    }

    public void setBoolean_answer(boolean boolean_answer) {
        this.boolean_answer = boolean_answer;
    }

    public boolean is_required() {
        return is_required;
    }

    public void setIs_required(boolean is_required) {
        this.is_required = is_required;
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

    public List<TakePhotoObject> getTake_photo_objects() {
        return take_photo_objects;
    }

    public void setTake_photo_objects(List<TakePhotoObject> take_photo_objects) {
        this.take_photo_objects = take_photo_objects;
    }

    public String getSku_tag() {
        return sku_tag;
    }

    public void setSku_tag(String sku_tag) {
        this.sku_tag = sku_tag;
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
        // This field order is the Parcel format and must match the Parcel constructor exactly.
        // number_answer goes out as the raw field, bypassing the getter, so date millis cross
        // unchanged in both directions.
        dest.writeString(this.cell_id);
        dest.writeString(this.column_title);
        dest.writeString(this.column_type);
        dest.writeTypedList(this.branches);
        dest.writeStringList(this.take_photos);
        dest.writeString(this.number_answer);
        dest.writeString(this.string_answer);
        // Each boolean travels as one byte, 1 for true and 0 for false. The constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.boolean_answer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_required ? (byte) 1 : (byte) 0);
        dest.writeInt(this.max_take_photo_count);
        dest.writeInt(this.min_take_photo_count);
        dest.writeTypedList(this.take_photo_objects);
        dest.writeString(this.sku_tag);
        dest.writeString(this.activity_id);
        dest.writeString(this.question_id);
        dest.writeByte(isFocus ? (byte) 1 : (byte) 0);
    }

    public TableCell() {
    }

    protected TableCell(Parcel in) {
        this.cell_id = in.readString();
        this.column_title = in.readString();
        this.column_type = in.readString();
        // Nested lists are rebuilt with each element type's own CREATOR, so Branch and
        // TakePhotoObject must keep their Parcel formats in step with what this class writes.
        this.branches = in.createTypedArrayList(Branch.CREATOR);
        this.take_photos = in.createStringArrayList();
        this.number_answer = in.readString();
        this.string_answer = in.readString();
        this.boolean_answer = in.readByte() != 0;
        this.is_required = in.readByte() != 0;
        this.max_take_photo_count = in.readInt();
        this.min_take_photo_count = in.readInt();
        this.take_photo_objects = in.createTypedArrayList(TakePhotoObject.CREATOR);
        this.sku_tag = in.readString();
        this.activity_id = in.readString();
        this.question_id = in.readString();
        this.isFocus = in.readByte() != 0;
    }

    /**
     * Android looks up this static field to rebuild TableCell objects, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<TableCell> CREATOR = new Creator<TableCell>() {
        @Override
        public TableCell createFromParcel(Parcel source) {
            return new TableCell(source);
        }

        @Override
        public TableCell[] newArray(int size) {
            return new TableCell[size];
        }
    };

    @Override
    public String toString() {
        return "TableCell{" +
                "cell_id='" + cell_id + '\'' +
                ", column_title='" + column_title + '\'' +
                ", column_type='" + column_type + '\'' +
                ", branches=" + branches +
                ", take_photos=" + take_photos +
                ", number_answer='" + number_answer + '\'' +
                ", string_answer='" + string_answer + '\'' +
                ", boolean_answer=" + boolean_answer +
                ", is_required=" + is_required +
                ", max_take_photo_count=" + max_take_photo_count +
                ", min_take_photo_count=" + min_take_photo_count +
                ", take_photo_objects=" + take_photo_objects +
                ", sku_tag='" + sku_tag + '\'' +
                ", activity_id='" + activity_id + '\'' +
                ", question_id='" + question_id + '\'' +
                ", isFocus=" + isFocus +
                '}';
    }

    /**
     * This public flag is carried through the Parcel and toString. No accessor in this class reads
     * or writes it.
     */
    public boolean isFocus;
}
