/*
 * Wraps one series of Float values and implements Parcelable, so ChartData can write a list of
 * these with writeTypedList and rebuild it through CREATOR.
 */
package com.galdelio.mengniu.boss_model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class KpiData implements Parcelable {

    public List<Float> data = new ArrayList<>();

    public KpiData() {
    }

    @Override
    public String toString() {
        return "KpiData{" +
                "data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.data);
    }

    /**
     * readList fills an existing list, so a fresh ArrayList is made first; the Float class loader
     * restores each boxed value.
     */
    protected KpiData(Parcel in) {
        this.data = new ArrayList<Float>();
        in.readList(this.data, Float.class.getClassLoader());
    }

    public static final Creator<KpiData> CREATOR = new Creator<KpiData>() {
        @Override
        public KpiData createFromParcel(Parcel source) {
            return new KpiData(source);
        }

        @Override
        public KpiData[] newArray(int size) {
            return new KpiData[size];
        }
    };
}
