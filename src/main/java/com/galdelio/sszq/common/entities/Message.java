package com.galdelio.sszq.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A message of the user's message center, also carried by push events. Gson fills msg_id from the
 * JSON key "_id"; extra says what the message is about.
 */
public class Message {

    @SerializedName("_id")
    private String msg_id;
    private String title;
    private String content;
    //UTC time string, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    private String create_time;
    private boolean readed;
    private Extra extra;

    public Message() {
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    /**
     * push_type is e.g. paid, passed, unpassed, redo, unconcern or slave_reward; activity_id names
     * the activity for the task types.
     */
    public static class Extra {
        private String push_type;
        private String activity_id;

        public String getPush_type() {
            return push_type;
        }

        public void setPush_type(String push_type) {
            this.push_type = push_type;
        }

        public String getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }
    }
}
