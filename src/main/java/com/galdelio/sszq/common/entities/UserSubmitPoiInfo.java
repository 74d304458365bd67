/*
 * Holds the location coordinates and photo names a user submits. It is stored through LitePal's
 * DataSupport base and passed between components as a Parcelable. The Parcel constructor reads
 * location and then header_photos, matching the order writeToParcel uses.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 *
 * 用户上传门头照及坐标
 */
public class UserSubmitPoiInfo extends DataSupport implements Parcelable {
    private List<Double> location;
    private List<String> header_photos;

    /**
     * Starts with empty lists, so getters on a new instance return non-null lists.
     */
    public UserSubmitPoiInfo() {
        this.location = new ArrayList<>();
        this.header_photos = new ArrayList<>();
    }

    protected UserSubmitPoiInfo(Parcel in) {
        this.location = new ArrayList<>();
        // readList fills the freshly created list, and Double's class loader resolves the boxed
        // values.
        in.readList(this.location, Double.class.getClassLoader());
        this.header_photos = in.createStringArrayList();
    }

    public List<Double> getLocation() {
        return location;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes show up here.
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // location must be written before header_photos for the Parcel constructor to read them
        // back correctly.
        dest.writeList(this.location);
        dest.writeStringList(this.header_photos);
    }

    public static final Creator<UserSubmitPoiInfo> CREATOR = new Creator<UserSubmitPoiInfo>() {
        @Override
        public UserSubmitPoiInfo createFromParcel(Parcel source) {
            return new UserSubmitPoiInfo(source);
        }

        @Override
        public UserSubmitPoiInfo[] newArray(int size) {
            return new UserSubmitPoiInfo[size];
        }
    };

    @Override
    public String toString() {
        return "UserSubmitPoiInfo{" +
                "header_photos=" + header_photos +
                ", location=" + location +
                '}';
    }
}
