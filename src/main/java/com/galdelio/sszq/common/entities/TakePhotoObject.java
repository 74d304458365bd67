/*
 * Records one taken photo, which is stored with LitePal and carried inside TableCell Parcels. It
 * holds a key, a timestamp, the server activity and question ids it belongs to, and the isByChoice
 * flag.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class TakePhotoObject extends DataSupport implements Parcelable {

    private String key;
    /**
     * This field is read and written through getTime() and setTime(), whose names differ from the
     * field. LitePal's column and toString both use the name time_stamp.
     */
    private long time_stamp;
    private String serverActivityId;
    private String serverQuestionId;
    private boolean isByChoice;

    /**
     * LitePal database row id, unrelated to key.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time_stamp;
    }

    public void setTime(long time) {
        this.time_stamp = time;
    }

    public String getServerActivityId() {
        return serverActivityId;
    }

    public void setServerActivityId(String serverActivityId) {
        this.serverActivityId = serverActivityId;
    }

    public String getServerQuestionId() {
        return serverQuestionId;
    }

    public void setServerQuestionId(String serverQuestionId) {
        this.serverQuestionId = serverQuestionId;
    }

    public boolean isByChoice() {
        return isByChoice;
    }

    public void setByChoice(boolean byChoice) {
        isByChoice = byChoice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel format is key, time_stamp, the two server ids, then the flag as one byte. The
        // constructor must read them in the same sequence.
        dest.writeString(this.key);
        dest.writeLong(this.time_stamp);
        dest.writeString(this.serverActivityId);
        dest.writeString(this.serverQuestionId);
        dest.writeByte(this.isByChoice ? (byte) 1 : (byte) 0);
    }

    public TakePhotoObject() {
    }

    protected TakePhotoObject(Parcel in) {
        this.key = in.readString();
        this.time_stamp = in.readLong();
        this.serverActivityId = in.readString();
        this.serverQuestionId = in.readString();
        // Any non-zero byte counts as true.
        this.isByChoice = in.readByte() != 0;
    }

    /**
     * TableCell's Parcel constructor uses this to rebuild its take_photo_objects list.
     */
    public static final Creator<TakePhotoObject> CREATOR = new Creator<TakePhotoObject>() {
        @Override
        public TakePhotoObject createFromParcel(Parcel source) {
            return new TakePhotoObject(source);
        }

        @Override
        public TakePhotoObject[] newArray(int size) {
            return new TakePhotoObject[size];
        }
    };

    @Override
    public String toString() {
        return "TakePhotoObject{" +
                "key='" + key + '\'' +
                ", time_stamp=" + time_stamp +
                ", serverActivityId='" + serverActivityId + '\'' +
                ", serverQuestionId='" + serverQuestionId + '\'' +
                ", isByChoice=" + isByChoice +
                '}';
    }
}
