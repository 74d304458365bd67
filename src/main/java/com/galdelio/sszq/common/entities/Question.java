/*
 * Holds one question as a record that Gson fills from JSON, LitePal stores as a table row through
 * DataSupport, and Android passes between components as a Parcelable. The prompt, its media and
 * its count limits sit beside the answer state gathered for it: text and number answers, photo and
 * barcode lists, audio, review text, and flags such as isAnswer and isStartRedo. Apart from
 * accessors, the class only packs and unpacks itself. The one ordering rule is that writeToParcel
 * and the Parcel constructor walk the fields in the same sequence, so neither side can change
 * without the other.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * Extending DataSupport gives save and query through LitePal, which maps the non-static fields to
 * columns. Implementing Parcelable lets an instance be put into an Intent or Bundle.
 */
public class Question extends DataSupport implements Parcelable {
    /**
     * No method of this class reads any of the string constants from here down to QUESTION. Fields
     * such as type and status are plain strings that accept any value.
     */
    public static final String NONE = "none";
    public static final String BLANK = "blank";
    public static final String NUMBER_BLANK = "number_blank";

    public static final String SINGLE = "single";
    public static final String MULTI = "multi";
    public static final String LOGIC_SINGLE = "logic_single";

    public static final String TABLE = "table";
    public static final String ORDER_TABLE = "order_table";
    public static final String OPERATION = "operation";
    public static final String PRICE_TABLE = "price_table";
    public static final String PICTURE_SINGLE = "picture_single";
    public static final String PICTURE_MULTI = "picture_multi";
    public static final String AUDIO = "audio";
    public static final String SCAN_CODE = "scan_code";

    public static final String PASSED = "passed";
    public static final String UNPASSED = "unpassed";

    public static final String SUBMIT = "submit";
    public static final String REDO = "redo";

    public static final String QUESTION_TYPE = "question_type";
    public static final String QUESTION_ID = "question_id";
    public static final String QUESTION_TITLE = "question_title";

    public static final String QUESTION = "question";

    /**
     * Gson reads the JSON key _id into question_id, so the server's identifier lands here under a
     * different field name. It is separate from the numeric row id that getId returns.
     */
    @SerializedName("_id")
    private String question_id;

    private String question_string;
    private String type;
    private String title;
    private String description;
    /**
     * Collection fields start as empty lists, so a freshly built object returns an empty list
     * rather than null. So does one that Gson fills through the no-arg constructor from JSON that
     * omits the key. A setter or a parcel holding null can still leave them null.
     */
    private List<String> description_pictures = new ArrayList<>();
    private DescriptionVideo description_video;
    /**
     * These are paired minimum and maximum counts for taken photos, barcodes and picked photos.
     * This class stores them as given and never checks that a minimum is at most its maximum.
     */
    private int min_take_photo_count;
    private int max_take_photo_count;
    private int min_barcode_count;
    private int max_barcode_count;
    private int min_picker_photo_count;
    private int max_picker_photo_count;
    private List<Branch> branches = new ArrayList<Branch>();
    private String number_unit;
    private TableContent table_content;
    private boolean isSeen;
    private String link_url;
    private String link_title;
    private String link_description;
    private String link_icon;

    private String audio_answer;
    private int audio_duration;

    private List<String> take_photos = new ArrayList<>();
    private List<String> picker_photos = new ArrayList<>();
    private List<String> barcodes = new ArrayList<>();

    private String string_answer;
    private String number_answer;

    private String status;
    private boolean is_branch_photo;

    private String review_description;

    private PriceContent price_content;
    private OrderContent order_content;

    private boolean isAnswer;
    private boolean isStartRedo;
    private String activity_id;
    private List<TakePhotoObject> take_photo_objects = new ArrayList<>();

    private List<OptionalQuestionBranch> optional_question_branches = new ArrayList<>();

    /**
     * LitePal gives the column a default of 1, and the initializer also sets true. A row that
     * takes the column default and a new object in memory both start out needing an answer.
     */
    @Column(defaultValue = "1")
    private boolean isNeedAnswer = true;

    private DescriptionAudio description_audio;

    private int answer_error_count;

    private List<OptionalQuestionBranch> standard_answer_for_branches = new ArrayList<>();

