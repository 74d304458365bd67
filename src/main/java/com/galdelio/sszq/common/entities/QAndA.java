/*
 * Holds one question and its answer, passed between components as a Parcelable. The Parcel form is
 * two strings in a fixed order, written by writeToParcel and read back by the protected
 * constructor through CREATOR.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A help-center question with its answer.
 */
public class QAndA implements Parcelable {

    /**
     * Both strings may be null; Parcel.writeString and readString carry null through unchanged.
     */
    private String question;
    private String answer;

    public QAndA() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.question);
        dest.writeString(this.answer);
    }

    /**
     * Reads question then answer, the same order writeToParcel writes them; swapping either side
     * alone would exchange the two texts.
     */
    protected QAndA(Parcel in) {
        this.question = in.readString();
        this.answer = in.readString();
    }

    public static final Parcelable.Creator<QAndA> CREATOR = new Parcelable.Creator<QAndA>() {
        @Override
        public QAndA createFromParcel(Parcel source) {
            return new QAndA(source);
        }

        @Override
        public QAndA[] newArray(int size) {
            return new QAndA[size];
        }
    };
}
