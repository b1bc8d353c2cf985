/*
 * Carries one respondent's id, name, position and status as mutable fields. respondentId is text,
 * not a number.
 */
package com.peldedex.android.salesforce.model;

/**
 * Plain holder of a survey respondent (a tblrespondent row).
 */
public class Respondent {

	private String respondentId;
	private String code;
	private String name;
	/**
	 * latitude and longitude read 0.0 until set. That is a real point, so an unset position can't
	 * be told apart from one at 0,0 by its value alone.
	 */
	private double latitude;
	private double longitude;
	private int status;

	public void setRespondentId(String respondentId) {
		this.respondentId = respondentId;
	}

	public String getRespondentId() {
		return respondentId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

}
