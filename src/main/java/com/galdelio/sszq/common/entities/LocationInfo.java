/*
 * Holds an address, three region names, accuracy, an adCode, coordinates and street details, and
 * copies them across an Android Parcel field by field.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于存储地理位置信息
 */
public class LocationInfo implements Parcelable {
	public String address;
	public String first_region;
	public String second_region;
	public String third_region;
	/**
	 * 精度
	 */
	public float accuracy;
	public String adCode;
	/**
	 * 纬度
	 */
	public double lat;
	/**
	 * 经度
	 */
	public double lng;
	public String street;
	public String streetNumber;

	public static final String LOCATION_INFO = "location_info";

	public LocationInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: four strings, a float, a string, two
	 * doubles, two strings. A change to one side must be mirrored in the other, or later fields
	 * shift.
	 */
	protected LocationInfo(Parcel in) {
		address = in.readString();
		first_region = in.readString();
		second_region = in.readString();
		third_region = in.readString();
		accuracy = in.readFloat();
		adCode = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
		street = in.readString();
		streetNumber = in.readString();
	}

	/**
	 * Android uses this to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
		@Override
		public LocationInfo createFromParcel(Parcel in) {
			return new LocationInfo(in);
		}

		@Override
		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};

	/**
	 * Zero, because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(address);
		parcel.writeString(first_region);
		parcel.writeString(second_region);
		parcel.writeString(third_region);
		parcel.writeFloat(accuracy);
		parcel.writeString(adCode);
		parcel.writeDouble(lat);
		parcel.writeDouble(lng);
		parcel.writeString(street);
		parcel.writeString(streetNumber);
	}
}
