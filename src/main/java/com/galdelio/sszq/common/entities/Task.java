/*
 * Holds one task: ids, type, flag, title, per-task bonus and points, a logo, two store-related
 * flags, four recent visit timestamps and a publish version. It is carried between components as a
 * Parcel and stored through LitePal. The four timestamps are marked to be left out of the LitePal
 * table, so only the Parcel path keeps them. On an instance loaded from the database they stay at
 * 0. The string constants are not referenced anywhere inside this class.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class Task extends DataSupport implements Parcelable {

    /**
     * These are public string constants. Nothing in this class reads them, so their values matter
     * only to callers.
     */
    public final static String ONLINE = "online";
    public final static String PUBLISH_TIME = "publish_time";
    public final static String POI_SURVEY = "poi_survey";
    public final static String TASKS = "tasks";
    public final static String OFFLINE = "offline";
    public final static String DISTANCE_LIMIT = "distance_limit";
    public final static String ORDER = "order";
    public final static String ALLOW_ACCESS_STORE = "allow_access_store";
    public final static String SMART_SURVEY = "smart_survey";
    public final static String PRICE_SURVEY = "price_survey";
    public final static String BONUS = "bonus";
    public final static String TALLY = "tally";
    public final static String ENABLE_DISTANCE_LIMIT = "enable_distance_limit";
    public final static String FIND_POI = "find_poi";
    public final static String TASK = "task";

    /**
     * A separate constant whose text equals the task_id field name.
     */
    public final static String TASK_ID = "task_id";

    private String task_id;//任务id
    private String type;
    private String flag;
    private String title;
    /**
     * Amounts are stored as double, so they are binary floating point and may not hold decimal
     * fractions exactly.
     */
    private double per_bonus;
    private double per_points;
    private String publish_group_logo;//图标
    private boolean allow_add_new_store;//是否允许添加新店
    private boolean use_poi_bonuses;
    @Column(ignore = true)
    private long head_patroller_recent_visit_timestamp;
    @Column(ignore = true)
    private long big_region_patroller_recent_visit_timestamp;
    @Column(ignore = true)
    private long market_manager_recent_visit_timestamp;
    @Column(ignore = true)
    private long recent_visit_timestamp;
    /**
     * Unlike the four timestamps above, this int is both persisted by LitePal and parceled.
     */
    private int recent_task_publish_version;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPer_bonus() {
        return per_bonus;
    }

    public void setPer_bonus(double per_bonus) {
        this.per_bonus = per_bonus;
    }

    public double getPer_points() {
        return per_points;
    }

    public void setPer_points(double per_points) {
        this.per_points = per_points;
    }

    public String getPublish_group_logo() {
        return publish_group_logo;
    }

    public void setPublish_group_logo(String publish_group_logo) {
        this.publish_group_logo = publish_group_logo;
    }

    public boolean isAllow_add_new_store() {
        return allow_add_new_store;
    }

    public void setAllow_add_new_store(boolean allow_add_new_store) {
        this.allow_add_new_store = allow_add_new_store;
    }

    public boolean isUse_poi_bonuses() {
        return use_poi_bonuses;
    }

    public void setUse_poi_bonuses(boolean use_poi_bonuses) {
        this.use_poi_bonuses = use_poi_bonuses;
    }

    public long getHead_patroller_recent_visit_timestamp() {
        return head_patroller_recent_visit_timestamp;
    }

    public void setHead_patroller_recent_visit_timestamp(long head_patroller_recent_visit_timestamp) {
        this.head_patroller_recent_visit_timestamp = head_patroller_recent_visit_timestamp;
    }

    public long getBig_region_patroller_recent_visit_timestamp() {
        return big_region_patroller_recent_visit_timestamp;
    }

    public void setBig_region_patroller_recent_visit_timestamp(long big_region_patroller_recent_visit_timestamp) {
        this.big_region_patroller_recent_visit_timestamp = big_region_patroller_recent_visit_timestamp;
    }

    public long getMarket_manager_recent_visit_timestamp() {
        return market_manager_recent_visit_timestamp;
    }

    public void setMarket_manager_recent_visit_timestamp(long market_manager_recent_visit_timestamp) {
        this.market_manager_recent_visit_timestamp = market_manager_recent_visit_timestamp;
    }

    public long getRecent_visit_timestamp() {
        return recent_visit_timestamp;
    }

    public void setRecent_visit_timestamp(long recent_visit_timestamp) {
        this.recent_visit_timestamp = recent_visit_timestamp;
    }

    public int getRecent_task_publish_version() {
        return recent_task_publish_version;
    }

    public void setRecent_task_publish_version(int recent_task_publish_version) {
        this.recent_task_publish_version = recent_task_publish_version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the Parcel format. The Parcel constructor reads the same fourteen
        // values in the same order, doubles and longs included, so any mismatch shifts every later
        // field.
        dest.writeString(this.task_id);
        dest.writeString(this.type);
        dest.writeString(this.flag);
        dest.writeString(this.title);
        dest.writeDouble(this.per_bonus);
        dest.writeDouble(this.per_points);
        dest.writeString(this.publish_group_logo);
        // Each boolean is packed as one byte, and the reader maps any non-zero byte to true.
        dest.writeByte(this.allow_add_new_store ? (byte) 1 : (byte) 0);
        dest.writeByte(this.use_poi_bonuses ? (byte) 1 : (byte) 0);
        // The ignored timestamps are parceled even though LitePal skips them, so a Task passed
        // between components keeps its visit times.
        dest.writeLong(this.head_patroller_recent_visit_timestamp);
        dest.writeLong(this.big_region_patroller_recent_visit_timestamp);
        dest.writeLong(this.market_manager_recent_visit_timestamp);
        dest.writeLong(this.recent_visit_timestamp);
        dest.writeInt(this.recent_task_publish_version);
    }

    public Task() {
    }

    protected Task(Parcel in) {
        this.task_id = in.readString();
        this.type = in.readString();
        this.flag = in.readString();
        this.title = in.readString();
        this.per_bonus = in.readDouble();
        this.per_points = in.readDouble();
        this.publish_group_logo = in.readString();
        this.allow_add_new_store = in.readByte() != 0;
        this.use_poi_bonuses = in.readByte() != 0;
        this.head_patroller_recent_visit_timestamp = in.readLong();
        this.big_region_patroller_recent_visit_timestamp = in.readLong();
        this.market_manager_recent_visit_timestamp = in.readLong();
        this.recent_visit_timestamp = in.readLong();
        this.recent_task_publish_version = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild Task objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, including the four timestamps that LitePal does not store.
        return "Task{" +
                "task_id='" + task_id + '\'' +
                ", type='" + type + '\'' +
                ", flag='" + flag + '\'' +
                ", title='" + title + '\'' +
                ", per_bonus=" + per_bonus +
                ", per_points=" + per_points +
                ", publish_group_logo='" + publish_group_logo + '\'' +
                ", allow_add_new_store=" + allow_add_new_store +
                ", use_poi_bonuses=" + use_poi_bonuses +
                ", head_patroller_recent_visit_timestamp=" + head_patroller_recent_visit_timestamp +
                ", big_region_patroller_recent_visit_timestamp=" + big_region_patroller_recent_visit_timestamp +
                ", market_manager_recent_visit_timestamp=" + market_manager_recent_visit_timestamp +
                ", recent_visit_timestamp=" + recent_visit_timestamp +
                ", recent_task_publish_version=" + recent_task_publish_version +
                '}';
    }
}
