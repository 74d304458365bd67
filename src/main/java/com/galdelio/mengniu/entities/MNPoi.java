/*
 * Gson-mapped store (point of interest) with its channel labels, location, tasks and photos. It
 * can be reduced to the shared SimpleTaskPoi shape through convertSimpleTaskPoi.
 */
package com.galdelio.mengniu.entities;

import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.entities.Task;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MNPoi {

    /**
     * The six constants are the channel label values a store may carry; SearchFragment sends five
     * of them, all but WAREHOUSE, as its channel filter.
     */
    public static final String TRADITION = "传统";
    public static final String MODERN = "现代";
    public static final String TWENTY_STORE = "20店";
    public static final String WAREHOUSE =  "库房";
    public static final String SCHOOL =  "校园";
    public static final String MA =  "MA";

    @SerializedName("_id")
    public String poi_id;

    public String name;//门店名称

    public String address;

    public List<Double> location = new ArrayList<>();

    //PoiType mengniu_first_channel
    public String mengniu_first_channel;

    public String mengniu_secondary_channel;

    public List<Task> tasks = new ArrayList<>();

    public List<String> header_photos = new ArrayList<>();

    public int win_flag;

    //set locally when one of its tasks has been visited
    public boolean isVisit;


    /**
     * isVisit is left out of this text.
     */
    @Override
    public String toString() {
        return "MNPoi{" +
                "poi_id='" + poi_id + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", location=" + location +
                ", mengniu_first_channel='" + mengniu_first_channel + '\'' +
                ", mengniu_secondary_channel='" + mengniu_secondary_channel + '\'' +
                ", tasks=" + tasks +
                ", header_photos=" + header_photos +
                ", win_flag=" + win_flag +
                '}';
    }

    /**
     * The tasks, both channel fields, win_flag and isVisit are not carried over. The two lists are
     * assigned by reference, so the store and the SimpleTaskPoi share the same list objects and a
     * change through one is seen through the other.
     */
    public SimpleTaskPoi convertSimpleTaskPoi(){
        SimpleTaskPoi simpleTaskPoi = new SimpleTaskPoi();
        simpleTaskPoi.task_poi_id = poi_id;
        simpleTaskPoi.name = name;
        simpleTaskPoi.address = address;
        simpleTaskPoi.poi_location = location;
        simpleTaskPoi.header_photos = header_photos;
        return simpleTaskPoi;
    }
}
