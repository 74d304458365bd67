/*
 * Holds a user's profile strings and passes them between Android components as a Parcelable.
 * getName and getRegionFormat build display text from the fields. The Parcel constructor and
 * writeToParcel move all seven strings in one fixed order, and CREATOR hands that constructor to
 * the Parcelable machinery.
 */
package com.galdelio.sszq.common.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {
    public String username;
    public String nickname;
    public String head_photo;
    public String mengniu_big_region;
    public String mengniu_province_region;
    public String mengniu_market;
    public String mobile_phone;

    /**
     * Falls back to username whenever nickname is null or empty, so the result is null only when
     * nickname is unusable and username is null.
     */
    public String getName() {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return username;
    }

    /**
     * Builds "(a | b | c)" from the three region fields and skips any that are empty; returns ""
     * when all three are empty.
     */
    public String getRegionFormat() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mengniu_big_region) || !TextUtils.isEmpty(mengniu_province_region) || !TextUtils.isEmpty(mengniu_market)) {
            // hasValue means the text currently ends in a " | " separator, not that something was
            // appended.
            boolean hasValue = false;
            sb.append("(");

            if (!TextUtils.isEmpty(mengniu_big_region)) {
                sb.append(mengniu_big_region);
                sb.append(" | ");
                hasValue = true;
            }

            if (!TextUtils.isEmpty(mengniu_province_region)) {
                sb.append(mengniu_province_region);
                sb.append(" | ");
                hasValue = true;
            }

            if (!TextUtils.isEmpty(mengniu_market)) {
                sb.append(mengniu_market);
                // Market is last and appends no separator, so hasValue is cleared to stop the
                // trim. For example, big region "East" alone gives "(East | ", which is trimmed to
                // "(East)", while "East" with market "M1" gives "(East | M1)".
                hasValue = false;
            }

            // 去掉末尾多余的分隔符
            if (hasValue) {
                // Deletes exactly the three characters of the trailing " | ".
                sb = sb.delete(sb.length() - 3, sb.length());
            }
            sb.append(")");
            return sb.toString();
        }
        return "";
    }

    public UserInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes; any mismatch would shift values into the wrong
     * fields.
     */
    protected UserInfo(Parcel in) {
        this.username = in.readString();
        this.nickname = in.readString();
        this.head_photo = in.readString();
        this.mengniu_big_region = in.readString();
        this.mengniu_province_region = in.readString();
        this.mengniu_market = in.readString();
        this.mobile_phone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeString(this.head_photo);
        dest.writeString(this.mengniu_big_region);
        dest.writeString(this.mengniu_province_region);
        dest.writeString(this.mengniu_market);
        dest.writeString(this.mobile_phone);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