    private boolean isFinishAllGoods;

    private int user_scan_code_count;
    private boolean uploaded_scan_code;

    /**
     * Returns the LitePal row id from DataSupport rather than question_id. It is not written to
     * the parcel, so an object rebuilt by the Parcel constructor does not carry it over.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_string() {
        return question_string;
    }

    public void setQuestion_string(String question_string) {
        this.question_string = question_string;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Like every list getter here, this returns the stored list itself, not a copy. A caller that
     * adds or removes items through it changes this object directly.
     */
    public List<String> getDescription_pictures() {
        return description_pictures;
    }

    public void setDescription_pictures(List<String> description_pictures) {
        this.description_pictures = description_pictures;
    }

    public DescriptionVideo getDescription_video() {
        return description_video;
    }

    public void setDescription_video(DescriptionVideo description_video) {
        this.description_video = description_video;
    }

    public int getMin_take_photo_count() {
        return min_take_photo_count;
    }

    public void setMin_take_photo_count(int min_take_photo_count) {
        this.min_take_photo_count = min_take_photo_count;
    }

    public int getMax_take_photo_count() {
        return max_take_photo_count;
    }

    public void setMax_take_photo_count(int max_take_photo_count) {
        this.max_take_photo_count = max_take_photo_count;
    }

    public int getMin_barcode_count() {
        return min_barcode_count;
    }

    public void setMin_barcode_count(int min_barcode_count) {
        this.min_barcode_count = min_barcode_count;
    }

    public int getMax_barcode_count() {
        return max_barcode_count;
    }

    public void setMax_barcode_count(int max_barcode_count) {
        this.max_barcode_count = max_barcode_count;
    }

    public int getMin_picker_photo_count() {
        return min_picker_photo_count;
    }

    public void setMin_picker_photo_count(int min_picker_photo_count) {
        this.min_picker_photo_count = min_picker_photo_count;
    }

    public int getMax_picker_photo_count() {
        return max_picker_photo_count;
    }

    public void setMax_picker_photo_count(int max_picker_photo_count) {
        this.max_picker_photo_count = max_picker_photo_count;
    }

    public List<Branch> getBranches() {
        return branches;
    }

