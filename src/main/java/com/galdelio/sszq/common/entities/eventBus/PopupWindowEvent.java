package com.galdelio.sszq.common.entities.eventBus;

/**
 * Posted by the map popups: "changeHeight" with the popup's new height in pixels, or "clickPoi".
 */
public class PopupWindowEvent {

    private int changeSize;
    private String type;

    public PopupWindowEvent() {
    }

    public PopupWindowEvent(int changeSize, String type) {
        this.changeSize = changeSize;
        this.type = type;
    }

    public int getChangeSize() {
        return changeSize;
    }

    public void setChangeSize(int changeSize) {
        this.changeSize = changeSize;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
