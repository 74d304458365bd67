/*
 * Carries one task location, filled by Gson from JSON and passed between Android components as a
 * Parcelable. It holds a name, an address, two coordinate lists, a header photo list and several
 * visit timestamps. Fields are public and are read or written directly. The only rule is that
 * writeToParcel and the Parcel constructor keep the same field order.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SimpleTaskPoi implements Parcelable {
    /**
     * Gson maps the JSON key _id onto task_poi_id.
     */
    @SerializedName("_id")
    public String task_poi_id;

    public String name;
    public String address;
    public List<Double> poi_location = new ArrayList<Double>();
    public List<Double> location = new ArrayList<>();
    public List<String> header_photos = new ArrayList<>();
    public long head_patroller_recent_visit_timestamp;
    public long big_region_patroller_recent_visit_timestamp;
    public long market_manager_recent_visit_timestamp;
    public String mengniu_first_channel;
    public String task;
    public long recent_visit_timestamp;

    /**
     * String constants with no use inside this class.
     */
    public static final String TASK_POIS = "task_pois";
    public static final String TASK_POI = "task_poi";
    public static final String POI_ID = "poi_id";

    public SimpleTaskPoi() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.task_poi_id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        // writeList tags each element with its type, which suits boxed Double values. Each list is
        // read back with readList in the same slot.
        dest.writeList(this.poi_location);
        dest.writeList(this.location);
        dest.writeStringList(this.header_photos);
        dest.writeLong(this.head_patroller_recent_visit_timestamp);
        dest.writeLong(this.big_region_patroller_recent_visit_timestamp);
        dest.writeLong(this.market_manager_recent_visit_timestamp);
        dest.writeString(this.mengniu_first_channel);
        dest.writeString(this.task);
        dest.writeLong(this.recent_visit_timestamp);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. readList appends into a list the caller
     * supplies instead of returning one, so a new ArrayList is assigned before each coordinate
     * list is read.
     */
    protected SimpleTaskPoi(Parcel in) {
        this.task_poi_id = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.poi_location = new ArrayList<Double>();
        in.readList(this.poi_location, Double.class.getClassLoader());
        this.location = new ArrayList<Double>();
        in.readList(this.location, Double.class.getClassLoader());
        // header_photos uses the string list form, so a null list that was written comes back as
        // null rather than empty.
        this.header_photos = in.createStringArrayList();
        this.head_patroller_recent_visit_timestamp = in.readLong();
        this.big_region_patroller_recent_visit_timestamp = in.readLong();
        this.market_manager_recent_visit_timestamp = in.readLong();
        this.mengniu_first_channel = in.readString();
        this.task = in.readString();
        this.recent_visit_timestamp = in.readLong();
    }

    public static final Parcelable.Creator<SimpleTaskPoi> CREATOR = new Parcelable.Creator<SimpleTaskPoi>() {
        @Override
        public SimpleTaskPoi createFromParcel(Parcel source) {
            return new SimpleTaskPoi(source);
        }

        @Override
        public SimpleTaskPoi[] newArray(int size) {
            return new SimpleTaskPoi[size];
        }
    };
}
