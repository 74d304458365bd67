/*
 * Describes one attached file, stored through LitePal and passed as a Parcelable. The Parcel
 * layout is string, string, double, string, and the protected constructor reads it back in that
 * order when CREATOR is called. Because size is a double, writeDouble and readDouble must stay
 * paired at the third position.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * A file attached to an activity (e.g. a PDF), stored through LitePal. key is the cloud
 * storage key, size is in bytes and type is the MIME type.
 */
public class ResourceFile extends DataSupport implements Parcelable {

    private String key;
    private String name;
    /**
     * A double rather than a long; whole byte counts are exact up to 2^53, far beyond any file
     * size.
     */
    private double size;
    private String type;

    public ResourceFile() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.name);
        // Third slot of the Parcel layout; it must stay a double on both sides, or key, name and
        // type would be misread.
        dest.writeDouble(this.size);
        dest.writeString(this.type);
    }

    /**
     * Mirrors writeToParcel: key, name, size and then type. Adding a field means adding it at the
     * same position in both methods.
     */
    protected ResourceFile(Parcel in) {
        this.key = in.readString();
        this.name = in.readString();
        this.size = in.readDouble();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<ResourceFile> CREATOR = new Parcelable.Creator<ResourceFile>() {
        @Override
        public ResourceFile createFromParcel(Parcel source) {
            return new ResourceFile(source);
        }

        @Override
        public ResourceFile[] newArray(int size) {
            return new ResourceFile[size];
        }
    };
}
