/*
 * Holds one rule of a smart questionnaire, saved with LitePal. A rule has a type string, an
 * operator, a tip and a task, plus two factor lists. The lists start empty, so the getters never
 * return null unless a setter was given null.
 */
package com.galdelio.sszq.common.entities;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

// 智能问卷问题的结构分层
public class Assignment extends DataSupport {
    /**
     * These four strings sit beside the type field, but nothing in this class checks type against
     * them, so setType accepts any string.
     */
    public static final String QUESTION_SHOW = "question_show"; // 问题显示
    public static final String BRANCH_SHOW = "branch_show";  // 选项显示
    public static final String VALIDATION = "validation";
    public static final String ANSWER = "answer";
    private String type;
    private String right_operator;
    private String tip;
    private String task;
    private List<FactorLeft> left_factors = new ArrayList<>();      // 第一个参数
    private List<FactorRight> right_factors = new ArrayList<>();     // 第二个参数

    /**
     * This is LitePal's row ID from getBaseObjId, not a server ID; it identifies the database
     * record for this rule.
     */
    public long getId() {                   // 返回数据库的ID
        return getBaseObjId();
    }

    public List<FactorLeft> getLeft_factors() {
        return left_factors;
    }

    /**
     * The setter keeps the caller's list itself, so later changes the caller makes to that list
     * show up here.
     */
    public void setLeft_factors(List<FactorLeft> left_factors) {
        this.left_factors = left_factors;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<FactorRight> getRight_factors() {
        return right_factors;
    }

    public void setRight_factors(List<FactorRight> right_factors) {
        this.right_factors = right_factors;
    }

    public String getRight_operator() {
        return right_operator;
    }

    public void setRight_operator(String right_operator) {
        this.right_operator = right_operator;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }
}
