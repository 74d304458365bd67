/*
 * Models one activity as a flat bean whose field names match the JSON keys, with some local-only
 * state mixed in. Fields marked ignored for LitePal (the two papers and the three list-state ints)
 * are left out of the database row but still travel through the Parcel. A hand-off between
 * components keeps them, while a save and reload does not. The Parcel format is positional:
 * writeToParcel and the Parcel constructor must list the same fields in the same order with
 * matching types, and CREATOR is how Android reaches that constructor. getFileDir derives this
 * activity's photo folder from its id.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.galdelio.sszq.common.SSZQBaseApplication;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A user activity (UA): one visit or survey of a task. Filled from the server's JSON by Gson,
 * stored through LitePal with its poi, schedules, files and description media, and passed between
 * components as a Parcelable. Its papers are stored apart by PaperDBHelper under activity_id.
 */
public class UserActivity extends DataSupport implements Parcelable {

    /**
     * JSON "_id" fills activity_id; getId() is the local row id.
     */
    @SerializedName("_id")
    private String activity_id;
    private String title;
    private String type;
    //opening, answering, submit, passed, unpassed, redo ...
    private String status;
    //task id
    private String task;
    //e.g. smart_survey
    private String task_flag;
    /**
     * An int that defaults to 0 when the JSON lacks it.
     */
    private int task_publish_version;
    private String description;
    private String publish_group_logo;
    /**
     * bonus and points are doubles that default to 0.0; each one travels through the Parcel with
     * writeDouble and readDouble.
     */
    private double bonus;
    private double points;
    //time limit in seconds
    private int duration;
    /**
     * An int count, 0 until set.
     */
    private int grabbed_count;
    //milliseconds
    private long begin_time;
    //UTC time strings, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    private String end_time;
    /**
     * Kept as a string and never parsed in this class.
     */
    private String update_time;
    // server creation time (yyyy-MM-dd HH:mm:ss); MapActivity.deleteData queries it
    private String create_time;
    /**
     * submit_time and the three fields after it are also kept as unparsed strings.
     */
    private String submit_time;
    private String task_plan_stop_date;
    private String permission_start_answer_time;
    private String permission_stop_answer_time;
    //user id
    private String user;
    /**
     * Set separately from poi below; nothing here keeps poi_id equal to poi.getPoi_id(), so
     * callers that change one must update the other.
     */
    private String poi_id;
    //[lng, lat]
    private List<Double> poi_location = new ArrayList<>();
    /**
     * Poi is a DataSupport as well, so LitePal can link it to this row. In the Parcel it is
     * carried whole through writeParcelable.
     */
    private Poi poi;
    /**
     * time_schedules and resource_files start empty. Across a Parcel, a null list comes back null,
     * because writeTypedList writes -1 and createTypedArrayList returns null.
     */
    private List<TimeSchedule> time_schedules = new ArrayList<>();
    private List<ResourceFile> resource_files = new ArrayList<>();
    private DescriptionAudio description_audio;
    private DescriptionVideo description_video;
    private PhotoQuality photo_quality;
    /**
     * It is written with writeParcelable, so UserSubmitPoiInfo must implement Parcelable.
     */
    private UserSubmitPoiInfo user_submit_poi_info;
    /**
     * Papers are saved and loaded by PaperDBHelper with activity_id, not as LitePal links.
     */
    @Column(ignore = true)
    private Paper paper;
    /**
     * Skipped by LitePal like paper. has_training_paper and training_paper_completed below are
     * separate stored flags, and nothing here ties them to whether this field is set.
     */
    @Column(ignore = true)
    private Paper training_paper;
    /**
     * Each boolean from here on is stored by LitePal and travels through the Parcel as one byte.
     */
    private boolean paid;
    private boolean is_recycle;
    private boolean is_submit_poi;
    private boolean redo_to_store;
    private boolean order_is_pay;
    private boolean order_is_arrival;
    private boolean has_training_paper;
    private boolean training_paper_completed;
    //where the user answered, [lng, lat]
    private List<Double> answer_location = new ArrayList<>();
    /**
     * Province, city and district names are kept as given, with no link to answer_location.
     */
    private String answer_province_name;
    private String answer_city_name;
    private String answer_district_name;
    //milliseconds of server time
    private long start_answer_time;
    /**
     * Same unit as start_answer_time; both are 0 until set.
     */
    private long end_answer_time;
    //found new store
    private String find_poi_adcode;
    /**
     * find_poi_lat and find_poi_lng are separate doubles, while the list fields in this class hold
     * [lng, lat]; both default to 0.0.
     */
    private double find_poi_lat;
    private double find_poi_lng;
    /**
     * Stored by LitePal and carried in the Parcel like the server fields.
     */
    private boolean is_preview_data;
    //a smart question child page is open
    private boolean inChildPage;
    /**
     * A local flag with no ignore mark, so LitePal saves it and it survives a reload.
     */
    private boolean uploadedAllFiles;

