/*
 * Describes one chart for display: its labels, the labels of stacked series, KPI values per
 * series, pie slices, a reference line value and a percentage flag. It implements Parcelable so it
 * can be passed between Android components. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order, and Android uses CREATOR to rebuild instances.
 */
package com.galdelio.mengniu.boss_model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData implements Parcelable {

    public static final String CHART_DATA = "chart_data";

    public String name;
    public String type;
    public List<String> currentLabelList = new ArrayList<>();
    public String[] stackLabels;
    public List<KpiData> kpiDataList = new ArrayList<>();
    public List<Float> pieDataList = new ArrayList<>();
    public float standardLine;
    public boolean isUnPercentage;//is not 百分比

    /**
     * Required by Parcelable; it hands the work to the protected Parcel constructor.
     */
    public static final Creator<ChartData> CREATOR = new Creator<ChartData>() {
        @Override
        public ChartData createFromParcel(Parcel source) {
            return new ChartData(source);
        }

        @Override
        public ChartData[] newArray(int size) {
            return new ChartData[size];
        }
    };

    public ChartData() {
    }

    public static final String TYPE_PERSON = "person";

    @Override
    public String toString() {
        return "ChartData{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", currentLabelList=" + currentLabelList +
                ", stackLabels=" + Arrays.toString(stackLabels) +
                ", kpiDataList=" + kpiDataList +
                ", pieDataList=" + pieDataList +
                ", standardLine=" + standardLine +
                ", isUnPercentage=" + isUnPercentage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeStringList(this.currentLabelList);
        dest.writeStringArray(this.stackLabels);
        dest.writeTypedList(this.kpiDataList);
        dest.writeList(this.pieDataList);
        dest.writeFloat(this.standardLine);
        dest.writeByte(this.isUnPercentage ? (byte) 1 : (byte) 0);
    }

    protected ChartData(Parcel in) {
        this.name = in.readString();
        this.type = in.readString();
        this.currentLabelList = in.createStringArrayList();
        this.stackLabels = in.createStringArray();
        this.kpiDataList = in.createTypedArrayList(KpiData.CREATOR);
        // The list is created before readList because readList appends into an existing list; the
        // Float class loader lets the boxed values be restored.
        this.pieDataList = new ArrayList<Float>();
        in.readList(this.pieDataList, Float.class.getClassLoader());
        this.standardLine = in.readFloat();
        this.isUnPercentage = in.readByte() != 0;
    }
}
