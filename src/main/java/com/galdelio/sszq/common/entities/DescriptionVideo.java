/*
 * Holds the two storage keys and the byte size of a description video. It is stored through
 * LitePal and passed as a Parcelable. The Parcel layout is positional: two strings and then a
 * long, read back in the same order by the protected constructor and reached through CREATOR.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * Video describing an activity or question: cloud storage keys of the video and of its
 * preview image, and the file size in bytes.
 */
public class DescriptionVideo extends DataSupport implements Parcelable {

    private String video_key;
    private String image_key;
    /**
     * A long, so sizes above Integer.MAX_VALUE bytes (about 2 GB) still fit.
     */
    private long file_size;

    public DescriptionVideo() {
    }

    public String getVideo_key() {
        return video_key;
    }

    public void setVideo_key(String video_key) {
        this.video_key = video_key;
    }

    public String getImage_key() {
        return image_key;
    }

    public void setImage_key(String image_key) {
        this.image_key = image_key;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.video_key);
        dest.writeString(this.image_key);
        // writeLong pairs with readLong in the constructor below. If an int were written here
        // instead, the read would take bytes that belong to whatever follows.
        dest.writeLong(this.file_size);
    }

    /**
     * Mirrors writeToParcel field for field: video_key, then image_key, then file_size.
     */
    protected DescriptionVideo(Parcel in) {
        this.video_key = in.readString();
        this.image_key = in.readString();
        this.file_size = in.readLong();
    }

    public static final Parcelable.Creator<DescriptionVideo> CREATOR = new Parcelable.Creator<DescriptionVideo>() {
        @Override
        public DescriptionVideo createFromParcel(Parcel source) {
            return new DescriptionVideo(source);
        }

        @Override
        public DescriptionVideo[] newArray(int size) {
            return new DescriptionVideo[size];
        }
    };
}
