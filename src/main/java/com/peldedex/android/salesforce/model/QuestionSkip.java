/*
 * Mutable holder that pairs a question id with a rule, an item string, a view and its parent view,
 * with no logic beyond getters and setters.
 */
package com.peldedex.android.salesforce.model;

import android.view.View;

public class QuestionSkip {

	/**
	 * Fields are package-private, so classes in the model package can read them directly.
	 */
	String item;
	View parentview;
	String questionid;
	String rule;
	View view;

	public void setItem(String item) {
		this.item = item;
	}

	public String getItem() {
		return item;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getRule() {
		return rule;
	}

	public void setView(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public String getQuestionId() {
		return questionid;
	}

	public void setQuestionId(String questionid) {
		this.questionid = questionid;
	}

	public View getParentview() {
		return parentview;
	}

	public void setParentview(View parentview) {
		this.parentview = parentview;
	}

}
