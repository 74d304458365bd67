/*
 * Holds a price table: its rows, its column definitions, class display names, a flag allowing
 * manual row creation, and an examine type string. LitePal stores it through DataSupport, and
 * Android passes it as a Parcelable, with the nested PriceRow and ColumnDefine lists handled by
 * their own parcel code. It has no "_id" mapping, so its only id is LitePal's row id from getId,
 * and the parcel does not carry that id.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class PriceContent extends DataSupport implements Parcelable {

    /**
     * Each entry is a full PriceRow. The list starts empty, so a new object returns an empty list
     * rather than null.
     */
    private List<PriceRow> rows = new ArrayList<>();

    private List<ColumnDefine> column_defines = new ArrayList<>();

    private List<String> class_display_names = new ArrayList<>();

    private boolean allow_manual_create_row;

    private String examine_type;

    public long getId() {
        return getBaseObjId();
    }

    public List<PriceRow> getRows() {
        return rows;
    }

    public void setRows(List<PriceRow> rows) {
        this.rows = rows;
    }

    public List<ColumnDefine> getColumn_defines() {
        return column_defines;
    }

    public void setColumn_defines(List<ColumnDefine> column_defines) {
        this.column_defines = column_defines;
    }

    public List<String> getClass_display_names() {
        return class_display_names;
    }

    public void setClass_display_names(List<String> class_display_names) {
        this.class_display_names = class_display_names;
    }

    public boolean isAllow_manual_create_row() {
        return allow_manual_create_row;
    }

    public void setAllow_manual_create_row(boolean allow_manual_create_row) {
        this.allow_manual_create_row = allow_manual_create_row;
    }

    public String getExamine_type() {
        return examine_type;
    }

    public void setExamine_type(String examine_type) {
        this.examine_type = examine_type;
    }

    public PriceContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor: rows, column definitions, display names, the
     * flag byte, then examine_type. Each PriceRow written here also carries its own LitePal id,
     * because PriceRow.writeToParcel writes getId first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.rows);
        dest.writeTypedList(this.column_defines);
        dest.writeStringList(this.class_display_names);
        dest.writeByte(this.allow_manual_create_row ? (byte) 1 : (byte) 0);
        dest.writeString(this.examine_type);
    }

    /**
     * Rebuilds rows through PriceRow.CREATOR and column definitions through ColumnDefine.CREATOR.
     * A list that was written as null comes back as null.
     */
    protected PriceContent(Parcel in) {
        this.rows = in.createTypedArrayList(PriceRow.CREATOR);
        this.column_defines = in.createTypedArrayList(ColumnDefine.CREATOR);
        this.class_display_names = in.createStringArrayList();
        this.allow_manual_create_row = in.readByte() != 0;
        this.examine_type = in.readString();
    }

    public static final Parcelable.Creator<PriceContent> CREATOR = new Parcelable.Creator<PriceContent>() {
        @Override
        public PriceContent createFromParcel(Parcel source) {
            return new PriceContent(source);
        }

        @Override
        public PriceContent[] newArray(int size) {
            return new PriceContent[size];
        }
    };

    /**
     * Nested rows print through PriceRow.toString and column definitions through their own
     * toString. The row id is not included.
     */
    @Override
    public String toString() {
        return "PriceContent{" +
                "rows=" + rows +
                ", column_defines=" + column_defines +
                ", class_display_names=" + class_display_names +
                ", allow_manual_create_row=" + allow_manual_create_row +
                ", examine_type='" + examine_type + '\'' +
                '}';
    }
}
