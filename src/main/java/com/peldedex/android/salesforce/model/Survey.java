/*
 * Mutable holder for a survey's int id and its respondent and form id strings; nothing is
 * validated, so unset fields stay 0 or null.
 */
package com.peldedex.android.salesforce.model;

public class Survey {

	private int surveyId;
	private String respondentId;
	private String formId;

	public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	public int getSurveyId() {
		return surveyId;
	}

	public void setRespondentId(String respondentId) {
		this.respondentId = respondentId;
	}

	public String getRespondentId() {
		return respondentId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormId() {
		return formId;
	}

}
