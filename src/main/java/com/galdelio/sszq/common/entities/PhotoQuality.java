/*
 * Carries a single photo-size limit, stored through LitePal and passed as a Parcelable. The whole
 * Parcel form is one int, written by writeToParcel and read back by the protected constructor that
 * CREATOR calls.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * Photo quality of an activity: size is the largest photo size in KB, 0 when unset.
 */
public class PhotoQuality extends DataSupport implements Parcelable {

    /**
     * 0 doubles as "unset", so a caller can't tell a limit of 0 apart from no limit given.
     */
    private int size;

    public PhotoQuality() {
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.size);
    }

    /**
     * Reads the one int that writeToParcel wrote, so both sides must change together.
     */
    protected PhotoQuality(Parcel in) {
        this.size = in.readInt();
    }

    public static final Parcelable.Creator<PhotoQuality> CREATOR = new Parcelable.Creator<PhotoQuality>() {
        @Override
        public PhotoQuality createFromParcel(Parcel source) {
            return new PhotoQuality(source);
        }

        @Override
        public PhotoQuality[] newArray(int size) {
            return new PhotoQuality[size];
        }
    };
}
