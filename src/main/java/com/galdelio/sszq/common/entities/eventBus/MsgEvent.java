package com.galdelio.sszq.common.entities.eventBus;

import com.galdelio.sszq.common.entities.Message;

/**
 * A pushed message event: type is e.g. "grab_success", "grab_failed" or "new_mq_msg"; message is
 * the pushed message, if any.
 */
public class MsgEvent {

    private String type;
    private Message message;

    public MsgEvent() {
    }

    public MsgEvent(String type, Message message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
