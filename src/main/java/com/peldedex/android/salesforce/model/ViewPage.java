/*
 * Mutable holder linking a question's View to its page number, name, answer, question id,
 * validation rule and constraint, plus mandatory and visibility flags. It only stores values, and
 * its getters return them unchanged.
 */
package com.peldedex.android.salesforce.model;

import android.view.View;

public class ViewPage {

	/**
	 * Has a setter but no getter in this class.
	 */
	private View itsView;
	private int itsPage;
	private String itsName;
	/**
	 * The mandatory and visibility flags are ints rather than booleans and default to 0 until set;
	 * their accessors are getMandatory/setMandatory and getVisible/setVisible.
	 */
	private int isMandatory;
	private String answer;
	private String questionid;
	private String validationrule;
	private String constraint;

	private int isVisible;

	public void setItsView(View itsView) {
		this.itsView = itsView;

	}

	public int getItsPage() {
		return itsPage;
	}

	public void setItsPage(int itsPage) {
		this.itsPage = itsPage;
	}

	public String getItsName() {
		return itsName;
	}

	public void setItsName(String itsName) {
		this.itsName = itsName;
	}

	public int getMandatory() {
		return isMandatory;
	}

	public void setMandatory(int isMandatory) {
		this.isMandatory = isMandatory;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getVisible() {
		return isVisible;
	}

	public void setVisible(int isVisible) {
		this.isVisible = isVisible;
	}

	public String getQuestionid() {
		return questionid;
	}

	public void setQuestionid(String questionid) {
		this.questionid = questionid;
	}
	
	public String getValidationRule(){
		return validationrule;
	}
	
	public void setValidationRule(String rule){
		this.validationrule = rule;
	}
	
	public String getConstraint(){
		return constraint;
	}
	
	public void setConstraint(String constraint){
		this.constraint = constraint;
	}

}
