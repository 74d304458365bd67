/*
 * Maps a store search result and its nested Poi, and turns them into a SimpleTaskPoi through
 * converSimpleTaskPoi.
 */
package com.galdelio.mengniu.boss_model.entities;

import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchByUserStore {

    /**
     * Gson fills this field from the JSON key _id.
     */
    @SerializedName("_id")
    public String store_id;
    public String submit_time;
    public String task;
    public Poi poi;

    public static final String STORES = "activities";

    public class Poi {

        @SerializedName("_id")
        public String poi_id;
        public String address;
        public String name;
        public String mengniu_first_channel;
        public List<Double> poi_location = new ArrayList<>();
        public List<String> header_photos = new ArrayList<>();
    }

    /**
     * Throws NullPointerException when poi is null. The two lists are shared by reference, not
     * copied. mengniu_first_channel, store_id, submit_time and task are not carried over.
     */
    public SimpleTaskPoi converSimpleTaskPoi() {
        SimpleTaskPoi taskPoi = new SimpleTaskPoi();
        taskPoi.task_poi_id = poi.poi_id;
        taskPoi.name = poi.name;
        taskPoi.address = poi.address;
        taskPoi.poi_location = poi.poi_location;
        taskPoi.header_photos = poi.header_photos;
        return taskPoi;
    }
}
