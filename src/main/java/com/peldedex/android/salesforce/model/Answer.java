package com.peldedex.android.salesforce.model;

/**
 * Plain holder of one answer kept while a form is filled in (a tbltemp row): the question, its page,
 * the answer text and, for spinners, the selected position.
 */
public class Answer {

	private int answerId;
	private int page;
	private int questionId;
	private String answer;
	private int position;

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public int getAnswerId() {
		return answerId;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer() {
		return answer;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

}
