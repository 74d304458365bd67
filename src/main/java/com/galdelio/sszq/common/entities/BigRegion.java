/*
 * Models a three-level region tree for Gson: each big region holds province regions, and each
 * province region holds markets.
 */
package com.galdelio.sszq.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// 大区、省区、市场的层级结构
public class BigRegion {
    public static final String AREAS = "areas";
    @SerializedName("_id")
    public String id;
    public String name;
    public List<ProvinceRegion> province_regions = new ArrayList<>();

    public class ProvinceRegion {
        @SerializedName("_id")
        public String id;
        public String name;
        public List<Market> markets = new ArrayList<>();

        public class Market {
            @SerializedName("_id")
            public String id;
            public String name;
        }
    }
}
