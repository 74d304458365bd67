/*
 * Pairs a question index with a branch index, stored through LitePal and passed between Android
 * components as a Parcel holding just those two ints.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class OptionalQuestionBranch extends DataSupport implements Parcelable {

    private int question_index;
    private int branch_index;

    public int getQuestion_index() {
        return question_index;
    }

    public void setQuestion_index(int question_index) {
        this.question_index = question_index;
    }

    public int getBranch_index() {
        return branch_index;
    }

    public void setBranch_index(int branch_index) {
        this.branch_index = branch_index;
    }

    public OptionalQuestionBranch() {
    }

    /**
     * Reads question_index then branch_index, the same order writeToParcel writes them; swapping
     * either side would exchange the two values.
     */
    protected OptionalQuestionBranch(Parcel in) {
        this.question_index = in.readInt();
        this.branch_index = in.readInt();
    }

    /**
     * Factory Android calls to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<OptionalQuestionBranch> CREATOR = new Creator<OptionalQuestionBranch>() {
        @Override
        public OptionalQuestionBranch createFromParcel(Parcel source) {
            return new OptionalQuestionBranch(source);
        }

        @Override
        public OptionalQuestionBranch[] newArray(int size) {
            return new OptionalQuestionBranch[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the two indexes; no other state goes into the Parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.question_index);
        parcel.writeInt(this.branch_index);
    }

    /**
     * Debug text, for example OptionalQuestionBranch{question_index=2, branch_index=0}.
     */
    @Override
    public String toString() {
        return "OptionalQuestionBranch{" +
                "question_index=" + question_index +
                ", branch_index=" + branch_index +
                '}';
    }
}
