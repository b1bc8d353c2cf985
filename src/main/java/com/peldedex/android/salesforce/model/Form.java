/*
 * Carries one form definition as mutable fields. The whole form structure stays as one JSON string
 * that nothing here parses, so a malformed formJson is only found by whatever reads it.
 */
package com.peldedex.android.salesforce.model;

/**
 * Plain holder of a form definition: its id, name, description, whole JSON and version.
 */
public class Form {

	private int formId;
	private String formName;
	private String formDescription;
	private String formJson;
	private int version;

	public void setFormId(int formId) {
		this.formId = formId;
	}

	public int getFormId() {
		return formId;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormDescription(String formDescription) {
		this.formDescription = formDescription;
	}

	public String getFormDescription() {
		return formDescription;
	}

	public void setFormJson(String formJson) {
		this.formJson = formJson;
	}

	public String getFormJson() {
		return formJson;
	}

	/**
	 * An int that reads 0 until set, so a form given no version reports 0.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

}
