/*
 * Holds one table question, storable through LitePal and passable as a Parcel. It carries a title,
 * its rows of cells, column and class definitions, class display names and two answer counters.
 * The Parcel writer and the Parcel constructor must keep the same seven fields in the same order.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TableContent extends DataSupport implements Parcelable {

    private String first_title;
    /**
     * These lists start empty but can become null through a setter, or when a null list comes back
     * from a Parcel.
     */
    private List<TableRow> rows = new ArrayList<>();
    private List<ColumnDefine> column_defines = new ArrayList<>();
    private List<ClassDefines> class_defines = new ArrayList<>();
    private List<String> class_display_names = new ArrayList<>();


    /**
     * Both counters are only set from outside. Nothing in this class recomputes them from rows, so
     * they stay stale if rows change without an update.
     */
    private int answerNumber;
    private int totalNumber;

    /**
     * LitePal database row id for this object.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getFirst_title() {
        return first_title;
    }

    public void setFirst_title(String first_title) {
        this.first_title = first_title;
    }

    public List<TableRow> getRows() {
        return rows;
    }

    public void setRows(List<TableRow> rows) {
        this.rows = rows;
    }

    public List<ColumnDefine> getColumn_defines() {
        return column_defines;
    }

    public void setColumn_defines(List<ColumnDefine> column_defines) {
        this.column_defines = column_defines;
    }

    public List<ClassDefines> getClass_defines() {
        return class_defines;
    }

    public void setClass_defines(List<ClassDefines> class_defines) {
        this.class_defines = class_defines;
    }

    public List<String> getClass_display_names() {
        return class_display_names;
    }

    public void setClass_display_names(List<String> class_display_names) {
        this.class_display_names = class_display_names;
    }

    public int getAnswerNumber() {
        return answerNumber;
    }

    public void setAnswerNumber(int answerNumber) {
        this.answerNumber = answerNumber;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public TableContent() {
    }

    protected TableContent(Parcel in) {
        this.first_title = in.readString();
        // Each list is rebuilt with its element type's CREATOR, so TableRow, ColumnDefine and
        // ClassDefines must each read back exactly what they write.
        this.rows = in.createTypedArrayList(TableRow.CREATOR);
        this.column_defines = in.createTypedArrayList(ColumnDefine.CREATOR);
        this.class_defines = in.createTypedArrayList(ClassDefines.CREATOR);
        this.class_display_names = in.createStringArrayList();
        this.answerNumber = in.readInt();
        this.totalNumber = in.readInt();
    }

    public static final Creator<TableContent> CREATOR = new Creator<TableContent>() {
        @Override
        public TableContent createFromParcel(Parcel source) {
            return new TableContent(source);
        }

        @Override
        public TableContent[] newArray(int size) {
            return new TableContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel format the constructor reads. A new field has to go in at the
        // same position in both places, or every later value shifts.
        dest.writeString(this.first_title);
        dest.writeTypedList(this.rows);
        dest.writeTypedList(this.column_defines);
        dest.writeTypedList(this.class_defines);
        dest.writeStringList(this.class_display_names);
        dest.writeInt(this.answerNumber);
        dest.writeInt(this.totalNumber);
    }
}
