/*
 * Holds one row of a table question: a label, its TableCell list, two class labels, existence and
 * answered flags, and the activity and question ids it belongs to. It can be stored through
 * LitePal, filled from JSON by Gson with "_id" mapped to row_id, and passed as a Parcel. In that
 * Parcel each cell is written in TableCell's own format. The isChange flag lives only in memory.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class TableRow extends DataSupport implements Parcelable {

    @SerializedName("_id")
    private String row_id;
    private String first_name;
    private List<TableCell> cells = new ArrayList<>();
    private boolean is_exist;
    private String first_class;
    private String second_class;
    /**
     * This field is exposed as isAnswer() and setAnswer(), not under its own name.
     */
    private boolean isAnswer;
    /**
     * This flag is left out of the LitePal table and is not written to the Parcel. It is therefore
     * false on any copy loaded from the database or rebuilt from a Parcel.
     */
    @Column(ignore = true)
    public boolean isChange;
    private String activity_id;
    private String question_id;

    /**
     * LitePal database row id, separate from the server id in row_id.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getRow_id() {
        return row_id;
    }

    public void setRow_id(String row_id) {
        this.row_id = row_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public List<TableCell> getCells() {
        return cells;
    }

    public void setCells(List<TableCell> cells) {
        this.cells = cells;
    }

    public boolean is_exist() {
        return is_exist;
    }

    public void setIs_exist(boolean is_exist) {
        this.is_exist = is_exist;
    }

    public String getFirst_class() {
        return first_class;
    }

    public void setFirst_class(String first_class) {
        this.first_class = first_class;
    }

    public String getSecond_class() {
        return second_class;
    }

    public void setSecond_class(String second_class) {
        this.second_class = second_class;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setAnswer(boolean answer) {
        isAnswer = answer;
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
        // The field order must match the Parcel constructor. Both booleans take one byte each, and
        // any non-zero byte reads back as true.
        dest.writeString(this.row_id);
        dest.writeString(this.first_name);
        // Cells are written with TableCell.writeToParcel and read back with TableCell.CREATOR. A
        // null cells list is written as null and comes back as null, not empty.
        dest.writeTypedList(this.cells);
        dest.writeByte(this.is_exist ? (byte) 1 : (byte) 0);
        dest.writeString(this.first_class);
        dest.writeString(this.second_class);
        dest.writeByte(this.isAnswer ? (byte) 1 : (byte) 0);
        dest.writeString(this.activity_id);
        dest.writeString(this.question_id);
    }

    public TableRow() {
    }

    protected TableRow(Parcel in) {
        this.row_id = in.readString();
        this.first_name = in.readString();
        this.cells = in.createTypedArrayList(TableCell.CREATOR);
        this.is_exist = in.readByte() != 0;
        this.first_class = in.readString();
        this.second_class = in.readString();
        this.isAnswer = in.readByte() != 0;
        this.activity_id = in.readString();
        this.question_id = in.readString();
    }

    /**
     * Android uses this static field to rebuild TableRow objects, including those nested inside a
     * TableContent Parcel.
     */
    public static final Creator<TableRow> CREATOR = new Creator<TableRow>() {
        @Override
        public TableRow createFromParcel(Parcel source) {
            return new TableRow(source);
        }

        @Override
        public TableRow[] newArray(int size) {
            return new TableRow[size];
        }
    };

    @Override
    public String toString() {
        return "TableRow{" +
                "row_id='" + row_id + '\'' +
                ", first_name='" + first_name + '\'' +
                ", cells=" + cells +
                ", is_exist=" + is_exist +
                ", first_class='" + first_class + '\'' +
                ", second_class='" + second_class + '\'' +
                ", isAnswer=" + isAnswer +
                ", activity_id='" + activity_id + '\'' +
                ", question_id='" + question_id + '\'' +
                '}';
    }
}
