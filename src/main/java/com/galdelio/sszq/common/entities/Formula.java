/*
 * Describes one formula as both a LitePal record and a Gson-mapped object. It holds a list of
 * Expressions combined by expression_operator and a list of Assignments, with the question ids
 * each side involves kept as strings. It also keeps a tip, a task with its publish version and
 * save time, and an execution order index. The class holds data only; it neither evaluates
 * expressions nor applies assignments.
 */
package com.galdelio.sszq.common.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Formula extends DataSupport {

	/**
	 * LitePal's row id, separate from formula_id, which holds the _id string from JSON.
	 */
	public long getId() {
		return getBaseObjId();
	}

	/**
	 * Gson reads and writes the JSON key _id into this field.
	 */
	@SerializedName("_id")
	private String formula_id;

	/**
	 * Both lists start empty, so a newly built Formula has non-null lists; setExpressions or
	 * setAssignments can still replace them with null.
	 */
	private List<Expression> expressions = new ArrayList<>();

	private String expression_operator;

	private List<Assignment> assignments = new ArrayList<>();

	/**
	 * Operator codes as exact lowercase strings; no field here is checked against them.
	 */
	public static final String AND = "and";
	public static final String OR = "or";

	public static final String SUM = "sum";
	public static final String MINUS = "minus";

	public static final String SMART_QUESTION_FORMULAS = "smart_question_formulas";

	private String expression_question_ids_string;
	private String assignment_question_ids_string;

	private String expression_tip;

	private String task;

	private int task_publish_version;

	private long save_time;

	/**
	 * Gson maps the JSON key execute_sort_index to this field.
	 */
	@SerializedName("execute_sort_index")
	private int sort_index;


	public String getFormula_id() {
		return formula_id;
	}

	public void setFormula_id(String formula_id) {
		this.formula_id = formula_id;
	}

	public List<Expression> getExpressions() {
		return expressions;
	}

	public void setExpressions(List<Expression> expressions) {
		this.expressions = expressions;
	}

	public String getExpression_operator() {
		return expression_operator;
	}

	public void setExpression_operator(String expression_operator) {
		this.expression_operator = expression_operator;
	}

	public List<Assignment> getAssignments() {
		return assignments;
	}

	public void setAssignments(List<Assignment> assignments) {
		this.assignments = assignments;
	}

	public String getExpression_question_ids_string() {
		return expression_question_ids_string;
	}

	public void setExpression_question_ids_string(String expression_question_ids_string) {
		this.expression_question_ids_string = expression_question_ids_string;
	}

	public String getAssignment_question_ids_string() {
		return assignment_question_ids_string;
	}

	public void setAssignment_question_ids_string(String assignment_question_ids_string) {
		this.assignment_question_ids_string = assignment_question_ids_string;
	}

	public String getExpression_tip() {
		return expression_tip;
	}

	public void setExpression_tip(String expression_tip) {
		this.expression_tip = expression_tip;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public int getTask_publish_version() {
		return task_publish_version;
	}

	public void setTask_publish_version(int task_publish_version) {
		this.task_publish_version = task_publish_version;
	}

	public long getSave_time() {
		return save_time;
	}

	public void setSave_time(long save_time) {
		this.save_time = save_time;
	}

	public int getSort_index() {
		return sort_index;
	}

	public void setSort_index(int sort_index) {
		this.sort_index = sort_index;
	}
}
