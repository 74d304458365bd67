package com.galdelio.sszq.common.entities.eventBus;

/**
 * A photo taken for a table cell: type is e.g. "getPhoto", row and column locate the cell and key
 * is the photo's file key once known.
 */
public class TableTakePhotoEvent {

    private String type;
    private int row;
    private int column;
    private String key;

    public TableTakePhotoEvent() {
    }

    public TableTakePhotoEvent(String type, int row, int column) {
        this.type = type;
        this.row = row;
        this.column = column;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