    /**
     * Stores the caller's list by reference. Passing null replaces the empty default, and any
     * later code that iterates getBranches() then receives null.
     */
    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }

    public String getNumber_unit() {
        return number_unit;
    }

    public void setNumber_unit(String number_unit) {
        this.number_unit = number_unit;
    }

    public TableContent getTable_content() {
        return table_content;
    }

    public void setTable_content(TableContent table_content) {
        this.table_content = table_content;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getLink_title() {
        return link_title;
    }

    public void setLink_title(String link_title) {
        this.link_title = link_title;
    }

    public String getLink_description() {
        return link_description;
    }

    public void setLink_description(String link_description) {
        this.link_description = link_description;
    }

    public String getLink_icon() {
        return link_icon;
    }

    public void setLink_icon(String link_icon) {
        this.link_icon = link_icon;
    }

    public String getAudio_answer() {
        return audio_answer;
    }

    public void setAudio_answer(String audio_answer) {
        this.audio_answer = audio_answer;
    }

    public int getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(int audio_duration) {
        this.audio_duration = audio_duration;
    }

    public String getString_answer() {
        return string_answer;
    }

    public void setString_answer(String string_answer) {
        this.string_answer = string_answer;
    }

    public String getNumber_answer() {
        return number_answer;
    }

    public void setNumber_answer(String number_answer) {
        this.number_answer = number_answer;
    }

    public List<String> getTake_photos() {
        return take_photos;
    }

    public void setTake_photos(List<String> take_photos) {
        this.take_photos = take_photos;
    }

    public List<String> getPicker_photos() {
        return picker_photos;
    }

    public void setPicker_photos(List<String> picker_photos) {
        this.picker_photos = picker_photos;
    }

    public List<String> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(List<String> barcodes) {
        this.barcodes = barcodes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean is_branch_photo() {
        return is_branch_photo;
    }

    public void setIs_branch_photo(boolean is_branch_photo) {
        this.is_branch_photo = is_branch_photo;
    }

    public String getReview_description() {
        return review_description;
    }

    public void setReview_description(String review_description) {
        this.review_description = review_description;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setAnswer(boolean answer) {
        isAnswer = answer;
    }

    public boolean isStartRedo() {
        return isStartRedo;
    }

    public void setStartRedo(boolean startRedo) {
        isStartRedo = startRedo;
    }

    public List<TakePhotoObject> getTake_photo_objects() {
        return take_photo_objects;
    }

    public void setTake_photo_objects(List<TakePhotoObject> take_photo_objects) {
        this.take_photo_objects = take_photo_objects;
    }

    public List<OptionalQuestionBranch> getOptional_question_branches() {
        return optional_question_branches;
    }

    public void setOptional_question_branches(List<OptionalQuestionBranch> optional_question_branches) {
        this.optional_question_branches = optional_question_branches;
    }

    public boolean isNeedAnswer() {
        return isNeedAnswer;
    }

    public void setNeedAnswer(boolean needAnswer) {
        isNeedAnswer = needAnswer;
    }

    public DescriptionAudio getDescription_audio() {
        return description_audio;
    }

    public void setDescription_audio(DescriptionAudio description_audio) {
        this.description_audio = description_audio;
    }

    public List<OptionalQuestionBranch> getStandard_answer_for_branches() {
        return standard_answer_for_branches;
    }

    public void setStandard_answer_for_branches(List<OptionalQuestionBranch> standard_answer_for_branches) {
        this.standard_answer_for_branches = standard_answer_for_branches;
    }

    public int getAnswer_error_count() {
        return answer_error_count;
    }

    public void setAnswer_error_count(int answer_error_count) {
        this.answer_error_count = answer_error_count;
    }

    public PriceContent getPrice_content() {
        return price_content;
    }

    public void setPrice_content(PriceContent price_content) {
        this.price_content = price_content;
    }

    public boolean isFinishAllGoods() {
        return isFinishAllGoods;
    }

    public void setFinishAllGoods(boolean finishAllGoods) {
        isFinishAllGoods = finishAllGoods;
    }

    public OrderContent getOrder_content() {
        return order_content;
    }

    public void setOrder_content(OrderContent order_content) {
        this.order_content = order_content;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public int getUser_scan_code_count() {
        return user_scan_code_count;
    }

    public void setUser_scan_code_count(int user_scan_code_count) {
        this.user_scan_code_count = user_scan_code_count;
    }

    public boolean isUploaded_scan_code() {
        return uploaded_scan_code;
    }

    public void setUploaded_scan_code(boolean uploaded_scan_code) {
        this.uploaded_scan_code = uploaded_scan_code;
    }

    public Question() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.question_id);
        dest.writeString(this.question_string);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // writeStringList records the list length first, or -1 for null. createStringArrayList on
        // the reading side therefore gives back null for a null list and an equal new list
        // otherwise.
        dest.writeStringList(this.description_pictures);
        // writeParcelable also stores the object's class name so the reader can pick the class. A
        // null object is written as a null marker and read back as null.
        dest.writeParcelable(this.description_video, flags);
        dest.writeParcelable(this.description_audio, flags);
        dest.writeInt(this.min_take_photo_count);
        dest.writeInt(this.max_take_photo_count);
        dest.writeInt(this.min_barcode_count);
        dest.writeInt(this.max_barcode_count);
        dest.writeInt(this.min_picker_photo_count);
        dest.writeInt(this.max_picker_photo_count);
        // writeTypedList writes only each element's data, not its class. The reader must therefore
        // name the matching element CREATOR, Branch.CREATOR here, and a null list reads back as
        // null.
        dest.writeTypedList(this.branches);
        dest.writeString(this.number_unit);
        dest.writeParcelable(this.table_content, flags);
        // Flags travel as one byte each: true writes 1 and false writes 0, and the reader treats
        // any nonzero byte as true.
        dest.writeByte(this.isSeen ? (byte) 1 : (byte) 0);
        dest.writeString(this.link_url);
        dest.writeString(this.link_title);
        dest.writeString(this.link_description);
        dest.writeString(this.link_icon);
        dest.writeString(this.audio_answer);
        dest.writeInt(this.audio_duration);
        dest.writeParcelable(this.price_content, flags);
        dest.writeParcelable(this.order_content, flags);
        dest.writeString(this.string_answer);
        dest.writeString(this.number_answer);
        dest.writeStringList(this.take_photos);
        dest.writeStringList(this.picker_photos);
        dest.writeStringList(this.barcodes);
        dest.writeString(this.status);
        dest.writeByte(this.is_branch_photo ? (byte) 1 : (byte) 0);
        dest.writeString(this.review_description);
        dest.writeByte(this.isAnswer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isStartRedo ? (byte) 1 : (byte) 0);
        dest.writeString(this.activity_id);
        dest.writeTypedList(this.take_photo_objects);
        dest.writeTypedList(this.optional_question_branches);
        // isNeedAnswer is sent explicitly, so a false value survives the trip even though the
        // field initializer on the new object would set true.
        dest.writeByte(this.isNeedAnswer ? (byte) 1 : (byte) 0);
        dest.writeInt(this.answer_error_count);
        dest.writeTypedList(this.standard_answer_for_branches);
        dest.writeByte(this.isFinishAllGoods ? (byte) 1 : (byte) 0);
        dest.writeInt(this.user_scan_code_count);
        dest.writeByte(this.uploaded_scan_code ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a Question from a Parcel by reading the fields in exactly the order writeToParcel
     * wrote them. Field initializers run first, so each list field starts as an empty ArrayList
     * and is then replaced by what the parcel held, null included.
     */
    protected Question(Parcel in) {
        // Strings come back exactly as written, null included, because writeString marks a null
        // separately from an empty string.
        this.question_id = in.readString();
        this.question_string = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.description_pictures = in.createStringArrayList();
        // Each nested Parcelable is read with its own class's loader, so the class name stored by
        // writeParcelable can be resolved.
        this.description_video = in.readParcelable(DescriptionVideo.class.getClassLoader());
        this.description_audio = in.readParcelable(DescriptionAudio.class.getClassLoader());
        this.min_take_photo_count = in.readInt();
        this.max_take_photo_count = in.readInt();
        this.min_barcode_count = in.readInt();
        this.max_barcode_count = in.readInt();
        this.min_picker_photo_count = in.readInt();
        this.max_picker_photo_count = in.readInt();
        // Each typed list is rebuilt through the CREATOR of the element type that was written.
        // optional_question_branches and standard_answer_for_branches both use
        // OptionalQuestionBranch.CREATOR.
        this.branches = in.createTypedArrayList(Branch.CREATOR);
        this.number_unit = in.readString();
        this.table_content = in.readParcelable(TableContent.class.getClassLoader());
        this.isSeen = in.readByte() != 0;
        this.link_url = in.readString();
        this.link_title = in.readString();
        this.link_description = in.readString();
        this.link_icon = in.readString();
        this.audio_answer = in.readString();
        this.audio_duration = in.readInt();
        this.price_content = in.readParcelable(PriceContent.class.getClassLoader());
        this.order_content = in.readParcelable(OrderContent.class.getClassLoader());
        this.string_answer = in.readString();
        this.number_answer = in.readString();
        this.take_photos = in.createStringArrayList();
        this.picker_photos = in.createStringArrayList();
        this.barcodes = in.createStringArrayList();
        this.status = in.readString();
        this.is_branch_photo = in.readByte() != 0;
        this.review_description = in.readString();
        this.isAnswer = in.readByte() != 0;
        this.isStartRedo = in.readByte() != 0;
        this.activity_id = in.readString();
        this.take_photo_objects = in.createTypedArrayList(TakePhotoObject.CREATOR);
        this.optional_question_branches = in.createTypedArrayList(OptionalQuestionBranch.CREATOR);
        this.isNeedAnswer = in.readByte() != 0;
        this.answer_error_count = in.readInt();
        this.standard_answer_for_branches = in.createTypedArrayList(OptionalQuestionBranch.CREATOR);
        this.isFinishAllGoods = in.readByte() != 0;
        this.user_scan_code_count = in.readInt();
        this.uploaded_scan_code = in.readByte() != 0;
    }

    /**
     * Android needs a public static CREATOR on a Parcelable. This one turns a parcel into a
     * Question through the protected constructor.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
