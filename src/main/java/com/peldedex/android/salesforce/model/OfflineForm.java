/*
 * Carries one saved form body and its upload bookkeeping as mutable fields with no checks. json
 * and urlParameter are stored as given and never parsed here.
 */
package com.peldedex.android.salesforce.model;

/**
 * Plain holder of a saved form body waiting for upload (a tblfile row). uploadStatus 0 means not
 * uploaded yet.
 */
public class OfflineForm {

	private int id;
	private String name;
	private String uId;
	/**
	 * Starts at the int default 0, which the class comment defines as not uploaded. A new
	 * OfflineForm therefore counts as pending before any setter runs.
	 */
	private int uploadStatus;
	private String urlParameter;
	private String json;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}

	public String getUId() {
		return uId;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUrlParameter(String urlParameter) {
		this.urlParameter = urlParameter;
	}

	public String getUrlParameter() {
		return urlParameter;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

}
