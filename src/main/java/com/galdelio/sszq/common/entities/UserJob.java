package com.galdelio.sszq.common.entities;

/**
 * A job the user can pick: key is sent to the server, value is shown. select is local.
 */
public class UserJob {

    private String key;
    private String value;
    private boolean select;

    public UserJob() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
