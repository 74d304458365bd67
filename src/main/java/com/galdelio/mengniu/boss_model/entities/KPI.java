/*
 * Describes one KPI entry with a channel, a role, a name, a title flag and a tag, and implements
 * Parcelable so it can travel between Android components through CREATOR.
 */
package com.galdelio.mengniu.boss_model.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class KPI implements Parcelable {

    public static final String KPI = "kpi";
    public static final String PERSON_WORKLOAD = "工作量";

    public String channel;
    public String role;
    public String name;
    public boolean isTitle;
    public String businessKpiTag;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the protected Parcel constructor exactly; isTitle is written
     * as one byte and read back as true for any nonzero value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.channel);
        dest.writeString(this.role);
        dest.writeString(this.name);
        dest.writeByte(this.isTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.businessKpiTag);
    }

    public KPI() {
    }

    protected KPI(Parcel in) {
        this.channel = in.readString();
        this.role = in.readString();
        this.name = in.readString();
        this.isTitle = in.readByte() != 0;
        this.businessKpiTag = in.readString();
    }

    public static final Parcelable.Creator<KPI> CREATOR = new Parcelable.Creator<KPI>() {
        @Override
        public KPI createFromParcel(Parcel source) {
            return new KPI(source);
        }

        @Override
        public KPI[] newArray(int size) {
            return new KPI[size];
        }
    };
}
