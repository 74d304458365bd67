/*
 * Holds an order's content: rows, a signature photo, a salesman remark, class display names and a
 * total price. It is saved through LitePal and copied across Parcels. The total is stored as set;
 * nothing in this class computes it from the rows.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class OrderContent extends DataSupport implements Parcelable {

	/**
	 * Returns LitePal's base object id for the saved row.
	 */
	public long getId() {
		return getBaseObjId();
	}

	/**
	 * Both lists start empty, so a default-constructed OrderContent returns non-null lists until a
	 * setter passes null.
	 */
	private List<OrderRow> rows = new ArrayList<>();

	private TakePhotoObject order_signature;

	private String order_salesman_remark;

	private List<String> class_display_names = new ArrayList<>();
	private double total_price;


	public OrderContent() {
	}

	/**
	 * Field order must match writeToParcel: rows via OrderRow.CREATOR, the signature via
	 * TakePhotoObject's class loader, then remark, names and total.
	 */
	protected OrderContent(Parcel in) {
		this.rows = in.createTypedArrayList(OrderRow.CREATOR);
		this.order_signature = in.readParcelable(TakePhotoObject.class.getClassLoader());
		this.order_salesman_remark = in.readString();
		this.class_display_names = in.createStringArrayList();
		this.total_price = in.readDouble();
	}

	public static final Creator<OrderContent> CREATOR = new Creator<OrderContent>() {
		@Override
		public OrderContent createFromParcel(Parcel source) {
			return new OrderContent(source);
		}

		@Override
		public OrderContent[] newArray(int size) {
			return new OrderContent[size];
		}
	};

	public List<OrderRow> getRows() {
		return rows;
	}

	public void setRows(List<OrderRow> rows) {
		this.rows = rows;
	}

	public TakePhotoObject getOrder_signature() {
		return order_signature;
	}

	public void setOrder_signature(TakePhotoObject order_signature) {
		this.order_signature = order_signature;
	}

	public String getOrder_salesman_remark() {
		return order_salesman_remark;
	}

	public void setOrder_salesman_remark(String order_salesman_remark) {
		this.order_salesman_remark = order_salesman_remark;
	}

	public List<String> getClass_display_names() {
		return class_display_names;
	}

	public void setClass_display_names(List<String> class_display_names) {
		this.class_display_names = class_display_names;
	}

	public double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}

	/**
	 * 当前最新签名的key
	 */
	public static final String SIGNATURE_KEY = "signatureKey";
	/**
	 * 当前最新备注的key
	 */
	public static final String ORDER_SALESMAN_REMARK = "orderSalesmanRemark";

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes rows as a typed list and the signature as a nested Parcelable with the same flags.
	 * Then it writes the remark, names and total, in the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.rows);
		dest.writeParcelable(this.order_signature, flags);
		dest.writeString(this.order_salesman_remark);
		dest.writeStringList(this.class_display_names);
		dest.writeDouble(this.total_price);
	}

	/**
	 * Debug text; rows and signature print through their own toString.
	 */
	@Override
	public String toString() {
		return "OrderContent{" +
				"rows=" + rows +
				", order_signature=" + order_signature +
				", order_salesman_remark='" + order_salesman_remark + '\'' +
				", class_display_names=" + class_display_names +
				", total_price=" + total_price +
				'}';
	}
}
