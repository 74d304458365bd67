/*
 * Holds one goods line of an order: text attributes of the goods, a price kept as an integer
 * number of hundredths, a count, and the activity and question ids it belongs to. Gson fills it
 * from JSON, LitePal's DataSupport stores it as a table row, and Android passes it between
 * components as a Parcelable. Gson maps the JSON key "_id" onto order_row_id, which is separate
 * from the numeric database id that getId returns. writeToParcel and the Parcel constructor must
 * keep the same field order. The two public view fields are left out of the table, the parcel and
 * toString.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class OrderRow extends DataSupport implements Parcelable {

    public static final String ORDER_ROWS = "orderRows";

    /**
     * Gson fills this from the JSON key "_id". It is a string id and is unrelated to the numeric
     * LitePal row id that getId returns.
     */
    @SerializedName("_id")
    private String order_row_id;

    /**
     * Starts as an empty list, so a freshly built row never returns null here. setFilter_types, or
     * a parcel that carried a null list, can still leave it null.
     */
    private List<String> filter_types = new ArrayList<>();

    private String goods_name;

    private String goods_spec;

    private String goods_category;

    private String goods_brand;

    private String goods_volume;

    private String goods_unit;

    private String goods_package;

    /**
     * Stored in hundredths. getPrice converts it to a decimal while setPrice takes the raw value,
     * so the getter and setter use different units.
     */
    private int price;

    private int count;

    private String activity_id;

    private String question_id;

    private String goods_name_brief;

    private String goods_image;

    @Column(ignore = true)
    public boolean isTitle;

    /**
     * Also excluded from the table and from the parcel, so a parcelled copy starts at 0.
     */
    @Column(ignore = true)
    public int positionType;

    /**
     * Returns LitePal's own row id, which LitePal sets when the object is saved. It is not the
     * JSON "_id" value.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getOrder_row_id() {
        return order_row_id;
    }

    public void setOrder_row_id(String order_row_id) {
        this.order_row_id = order_row_id;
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

    public String getGoods_package() {
        return goods_package;
    }

    public void setGoods_package(String goods_package) {
        this.goods_package = goods_package;
    }

    /**
     * For example, after setPrice(1999) this returns 19.99, and after setPrice(5) it returns 0.05.
     * The float division gives the value, "%.2f" rounds it to two places, and parseDouble turns
     * the text back into a double.
     */
    public double getPrice() {
        // price is stored in cents; round to two decimals with a locale-independent decimal point
        String result = String.format(Locale.US, "%.2f", (float)price / 100);
        return Double.parseDouble(result);
    }

    /**
     * Takes the raw hundredths value, not the decimal amount that getPrice returns.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public String getGoods_name_brief() {
        return goods_name_brief;
    }

    public void setGoods_name_brief(String goods_name_brief) {
        this.goods_name_brief = goods_name_brief;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public OrderRow() {
    }

    /**
     * Returns 0 because no field here holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order that the Parcel constructor must read back in the same order,
     * so a new field has to be added at the same position in both. The LitePal row id is not
     * written, so a copy rebuilt from the parcel does not keep this object's getId value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_row_id);
        dest.writeStringList(this.filter_types);
        dest.writeString(this.goods_name);
        dest.writeString(this.goods_spec);
        dest.writeString(this.goods_category);
        dest.writeString(this.goods_brand);
        dest.writeString(this.goods_volume);
        dest.writeString(this.goods_unit);
        dest.writeString(this.goods_package);
        dest.writeInt(this.price);
        dest.writeInt(this.count);
        dest.writeString(this.activity_id);
        dest.writeString(this.question_id);
        dest.writeString(this.goods_name_brief);
        dest.writeString(this.goods_image);
    }

    /**
     * Reads in exactly the order that writeToParcel wrote, because a mismatch would shift every
     * later value. createStringArrayList returns null when a null list was written.
     */
    protected OrderRow(Parcel in) {
        this.order_row_id = in.readString();
        this.filter_types = in.createStringArrayList();
        this.goods_name = in.readString();
        this.goods_spec = in.readString();
        this.goods_category = in.readString();
        this.goods_brand = in.readString();
        this.goods_volume = in.readString();
        this.goods_unit = in.readString();
        this.goods_package = in.readString();
        this.price = in.readInt();
        this.count = in.readInt();
        this.activity_id = in.readString();
        this.question_id = in.readString();
        this.goods_name_brief = in.readString();
        this.goods_image = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild OrderRow objects, and arrays of them,
     * from a parcel.
     */
    public static final Parcelable.Creator<OrderRow> CREATOR = new Parcelable.Creator<OrderRow>() {
        @Override
        public OrderRow createFromParcel(Parcel source) {
            return new OrderRow(source);
        }

        @Override
        public OrderRow[] newArray(int size) {
            return new OrderRow[size];
        }
    };

    /**
     * Shows the raw price field in hundredths rather than the getPrice value. It leaves out
     * isTitle, positionType and the row id.
     */
    @Override
    public String toString() {
        return "OrderRow{" +
                "order_row_id='" + order_row_id + '\'' +
                ", filter_types=" + filter_types +
                ", goods_name='" + goods_name + '\'' +
                ", goods_spec='" + goods_spec + '\'' +
                ", goods_category='" + goods_category + '\'' +
                ", goods_brand='" + goods_brand + '\'' +
                ", goods_volume='" + goods_volume + '\'' +
                ", goods_unit='" + goods_unit + '\'' +
                ", goods_package='" + goods_package + '\'' +
                ", price=" + price +
                ", count=" + count +
                ", activity_id='" + activity_id + '\'' +
                ", question_id='" + question_id + '\'' +
                ", goods_name_brief='" + goods_name_brief + '\'' +
                ", goods_image='" + goods_image + '\'' +
                '}';
    }
}
