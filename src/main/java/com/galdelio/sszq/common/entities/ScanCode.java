package com.galdelio.sszq.common.entities;

import org.litepal.crud.DataSupport;

/**
 * A code scanned for a question of an activity, kept until the batch is uploaded. time is the
 * server time of the scan in milliseconds.
 */
public class ScanCode extends DataSupport {

    private String activity_id;
    private String question_string;
    private String code;
    private long time;

    public ScanCode() {
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getQuestion_string() {
        return question_string;
    }

    public void setQuestion_string(String question_string) {
        this.question_string = question_string;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
