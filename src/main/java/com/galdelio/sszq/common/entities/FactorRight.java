package com.galdelio.sszq.common.entities;

import org.litepal.crud.DataSupport;

/**
 * Right factor of a formula expression or assignment. type "question_id" makes value a question
 * id; otherwise value is a constant number. task is set locally.
 */
public class FactorRight extends DataSupport {

    private String type;
    private String value;
    private String task;

    public FactorRight() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }
}
