/*
 * Gson-mapped ranking entry for a head patroller. It holds store-point and city totals plus nested
 * user details, and binds the JSON "_id" key to ranking_id.
 */
package com.galdelio.mengniu.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HeadPatrollerRanking {
    public int total_store_points;
    public int city_count;

    @SerializedName("_id")
    public String ranking_id;
    public UserInfo user_info;
    public class UserInfo {
        public String nickname;
        public String username;
        public List<String> roles;
    }
}
