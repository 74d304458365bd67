/*
 * Holds a region string and a list of group strings; the list starts empty and stays non-null
 * unless it is replaced.
 */
package com.galdelio.mengniu.boss_model.entities;

import java.util.ArrayList;
import java.util.List;

public class UserRegion {

    public static final String USER_REGIONS = "user_regions";
    public String mengniu_user_region;
    public List<String> mengniu_small_groups = new ArrayList<>();

}
