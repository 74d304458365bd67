/*
 * Search filter for region queries, carried between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * rebuilds instances from a parcel. SearchFragment sets only isAllRegion and leaves the other
 * fields null.
 */
package com.galdelio.mengniu.entities;

import android.os.Parcel;
import android.os.Parcelable;

//用于存放搜索条件
public class SearchRegion implements Parcelable {
    /**
     * Values for the type field, one per region level.
     */
    public static final String PROVINCE_REGION_TYPE = "省区";
    public static final String MARKET_REGION_TYPE = "市场";
    public static final String BIG_REGION_TYPE = "大区";
    public static final String SEARCH_REGION = "search_region";
    public String bigRegion;
    public String provinceRegion;
    public String market;

    /**
     * When true, SearchFragment leaves bigRegion, provinceRegion and market unset.
     */
    public boolean isAllRegion;

    public String type;


    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bigRegion);
        dest.writeString(this.provinceRegion);
        dest.writeString(this.market);
        dest.writeString(this.type);
        // Parcel has no boolean writer in this code, so the flag is written as one byte, 1 or 0.
        dest.writeByte(this.isAllRegion ? (byte) 1 : (byte) 0);
    }

    public SearchRegion() {
    }

    protected SearchRegion(Parcel in) {
        this.bigRegion = in.readString();
        this.provinceRegion = in.readString();
        this.market = in.readString();
        this.type = in.readString();
        // Any non-zero byte reads back as true, mirroring the 1 written for true.
        this.isAllRegion = in.readByte() != 0;
    }

    /**
     * Android requires this static CREATOR field to unparcel the class.
     */
    public static final Parcelable.Creator<SearchRegion> CREATOR = new Parcelable.Creator<SearchRegion>() {
        @Override
        public SearchRegion createFromParcel(Parcel source) {
            return new SearchRegion(source);
        }

        @Override
        public SearchRegion[] newArray(int size) {
            return new SearchRegion[size];
        }
    };
}
