/*
 * Carries one advertisement entry from server data to the screens that show it. It holds its
 * position, a target page, an image and the linked activity and template IDs. It implements
 * Parcelable so it can travel in an Intent or Bundle: writeToParcel writes the fields and the
 * Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ADInfo implements Parcelable {
    /**
     * These four strings are not instance data and are not parcelled; only the five fields below
     * are written.
     */
    public static final String MAP_PAGE = "map_page";
    public static final String DETAIL_PAGE = "detail_page";
    public static final String GROUP_ADS = "group_ads";
    public static final String AD_INFO = "adInfo";

    /**
     * Position of the ad; parcelled as an int, so it is 0 when the source gave no value.
     */
    private int ad_index;
    private String link_to_app_page;
    private String ad_photo;
    private String activity_id;
    private String activity_template_id;

    public int getAd_index() {
        return ad_index;
    }

    public void setAd_index(int ad_index) {
        this.ad_index = ad_index;
    }

    public String getLink_to_app_page() {
        return link_to_app_page;
    }

    public void setLink_to_app_page(String link_to_app_page) {
        this.link_to_app_page = link_to_app_page;
    }

    public String getAd_photo() {
        return ad_photo;
    }

    public void setAd_photo(String ad_photo) {
        this.ad_photo = ad_photo;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getActivity_template_id() {
        return activity_template_id;
    }

    public void setActivity_template_id(String activity_template_id) {
        this.activity_template_id = activity_template_id;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly; swapping two
        // writeString calls would silently swap those fields on arrival.
        dest.writeInt(this.ad_index);
        dest.writeString(this.link_to_app_page);
        dest.writeString(this.ad_photo);
        dest.writeString(this.activity_id);
        dest.writeString(this.activity_template_id);
    }

    /**
     * Leaves every field at its default (0 or null) for callers that fill the object through
     * setters.
     */
    public ADInfo() {
    }

    protected ADInfo(Parcel in) {
        this.ad_index = in.readInt();
        this.link_to_app_page = in.readString();
        this.ad_photo = in.readString();
        this.activity_id = in.readString();
        this.activity_template_id = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild ADInfo objects from a Parcel, so it
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<ADInfo> CREATOR = new Parcelable.Creator<ADInfo>() {
        @Override
        public ADInfo createFromParcel(Parcel source) {
            return new ADInfo(source);
        }

        @Override
        public ADInfo[] newArray(int size) {
            return new ADInfo[size];
        }
    };

    @Override
    public String toString() {
        // Dumps all five fields for logging; null strings appear as 'null' inside the quotes.
        return "ADInfo{" +
                "ad_index=" + ad_index +
                ", link_to_app_page='" + link_to_app_page + '\'' +
                ", ad_photo='" + ad_photo + '\'' +
                ", activity_id='" + activity_id + '\'' +
                ", activity_template_id='" + activity_template_id + '\'' +
                '}';
    }
}