    /**
     * List state only, not stored: the tab group of the item, and the stop number and previous
     * stop of a planned route.
     */
    @Column(ignore = true)
    public int selectType;
    /**
     * Public fields with no accessors; callers read and write them directly.
     */
    @Column(ignore = true)
    public int distanceIndex;
    /**
     * All three list-state ints default to 0.
     */
    @Column(ignore = true)
    public int prevIndex;

    public UserActivity() {
    }

    /**
     * LitePal's local row id.
     */
    public long getId() {
        // Nothing in the Parcel constructor sets this id, so an instance rebuilt from a Parcel has
        // none of its own.
        return getBaseObjId();
    }

    /**
     * Photo directory of this activity, or null without an activity id.
     */
    public String getFileDir() {
        // Without an id there is no folder to name. Returning null keeps callers from building a
        // path that ends in "/null".
        if (activity_id == null) {
            return null;
        }
        // For activity_id "a1" this gives BASE_PICS + "/a1". The directory is only named here, not
        // created.
        return SSZQBaseApplication.BASE_PICS + "/" + activity_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getTask_flag() {
        return task_flag;
    }

    public void setTask_flag(String task_flag) {
        this.task_flag = task_flag;
    }

    public int getTask_publish_version() {
        return task_publish_version;
    }

    public void setTask_publish_version(int task_publish_version) {
        this.task_publish_version = task_publish_version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublish_group_logo() {
        return publish_group_logo;
    }

    public void setPublish_group_logo(String publish_group_logo) {
        this.publish_group_logo = publish_group_logo;
    }

    public double getBonus() {
        return bonus;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getGrabbed_count() {
        return grabbed_count;
    }

    public void setGrabbed_count(int grabbed_count) {
        this.grabbed_count = grabbed_count;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    public String getTask_plan_stop_date() {
        return task_plan_stop_date;
    }

    public void setTask_plan_stop_date(String task_plan_stop_date) {
        this.task_plan_stop_date = task_plan_stop_date;
    }

    public String getPermission_start_answer_time() {
        return permission_start_answer_time;
    }

    public void setPermission_start_answer_time(String permission_start_answer_time) {
        this.permission_start_answer_time = permission_start_answer_time;
    }

    public String getPermission_stop_answer_time() {
        return permission_stop_answer_time;
    }

    public void setPermission_stop_answer_time(String permission_stop_answer_time) {
        this.permission_stop_answer_time = permission_stop_answer_time;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPoi_id() {
        return poi_id;
    }

    public void setPoi_id(String poi_id) {
        this.poi_id = poi_id;
    }

    public List<Double> getPoi_location() {
        return poi_location;
    }

    public void setPoi_location(List<Double> poi_location) {
        this.poi_location = poi_location;
    }

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public List<TimeSchedule> getTime_schedules() {
        return time_schedules;
    }

    public void setTime_schedules(List<TimeSchedule> time_schedules) {
        this.time_schedules = time_schedules;
    }

    public List<ResourceFile> getResource_files() {
        return resource_files;
    }

    public void setResource_files(List<ResourceFile> resource_files) {
        this.resource_files = resource_files;
    }

    public DescriptionAudio getDescription_audio() {
        return description_audio;
    }

    public void setDescription_audio(DescriptionAudio description_audio) {
        this.description_audio = description_audio;
    }

    public DescriptionVideo getDescription_video() {
        return description_video;
    }

    public void setDescription_video(DescriptionVideo description_video) {
        this.description_video = description_video;
    }

    public PhotoQuality getPhoto_quality() {
        return photo_quality;
    }

    public void setPhoto_quality(PhotoQuality photo_quality) {
        this.photo_quality = photo_quality;
    }

    public UserSubmitPoiInfo getUser_submit_poi_info() {
        return user_submit_poi_info;
    }

    public void setUser_submit_poi_info(UserSubmitPoiInfo user_submit_poi_info) {
        this.user_submit_poi_info = user_submit_poi_info;
    }

    public Paper getPaper() {
        return paper;
    }

    public void setPaper(Paper paper) {
        this.paper = paper;
    }

    public Paper getTraining_paper() {
        return training_paper;
    }

    public void setTraining_paper(Paper training_paper) {
        this.training_paper = training_paper;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean is_recycle() {
        return is_recycle;
    }

    public void setIs_recycle(boolean is_recycle) {
        this.is_recycle = is_recycle;
    }

    public boolean is_submit_poi() {
        return is_submit_poi;
    }

    public void setIs_submit_poi(boolean is_submit_poi) {
        this.is_submit_poi = is_submit_poi;
    }

    public boolean isRedo_to_store() {
        return redo_to_store;
    }

    public void setRedo_to_store(boolean redo_to_store) {
        this.redo_to_store = redo_to_store;
    }

    public boolean isOrder_is_pay() {
        return order_is_pay;
    }

    public void setOrder_is_pay(boolean order_is_pay) {
        this.order_is_pay = order_is_pay;
    }

    public boolean isOrder_is_arrival() {
        return order_is_arrival;
    }

    public void setOrder_is_arrival(boolean order_is_arrival) {
        this.order_is_arrival = order_is_arrival;
    }

    public boolean isHas_training_paper() {
        return has_training_paper;
    }

    public void setHas_training_paper(boolean has_training_paper) {
        this.has_training_paper = has_training_paper;
    }

    public boolean isTraining_paper_completed() {
        return training_paper_completed;
    }

    public void setTraining_paper_completed(boolean training_paper_completed) {
        this.training_paper_completed = training_paper_completed;
    }

    public List<Double> getAnswer_location() {
        return answer_location;
    }

    public void setAnswer_location(List<Double> answer_location) {
        this.answer_location = answer_location;
    }

    public String getAnswer_province_name() {
        return answer_province_name;
    }

    public void setAnswer_province_name(String answer_province_name) {
        this.answer_province_name = answer_province_name;
    }

    public String getAnswer_city_name() {
        return answer_city_name;
    }

    public void setAnswer_city_name(String answer_city_name) {
        this.answer_city_name = answer_city_name;
    }

    public String getAnswer_district_name() {
        return answer_district_name;
    }

    public void setAnswer_district_name(String answer_district_name) {
        this.answer_district_name = answer_district_name;
    }

    public long getStart_answer_time() {
        return start_answer_time;
    }

    public void setStart_answer_time(long start_answer_time) {
        this.start_answer_time = start_answer_time;
    }

    public long getEnd_answer_time() {
        return end_answer_time;
    }

    public void setEnd_answer_time(long end_answer_time) {
        this.end_answer_time = end_answer_time;
    }

    public String getFind_poi_adcode() {
        return find_poi_adcode;
    }

    public void setFind_poi_adcode(String find_poi_adcode) {
        this.find_poi_adcode = find_poi_adcode;
    }

    public double getFind_poi_lat() {
        return find_poi_lat;
    }

    public void setFind_poi_lat(double find_poi_lat) {
        this.find_poi_lat = find_poi_lat;
    }

    public double getFind_poi_lng() {
        return find_poi_lng;
    }

    public void setFind_poi_lng(double find_poi_lng) {
        this.find_poi_lng = find_poi_lng;
    }

    public boolean is_preview_data() {
        return is_preview_data;
    }

    public void setIs_preview_data(boolean is_preview_data) {
        this.is_preview_data = is_preview_data;
    }

    public boolean isInChildPage() {
        return inChildPage;
    }

    public void setInChildPage(boolean inChildPage) {
        this.inChildPage = inChildPage;
    }

    public boolean isUploadedAllFiles() {
        return uploadedAllFiles;
    }

    public void setUploadedAllFiles(boolean uploadedAllFiles) {
        this.uploadedAllFiles = uploadedAllFiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match UserActivity(Parcel) field for field. The row id is not carried.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must line up with the read at the same position in UserActivity(Parcel);
        // inserting a field on one side only shifts every later value.
        dest.writeString(this.activity_id);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.status);
        dest.writeString(this.task);
        dest.writeString(this.task_flag);
        dest.writeInt(this.task_publish_version);
        dest.writeString(this.description);
        dest.writeString(this.publish_group_logo);
        dest.writeDouble(this.bonus);
        dest.writeDouble(this.points);
        dest.writeInt(this.duration);
        dest.writeInt(this.grabbed_count);
        dest.writeLong(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeString(this.update_time);
        // create_time has no getter or setter here, yet it still travels in the Parcel.
        dest.writeString(this.create_time);
        dest.writeString(this.submit_time);
        dest.writeString(this.task_plan_stop_date);
        dest.writeString(this.permission_start_answer_time);
        dest.writeString(this.permission_stop_answer_time);
        dest.writeString(this.user);
        dest.writeString(this.poi_id);
        // A null list is written as length -1. The reader then adds nothing to its fresh list, so
        // null comes back as an empty list.
        dest.writeList(this.poi_location);
        // writeParcelable records the class name before the object's own writes; a null poi is
        // written as a null name and read back as null.
        dest.writeParcelable(this.poi, flags);
        // Only the elements' own fields are written, with no class names. The reader rebuilds them
        // through TimeSchedule.CREATOR and ResourceFile.CREATOR.
        dest.writeTypedList(this.time_schedules);
        dest.writeTypedList(this.resource_files);
        dest.writeParcelable(this.description_audio, flags);
        dest.writeParcelable(this.description_video, flags);
        dest.writeParcelable(this.photo_quality, flags);
        dest.writeParcelable(this.user_submit_poi_info, flags);
        // Both papers travel even though LitePal ignores them, so a receiving component gets them
        // without reloading them through PaperDBHelper.
        dest.writeParcelable(this.paper, flags);
        dest.writeParcelable(this.training_paper, flags);
        // Parcel has no boolean write here, so each flag becomes a byte: true gives 1 and false
        // gives 0, and the reader maps any nonzero byte back to true.
        dest.writeByte(this.paid ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_recycle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_submit_poi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.redo_to_store ? (byte) 1 : (byte) 0);
        dest.writeByte(this.order_is_pay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.order_is_arrival ? (byte) 1 : (byte) 0);
        dest.writeByte(this.has_training_paper ? (byte) 1 : (byte) 0);
        dest.writeByte(this.training_paper_completed ? (byte) 1 : (byte) 0);
        dest.writeList(this.answer_location);
        dest.writeString(this.answer_province_name);
        dest.writeString(this.answer_city_name);
        dest.writeString(this.answer_district_name);
        dest.writeLong(this.start_answer_time);
        dest.writeLong(this.end_answer_time);
        dest.writeString(this.find_poi_adcode);
        dest.writeDouble(this.find_poi_lat);
        dest.writeDouble(this.find_poi_lng);
        dest.writeByte(this.is_preview_data ? (byte) 1 : (byte) 0);
        dest.writeByte(this.inChildPage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.uploadedAllFiles ? (byte) 1 : (byte) 0);
        // These list-state ints are ignored for storage but kept across a Parcel hand-off.
        dest.writeInt(this.selectType);
        dest.writeInt(this.distanceIndex);
        dest.writeInt(this.prevIndex);
    }

    /**
     * Mirrors writeToParcel exactly. For example, moving one readString to after a readInt would
     * make every later field read bytes meant for another.
     */
    protected UserActivity(Parcel in) {
        this.activity_id = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.status = in.readString();
        this.task = in.readString();
        this.task_flag = in.readString();
        this.task_publish_version = in.readInt();
        this.description = in.readString();
        this.publish_group_logo = in.readString();
        this.bonus = in.readDouble();
        this.points = in.readDouble();
        this.duration = in.readInt();
        this.grabbed_count = in.readInt();
        this.begin_time = in.readLong();
        this.end_time = in.readString();
        this.update_time = in.readString();
        this.create_time = in.readString();
        this.submit_time = in.readString();
        this.task_plan_stop_date = in.readString();
        this.permission_start_answer_time = in.readString();
        this.permission_stop_answer_time = in.readString();
        this.user = in.readString();
        this.poi_id = in.readString();
        // readList appends into an existing list, so a fresh list is created first.
        this.poi_location = new ArrayList<>();
        in.readList(this.poi_location, Double.class.getClassLoader());
        // Poi's class loader resolves the class name that writeParcelable recorded; the two paper
        // reads below work the same way with Paper's loader.
        this.poi = in.readParcelable(Poi.class.getClassLoader());
        // Gives the concrete ArrayList type that the fields hold after JSON or LitePal loading.
        this.time_schedules = in.createTypedArrayList(TimeSchedule.CREATOR);
        this.resource_files = in.createTypedArrayList(ResourceFile.CREATOR);
        this.description_audio = in.readParcelable(DescriptionAudio.class.getClassLoader());
        this.description_video = in.readParcelable(DescriptionVideo.class.getClassLoader());
        this.photo_quality = in.readParcelable(PhotoQuality.class.getClassLoader());
        this.user_submit_poi_info = in.readParcelable(UserSubmitPoiInfo.class.getClassLoader());
        this.paper = in.readParcelable(Paper.class.getClassLoader());
        this.training_paper = in.readParcelable(Paper.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written for each flag.
        this.paid = in.readByte() != 0;
        this.is_recycle = in.readByte() != 0;
        this.is_submit_poi = in.readByte() != 0;
        this.redo_to_store = in.readByte() != 0;
        this.order_is_pay = in.readByte() != 0;
        this.order_is_arrival = in.readByte() != 0;
        this.has_training_paper = in.readByte() != 0;
        this.training_paper_completed = in.readByte() != 0;
        // Same fresh-list pattern as poi_location, so a null answer_location written out comes
        // back empty.
        this.answer_location = new ArrayList<>();
        in.readList(this.answer_location, Double.class.getClassLoader());
        this.answer_province_name = in.readString();
        this.answer_city_name = in.readString();
        this.answer_district_name = in.readString();
        this.start_answer_time = in.readLong();
        this.end_answer_time = in.readLong();
        this.find_poi_adcode = in.readString();
        this.find_poi_lat = in.readDouble();
        this.find_poi_lng = in.readDouble();
        this.is_preview_data = in.readByte() != 0;
        this.inChildPage = in.readByte() != 0;
        this.uploadedAllFiles = in.readByte() != 0;
        // The last three reads close the format. Any field added later must go after them on both
        // sides, or at matching places in both.
        this.selectType = in.readInt();
        this.distanceIndex = in.readInt();
        this.prevIndex = in.readInt();
    }

    /**
     * Android calls this when it rebuilds a UserActivity from a Parcel, and newArray only
     * allocates an empty typed array.
     */
    public static final Parcelable.Creator<UserActivity> CREATOR = new Parcelable.Creator<UserActivity>() {
        @Override
        public UserActivity createFromParcel(Parcel source) {
            return new UserActivity(source);
        }

        @Override
        public UserActivity[] newArray(int size) {
            return new UserActivity[size];
        }
    };
}
