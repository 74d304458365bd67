/*
 * Carries one start and end pair, stored through LitePal and passed as a Parcelable. Both values
 * stay unparsed strings. The Parcel layout is the two strings, start first, which the protected
 * constructor reads back in the same order when CREATOR is called.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * One answering window of an activity; start and end are UTC time strings
 * ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"). Stored through LitePal and passed as a Parcelable.
 */
public class TimeSchedule extends DataSupport implements Parcelable {

    /**
     * Not parsed here. In the fixed-width UTC form noted above, plain string comparison orders two
     * such values in time, as long as both share that form.
     */
    private String start_time;
    private String end_time;

    public TimeSchedule() {
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
    }

    /**
     * Reads start then end, matching writeToParcel. Swapping only one side would reverse the
     * window.
     */
    protected TimeSchedule(Parcel in) {
        this.start_time = in.readString();
        this.end_time = in.readString();
    }

    public static final Parcelable.Creator<TimeSchedule> CREATOR = new Parcelable.Creator<TimeSchedule>() {
        @Override
        public TimeSchedule createFromParcel(Parcel source) {
            return new TimeSchedule(source);
        }

        @Override
        public TimeSchedule[] newArray(int size) {
            return new TimeSchedule[size];
        }
    };
}
