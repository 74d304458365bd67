/*
 * Holds one goods row of a price table: text attributes and a SKU code, four status flags, a list
 * of TableCell values, an answer flag, and the activity and question ids it belongs to. Gson fills
 * it, mapping "_id" to price_row_id; LitePal stores it through DataSupport, and Android passes it
 * as a Parcelable. Unlike OrderRow, Paper and PriceContent, its parcel carries the LitePal row id
 * first, and the Parcel constructor restores that id with assignBaseObjId. As a result, getId on a
 * rebuilt copy reports the same number. Field order in writeToParcel and the Parcel constructor
 * must stay the same.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class PriceRow extends DataSupport implements Parcelable {

    public static final String PRICE_ROW = "priceRow";
    public static final String PRICE_ROW_ID = "priceRowId";

    /**
     * Filled by Gson from the JSON key "_id". It is a string id, separate from the numeric row id
     * that getId returns.
     */
    @SerializedName("_id")
    private String price_row_id;

    /**
     * Starts empty, so a new row never returns null here. A setter call or a parcel can still
     * store null.
     */
    private List<String> filter_types = new ArrayList<>();

    private String goods_name;

    private String sku_code;

    private String goods_spec;

    private String goods_category;

    private String goods_brand;

    private String goods_volume;

    private String goods_unit;

    private String goods_quantity;

    private String goods_package;

    private boolean is_new;

    private boolean is_exist;

    private boolean is_valid;

    private boolean is_scan;

    /**
     * Starts empty. Each TableCell is written and rebuilt by TableCell's own parcel code.
     */
    private List<TableCell> cells = new ArrayList<>();

    private boolean isAnswer;

    private String activity_id;

    private String question_id;

    private String descriptor;

    /**
     * Returns LitePal's row id. Unlike the other entities here, it survives a parcel round trip
     * because writeToParcel sends it and the Parcel constructor restores it.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getPrice_row_id() {
        return price_row_id;
    }

    public void setPrice_row_id(String price_row_id) {
        this.price_row_id = price_row_id;
    }

    public List<String> getFilter_types() {
        return filter_types;
    }

    public void setFilter_types(List<String> filter_types) {
        this.filter_types = filter_types;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getSku_code() {
        return sku_code;
    }

    public void setSku_code(String sku_code) {
        this.sku_code = sku_code;
    }

    public String getGoods_spec() {
        return goods_spec;
    }

    public void setGoods_spec(String goods_spec) {
        this.goods_spec = goods_spec;
    }

    public String getGoods_category() {
        return goods_category;
    }

    public void setGoods_category(String goods_category) {
        this.goods_category = goods_category;
    }

    public String getGoods_brand() {
        return goods_brand;
    }

    public void setGoods_brand(String goods_brand) {
        this.goods_brand = goods_brand;
    }

    public String getGoods_volume() {
        return goods_volume;
    }

    public void setGoods_volume(String goods_volume) {
        this.goods_volume = goods_volume;
    }

    public String getGoods_unit() {
        return goods_unit;
    }

    public void setGoods_unit(String goods_unit) {
        this.goods_unit = goods_unit;
    }

    public String getGoods_quantity() {
        return goods_quantity;
    }

    public void setGoods_quantity(String goods_quantity) {
        this.goods_quantity = goods_quantity;
    }

    public String getGoods_package() {
        return goods_package;
    }

    public void setGoods_package(String goods_package) {
        this.goods_package = goods_package;
    }

    /**
     * The getter keeps the field's name. Gson and LitePal read the field itself, so renaming this
     * method changes neither the JSON key nor the column.
     */
    public boolean is_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    public boolean is_exist() {
        return is_exist;
    }

    public void setIs_exist(boolean is_exist) {
        this.is_exist = is_exist;
    }

    public boolean is_valid() {
        return is_valid;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public boolean is_scan() {
        return is_scan;
    }

    public void setIs_scan(boolean is_scan) {
        this.is_scan = is_scan;
    }

    public List<TableCell> getCells() {
        return cells;
    }

    public void setCells(List<TableCell> cells) {
        this.cells = cells;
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

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public PriceRow() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes getId() first as a long, then the fields in the order the Parcel constructor reads
     * them. The four status flags and isAnswer each go out as one byte, 1 for true and 0 for
     * false. The cells go out through writeTypedList, which calls each TableCell's writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(this.price_row_id);
        dest.writeStringList(this.filter_types);
        dest.writeString(this.goods_name);
        dest.writeString(this.sku_code);
        dest.writeString(this.goods_spec);
        dest.writeString(this.goods_category);
        dest.writeString(this.goods_brand);
        dest.writeString(this.goods_volume);
        dest.writeString(this.goods_unit);
        dest.writeString(this.goods_quantity);
        dest.writeString(this.goods_package);
        dest.writeByte(this.is_new ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_exist ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_valid ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_scan ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.cells);
        dest.writeByte(this.isAnswer ? (byte) 1 : (byte) 0);
        dest.writeString(this.activity_id);
        dest.writeString(this.question_id);
        dest.writeString(this.descriptor);
    }

    /**
     * The first value read is the id that writeToParcel wrote, cast to int before assignBaseObjId
     * stores it. For example, a row whose getId() was 42 comes back with getId() returning 42. The
     * id must stay first, or every later read would shift by one value.
     */
    protected PriceRow(Parcel in) {
        this.assignBaseObjId((int)in.readLong());
        this.price_row_id = in.readString();
        this.filter_types = in.createStringArrayList();
        this.goods_name = in.readString();
        this.sku_code = in.readString();
        this.goods_spec = in.readString();
        this.goods_category = in.readString();
        this.goods_brand = in.readString();
        this.goods_volume = in.readString();
        this.goods_unit = in.readString();
        this.goods_quantity = in.readString();
        this.goods_package = in.readString();
        this.is_new = in.readByte() != 0;
        this.is_exist = in.readByte() != 0;
        this.is_valid = in.readByte() != 0;
        this.is_scan = in.readByte() != 0;
        // Each cell is rebuilt through TableCell.CREATOR. A null list written by writeTypedList
        // comes back as null.
        this.cells = in.createTypedArrayList(TableCell.CREATOR);
        this.isAnswer = in.readByte() != 0;
        this.activity_id = in.readString();
        this.question_id = in.readString();
        this.descriptor = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild rows from a parcel. PriceContent's Parcel constructor
     * also uses it to rebuild its list of rows.
     */
    public static final Parcelable.Creator<PriceRow> CREATOR = new Parcelable.Creator<PriceRow>() {
        @Override
        public PriceRow createFromParcel(Parcel source) {
            return new PriceRow(source);
        }

        @Override
        public PriceRow[] newArray(int size) {
            return new PriceRow[size];
        }
    };

    /**
     * Prints every field except the LitePal row id, with each cell printed by TableCell's
     * toString.
     */
    @Override
    public String toString() {
        return "PriceRow{" +
                ", price_row_id='" + price_row_id + '\'' +
                ", filter_types=" + filter_types +
                ", goods_name='" + goods_name + '\'' +
                ", sku_code='" + sku_code + '\'' +
                ", goods_spec='" + goods_spec + '\'' +
                ", goods_category='" + goods_category + '\'' +
                ", goods_brand='" + goods_brand + '\'' +
                ", goods_volume='" + goods_volume + '\'' +
                ", goods_unit='" + goods_unit + '\'' +
                ", goods_quantity='" + goods_quantity + '\'' +
                ", goods_package='" + goods_package + '\'' +
                ", is_new=" + is_new +
                ", is_exist=" + is_exist +
                ", is_valid=" + is_valid +
                ", is_scan=" + is_scan +
                ", cells=" + cells +
                ", isAnswer=" + isAnswer +
                ", activity_id='" + activity_id + '\'' +
                ", question_id='" + question_id + '\'' +
                ", descriptor='" + descriptor + '\'' +
                '}';
    }
}
