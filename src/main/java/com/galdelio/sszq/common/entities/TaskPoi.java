/*
 * Holds one task point record, read from JSON through Gson and passed between Android components
 * as a Parcelable. getPoiStatusToUser works out one of three claim states for a given user from
 * user_id and refuse_claim. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class TaskPoi implements Parcelable {
    public static final String TASK_POIS = "task_pois";
    public static final String TASK_POI = "taskPoi";
    public static final String PRIVATE_POI_ID = "private_poi_id";
    public static final String IS_MY_SHOP = "is_my_shop";

    public static final int CLAIMED = 0;//已认领
    public static final int UN_CLAIM = 1;//未认领
    public static final int CLAIMED_OTHER = 2;//被其他人认领
    /**
     * Gson fills this from the JSON key "_id", not from a key named after the field.
     */
    @SerializedName("_id")
    private String task_poi_id;
    private Poi poi;
    private boolean refuse_claim;
    private String user_id;

    public String getTask_poi_id() {
        return task_poi_id;
    }

    public void setTask_poi_id(String task_poi_id) {
        this.task_poi_id = task_poi_id;
    }

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public boolean isRefuse_claim() {
        return refuse_claim;
    }

    public void setRefuse_claim(boolean refuse_claim) {
        this.refuse_claim = refuse_claim;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    /**
     * 获取针对某个用户的点位状态
     *
     * @param userId 用户id
     * @return CLAIMED：该用户认领了当前poi；UN_CLAIM：无人认领且未被拒绝认领；CLAIMED_OTHER：其他情况
     */
    public int getPoiStatusToUser(@NonNull String userId) {

        // The own-claim test runs first, so a point this user holds reads CLAIMED even when
        // refuse_claim is true. userId must be non-null because equals is called on it. Example:
        // user_id "a" and userId "a" give CLAIMED; user_id null with refuse_claim false gives
        // UN_CLAIM; user_id null with refuse_claim true, or user_id "b", gives CLAIMED_OTHER.
        if (userId.equals(this.user_id)) {
            return CLAIMED;
        } else if (this.user_id == null && !this.refuse_claim) {
            //当前用户尚未认领，且没有其他人认领
            return UN_CLAIM;
        } else {
            return CLAIMED_OTHER;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the constructor reads task id, point, flag byte, then
        // user id, so an added field must sit at the same position in both.
        dest.writeString(this.task_poi_id);
        dest.writeParcelable(this.poi, flags);
        dest.writeByte(this.refuse_claim ? (byte) 1 : (byte) 0);
        dest.writeString(this.user_id);

    }

    public TaskPoi() {

    }

    protected TaskPoi(Parcel in) {
        this.task_poi_id = in.readString();
        this.poi = in.readParcelable(Poi.class.getClassLoader());
        this.refuse_claim = in.readByte() != 0;
        this.user_id = in.readString();

    }

    public static final Parcelable.Creator<TaskPoi> CREATOR = new Parcelable.Creator<TaskPoi>() {
        @Override
        public TaskPoi createFromParcel(Parcel source) {
            return new TaskPoi(source);
        }

        @Override
        public TaskPoi[] newArray(int size) {
            return new TaskPoi[size];
        }
    };


    @Override
    public String toString() {
        return "TaskPoi{" +
                "task_poi_id='" + task_poi_id + '\'' +
                ", poi=" + poi +
                ", refuse_claim=" + refuse_claim +
                ", user_id='" + user_id + '\'' +
                '}';
    }
}
