package com.galdelio.sszq.common.entities;

/**
 * A comment on an activity.
 */
public class Comment {

    private String user_id;
    private String user_nickname;
    private String content;

    public Comment() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets the nickname shown with a comment made on this device.
     */
    public void setNickname(String nickname) {
        this.user_nickname = nickname;
    }
}
