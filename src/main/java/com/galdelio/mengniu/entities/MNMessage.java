/*
 * Gson-mapped feedback message tied to a task and a point of interest. It carries the sender,
 * text, creation time and a read flag, and binds "_id" to feedback_id.
 */
package com.galdelio.mengniu.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MNMessage {
    @SerializedName("_id")
    public String feedback_id;

    public String task_id;
    public String poi_id;
    public String poi_name;
    /**
     * Both lists start empty, so when the JSON key is absent they stay as empty lists rather than
     * null.
     */
    public List<Double> poi_location = new ArrayList<>();
    public List<String> poi_header_photos = new ArrayList<>();
    public String poi_address;
    public String send_username;
    public String send_nickname;
    public String create_time;
    public String message_text;
    public boolean read;
}
