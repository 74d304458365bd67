package com.galdelio.sszq.common.entities.eventBus;

/**
 * An event told apart by its type string, with any data attached, e.g.
 * "get_location_info_success" with a LocationInfo or "change_position_interval" with a Long.
 */
public class OtherEvent<T> {

    private String type;
    private T data;

    public OtherEvent() {
    }

    public OtherEvent(String type, T data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
