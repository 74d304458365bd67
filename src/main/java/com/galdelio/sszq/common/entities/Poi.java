/*
 * Holds a store as flat fields plus three lists, filled by Gson from field names that match the
 * JSON keys. It is passed between components through a positional Parcel format. writeToParcel and
 * the protected constructor must list the same twelve fields in the same order, and CREATOR is how
 * Android reaches that constructor. The two kinds of list behave differently across a Parcel:
 * location always comes back as a list, while header_photos and brands come back null when they
 * were null.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * A store as the server sends it; stored through LitePal with its activity and passed
 * between components as a Parcelable. Gson fills poi_id from the JSON key "_id".
 */
public class Poi extends DataSupport implements Parcelable {

    @SerializedName("_id")
    private String poi_id;
    private String name;
    private String address;
    //[lng, lat]
    private List<Double> location = new ArrayList<>();
    /**
     * Start empty, so a Poi made by the no-arg constructor has non-null lists until a setter or
     * the deserializer replaces them.
     */
    private List<String> header_photos = new ArrayList<>();
    private List<String> brands = new ArrayList<>();
    private String contact_name;
    private String contact_phone;
    private String size_description;
    private String sale_status;
    private String mengniu_first_channel;
    private String mengniu_store_approval_type;

    public Poi() {
    }

    public String getPoi_id() {
        return poi_id;
    }

    public void setPoi_id(String poi_id) {
        this.poi_id = poi_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Double> getLocation() {
        return location;
    }

    /**
     * Stores the given list itself, so null is accepted and later edits by the caller show
     * through.
     */
    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public List<String> getHeader_photos() {
        return header_photos;
    }

    public void setHeader_photos(List<String> header_photos) {
        this.header_photos = header_photos;
    }

    public List<String> getBrands() {
        return brands;
    }

    public void setBrands(List<String> brands) {
        this.brands = brands;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getSize_description() {
        return size_description;
    }

    public void setSize_description(String size_description) {
        this.size_description = size_description;
    }

    public String getSale_status() {
        return sale_status;
    }

    public void setSale_status(String sale_status) {
        this.sale_status = sale_status;
    }

    public String getMengniu_first_channel() {
        return mengniu_first_channel;
    }

    public void setMengniu_first_channel(String mengniu_first_channel) {
        this.mengniu_first_channel = mengniu_first_channel;
    }

    public String getMengniu_store_approval_type() {
        return mengniu_store_approval_type;
    }

    public void setMengniu_store_approval_type(String mengniu_store_approval_type) {
        this.mengniu_store_approval_type = mengniu_store_approval_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the Parcel format; each read in Poi(Parcel) must match the write at
        // the same position, or every later field shifts.
        dest.writeString(this.poi_id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        // writeList tags each Double with its type so readList can restore it. A null list is
        // written as a length of -1.
        dest.writeList(this.location);
        // writeStringList keeps null and empty apart, and createStringArrayList reverses that
        // below.
        dest.writeStringList(this.header_photos);
        dest.writeStringList(this.brands);
        dest.writeString(this.contact_name);
        dest.writeString(this.contact_phone);
        dest.writeString(this.size_description);
        dest.writeString(this.sale_status);
        dest.writeString(this.mengniu_first_channel);
        dest.writeString(this.mengniu_store_approval_type);
    }

    protected Poi(Parcel in) {
        this.poi_id = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        // readList appends to an existing list, so a fresh one is made first. A null location
        // written above reads as length -1, adds nothing, and comes back as an empty list rather
        // than null.
        this.location = new ArrayList<>();
        // The loader is passed for readList's value lookup; Doubles are read back from their type
        // tags.
        in.readList(this.location, Double.class.getClassLoader());
        // Returns null when a null list was written, so unlike location these two keep a null
        // value across the Parcel.
        this.header_photos = in.createStringArrayList();
        this.brands = in.createStringArrayList();
        this.contact_name = in.readString();
        this.contact_phone = in.readString();
        this.size_description = in.readString();
        this.sale_status = in.readString();
        this.mengniu_first_channel = in.readString();
        this.mengniu_store_approval_type = in.readString();
    }

    public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel source) {
            return new Poi(source);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };
}
