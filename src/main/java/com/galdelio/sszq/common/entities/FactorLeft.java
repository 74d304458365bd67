package com.galdelio.sszq.common.entities;

import org.litepal.crud.DataSupport;

/**
 * Left factor of a formula expression or assignment. value is a question id;
 * branch_indexes_string lists 1-based branch positions joined by commas. task is set locally.
 */
public class FactorLeft extends DataSupport {

    private String value;
    private String branch_indexes_string;
    private String task;

    public FactorLeft() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBranch_indexes_string() {
        return branch_indexes_string;
    }

    public void setBranch_indexes_string(String branch_indexes_string) {
        this.branch_indexes_string = branch_indexes_string;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }
}
