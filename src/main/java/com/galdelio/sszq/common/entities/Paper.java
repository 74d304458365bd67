/*
 * Holds the settings of a paper: min/max pairs for barcodes, taken photos and picked photos,
 * question counts, a training flag, the activity id, and the list of Question objects. Gson fills
 * it, mapping "_id" to paper_id, and LitePal stores it through DataSupport, with getId giving
 * LitePal's own row id. Android passes it between components as a Parcelable. writeToParcel and
 * the Parcel constructor must list the fields in the same order. Each nested Question is written
 * and rebuilt by Question's own parcel code.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Paper extends DataSupport implements Parcelable {

    public static final String Paper = "paper";

    /**
     * Filled by Gson from the JSON key "_id". It is not the numeric row id that getId returns.
     */
    @SerializedName("_id")
    private String paper_id;

    private int min_barcode_count;

    private int max_barcode_count;

    private int min_take_photo_count;

    private int max_take_photo_count;

    private int min_picker_photo_count;

    private int max_picker_photo_count;

    /**
     * Kept as its own value. Nothing in this class keeps it equal to questions.size().
     */
    private int question_count;

    /**
     * Starts empty, so a new Paper returns an empty list rather than null. A parcel that carried a
     * null list restores null.
     */
    private List<Question> questions = new ArrayList<>();

    private boolean is_training_paper;

    private String activity_id;

    private int smart_question_formulas_count;

    private int smart_question_count;

    /**
     * Returns LitePal's row id for this object. The parcel does not carry it, so a copy rebuilt
     * from a parcel does not keep it.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getPaper_id() {
        return paper_id;
    }

    public void setPaper_id(String paper_id) {
        this.paper_id = paper_id;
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

    public int getQuestion_count() {
        return question_count;
    }

    public void setQuestion_count(int question_count) {
        this.question_count = question_count;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public boolean is_training_paper() {
        return is_training_paper;
    }

    public void setIs_training_paper(boolean is_training_paper) {
        this.is_training_paper = is_training_paper;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public int getSmart_question_formulas_count() {
        return smart_question_formulas_count;
    }

    public void setSmart_question_formulas_count(int smart_question_formulas_count) {
        this.smart_question_formulas_count = smart_question_formulas_count;
    }

    public int getSmart_question_count() {
        return smart_question_count;
    }

    public void setSmart_question_count(int smart_question_count) {
        this.smart_question_count = smart_question_count;
    }

    public Paper() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor. The questions list goes out through
     * writeTypedList, which calls each Question's writeToParcel. The boolean is written as one
     * byte, 1 for true and 0 for false, because it is sent as a byte rather than a boolean.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paper_id);
        dest.writeInt(this.min_barcode_count);
        dest.writeInt(this.max_barcode_count);
        dest.writeInt(this.min_take_photo_count);
        dest.writeInt(this.max_take_photo_count);
        dest.writeInt(this.min_picker_photo_count);
        dest.writeInt(this.max_picker_photo_count);
        dest.writeInt(this.question_count);
        dest.writeTypedList(this.questions);
        dest.writeByte(this.is_training_paper ? (byte) 1 : (byte) 0);
        dest.writeString(this.activity_id);
        dest.writeInt(this.smart_question_formulas_count);
        dest.writeInt(this.smart_question_count);
    }

    /**
     * Reads back in the order of writing. The questions list is rebuilt through Question.CREATOR,
     * and any nonzero byte reads as true for is_training_paper.
     */
    protected Paper(Parcel in) {
        this.paper_id = in.readString();
        this.min_barcode_count = in.readInt();
        this.max_barcode_count = in.readInt();
        this.min_take_photo_count = in.readInt();
        this.max_take_photo_count = in.readInt();
        this.min_picker_photo_count = in.readInt();
        this.max_picker_photo_count = in.readInt();
        this.question_count = in.readInt();
        this.questions = in.createTypedArrayList(Question.CREATOR);
        this.is_training_paper = in.readByte() != 0;
        this.activity_id = in.readString();
        this.smart_question_formulas_count = in.readInt();
        this.smart_question_count = in.readInt();
    }

    /**
     * Android uses this public static CREATOR to rebuild Paper objects, and arrays of them, from a
     * parcel.
     */
    public static final Parcelable.Creator<Paper> CREATOR = new Parcelable.Creator<Paper>() {
        @Override
        public Paper createFromParcel(Parcel source) {
            return new Paper(source);
        }

        @Override
        public Paper[] newArray(int size) {
            return new Paper[size];
        }
    };
}
