/*
 * Holds an audio key and its duration, stored through LitePal and passed between components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order that writeToParcel
 * writes them.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * Audio describing an activity or question: cloud storage key and duration in seconds.
 */
public class DescriptionAudio extends DataSupport implements Parcelable {

    private String key;
    /**
     * Whole seconds, 0 until set.
     */
    private int duration;

    public DescriptionAudio() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeInt(this.duration);
    }

    /**
     * Reads key first and then duration, mirroring writeToParcel. If one side is reordered without
     * the other, each value lands in the wrong field.
     */
    protected DescriptionAudio(Parcel in) {
        this.key = in.readString();
        this.duration = in.readInt();
    }

    /**
     * Android looks this field up when it rebuilds a DescriptionAudio from a Parcel, for example
     * through readParcelable in UserActivity.
     */
    public static final Parcelable.Creator<DescriptionAudio> CREATOR = new Parcelable.Creator<DescriptionAudio>() {
        @Override
        public DescriptionAudio createFromParcel(Parcel source) {
            return new DescriptionAudio(source);
        }

        @Override
        public DescriptionAudio[] newArray(int size) {
            return new DescriptionAudio[size];
        }
    };
}
