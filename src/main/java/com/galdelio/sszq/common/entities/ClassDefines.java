/*
 * Holds a first-level category and the names of its second-level categories. It is saved with
 * LitePal and implements Parcelable. writeToParcel writes the name and then the list, and the
 * Parcel constructor reads them back in that order.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

// 一级分类及其下属的二级分类
public class ClassDefines extends DataSupport implements Parcelable {
    private String first_class;
    /**
     * Starts empty so the getter has a list to return; setSecond_classes replaces it with the
     * caller's list itself.
     */
    private List<String> second_classes = new ArrayList<>();

    public ClassDefines() {
    }

    protected ClassDefines(Parcel in) {
        this.first_class = in.readString();
        // If the sender's list was null it comes back as null, not as the empty default.
        this.second_classes = in.createStringArrayList();
    }

    public String getFirst_class() {
        return first_class;
    }

    public void setFirst_class(String first_class) {
        this.first_class = first_class;
    }

    public List<String> getSecond_classes() {
        return second_classes;
    }

    public void setSecond_classes(List<String> second_classes) {
        this.second_classes = second_classes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.first_class);
        dest.writeStringList(this.second_classes);
    }

    /**
     * Android locates this field by name when unparcelling, so its name and modifiers must not
     * change.
     */
    public static final Creator<ClassDefines> CREATOR = new Creator<ClassDefines>() {
        @Override
        public ClassDefines createFromParcel(Parcel source) {
            return new ClassDefines(source);
        }

        @Override
        public ClassDefines[] newArray(int size) {
            return new ClassDefines[size];
        }
    };

    @Override
    public String toString() {
        return "ClassDefines{" +
                "first_class='" + first_class + '\'' +
                ", second_classes=" + second_classes +
                '}';
    }
}
