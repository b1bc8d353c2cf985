/*
 * Carries one sales lead as mutable fields with no checks. Every field except the int row id is
 * text and is stored exactly as given.
 */
package com.peldedex.android.salesforce.model;

/**
 * Plain holder of a sales lead (a tblsalelead row). The customer id is kept as text, as the
 * server sends it.
 */
public class SaleLead {

	private int id;
	/**
	 * Text, not the int id that Customer uses, so matching a lead to a customer needs a conversion
	 * between the two forms.
	 */
	private String customerid;
	private String businessname;
	private String customername;
	private String phone;
	private String email;
	private String doctype;
	/**
	 * Stored as given; nothing here parses it or checks its format.
	 */
	private String createdate;
	/**
	 * A String, unlike the int status in Respondent, so any text is accepted.
	 */
	private String status;
	private String assignedto;
	private String location;
	private String comments;
	/**
	 * doctype and docnumber are separate strings, and nothing ties a number to its type.
	 */
	private String docnumber;
	/**
	 * Free text with no fixed set of values enforced here.
	 */
	private String leadtype;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}

	public String getBusinessname() {
		return businessname;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getCustomername() {
		return customername;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}

	public String getDoctype() {
		return doctype;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setAssignedto(String assignedto) {
		this.assignedto = assignedto;
	}

	public String getAssignedto() {
		return assignedto;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getComments() {
		return comments;
	}

	public void setDocnumber(String docnumber) {
		this.docnumber = docnumber;
	}

	public String getDocnumber() {
		return docnumber;
	}

	public void setLeadtype(String leadtype) {
		this.leadtype = leadtype;
	}

	public String getLeadtype() {
		return leadtype;
	}

}
