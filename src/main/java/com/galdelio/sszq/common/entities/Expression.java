/*
 * Stores one comparison condition, persisted through LitePal's DataSupport. It holds a list of
 * left factors joined by left_operator and a comparison_operator. It also holds a list of right
 * factors joined by right_operator, plus a tip and a task string. Formula holds a list of these.
 * No evaluation happens here; the class only holds and prints the parts.
 */
package com.galdelio.sszq.common.entities;

import java.util.List;

import org.litepal.crud.DataSupport;

public class Expression extends DataSupport {

	/**
	 * Returns LitePal's base object id, the row id assigned when the record is saved.
	 */
	public long getId() {
		return getBaseObjId();
	}

	private List<FactorLeft> left_factors;
	private String left_operator;


	/**
	 * Comparison codes; nothing in this class checks that comparison_operator holds one of them.
	 */
	public static final String LT = "lt";
	public static final String GT = "gt";
	public static final String NE = "ne";
	public static final String EQ = "eq";
	/**
	 * 大于等于
	 */
	public static final String GTE = "gte";
	/**
	 * 小于等于
	 */
	public static final String LTE = "lte";

	private String comparison_operator;
	private List<FactorRight> right_factors;
	private String right_operator;
	private String tip;
	/**
	 * 所属任务
	 */
	private String task;


	public List<FactorLeft> getLeft_factors() {
		return left_factors;
	}

	public void setLeft_factors(List<FactorLeft> left_factors) {
		this.left_factors = left_factors;
	}

	public String getLeft_operator() {
		return left_operator;
	}

	public void setLeft_operator(String left_operator) {
		this.left_operator = left_operator;
	}

	public String getComparison_operator() {
		return comparison_operator;
	}

	public void setComparison_operator(String comparison_operator) {
		this.comparison_operator = comparison_operator;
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

	@Override
	public String toString() {
		// Debug text; the factor lists print through their own toString.
		return "Expression{" +
				"left_factors=" + left_factors +
				", left_operator='" + left_operator + '\'' +
				", comparison_operator='" + comparison_operator + '\'' +
				", right_factors=" + right_factors +
				", right_operator='" + right_operator + '\'' +
				", tip='" + tip + '\'' +
				", task='" + task + '\'' +
				'}';
	}
}
