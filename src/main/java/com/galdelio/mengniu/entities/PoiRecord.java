/*
 * Gson-mapped activity record submitted for a store. It holds the submitter, preview photos,
 * likes, unlikes, comments, the attached paper, status and publish version.
 */
package com.galdelio.mengniu.entities;

import com.galdelio.sszq.common.entities.Comment;
import com.galdelio.sszq.common.entities.Evaluate;
import com.galdelio.sszq.common.entities.Paper;

import java.util.List;

public class PoiRecord {
    /**
     * Key string kept on the class; the record's own fields do not read it.
     */
    public static final String POI_RECORDS = "recent_records";

    public String activity_id;

    public String user_nickname;
    public String user_head_photo;
    public String submit_time;

    /**
     * Unlike MNPoi, none of these lists has an initializer, so each stays null when its JSON key
     * is absent and callers must check before iterating.
     */
    public List<String> preview_photos;

    public List<Evaluate> likes;

    public List<Evaluate> unlikes;

    public List<Comment> comments;

    public Paper paper;

    public String status;

    public String title;

    public String current_role;

    public int task_publish_version;

    /**
     * Lists every field in declaration order.
     */
    @Override
    public String toString() {
        return "PoiRecord{" +
                "activity_id='" + activity_id + '\'' +
                ", user_nickname='" + user_nickname + '\'' +
                ", user_head_photo='" + user_head_photo + '\'' +
                ", submit_time='" + submit_time + '\'' +
                ", preview_photos=" + preview_photos +
                ", likes=" + likes +
                ", unlikes=" + unlikes +
                ", comments=" + comments +
                ", paper=" + paper +
                ", status='" + status + '\'' +
                ", title='" + title + '\'' +
                ", current_role='" + current_role + '\'' +
                ", task_publish_version=" + task_publish_version +
                '}';
    }
}
