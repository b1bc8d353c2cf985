/*
 * Carries one customer's details as mutable fields with no checks. Each setter stores its argument
 * as given, so null, empty or malformed text passes through unchanged. Every field keeps its Java
 * default of 0 or null until its setter runs. Nothing is computed or validated here, so any rule
 * about which fields belong together lives in the code that fills the object.
 */
package com.peldedex.android.salesforce.model;

/**
 * Plain holder of a customer (a tblcustomer row). type is 1 for customers profiled or sent by the
 * server and 2 for customers copied from a lead. url is not stored in the table, and refphone1,
 * refaddress1 and appdesc have no setter, so they read null.
 */
public class Customer {

	/**
	 * Row id. It reads 0 until setId runs, so an id that was never assigned can't be told apart
	 * from a real 0.
	 */
	private int id;
	private String customername;
	private String contactname;
	private String town;
	private String building;
	private String postaladdress;
	private String email;
	private String phone;
	/**
	 * Kept as text, not as a numeric user id.
	 */
	private String assignedto;
	/**
	 * Free text; it is not split into coordinates here.
	 */
	private String location;
	/**
	 * Reads 0 until set, which is neither of the two kinds given in the class comment. A branch on
	 * type 1 or 2 therefore treats an unset customer as neither.
	 */
	private int type;
	private String currentsol;
	private String competition;
	private String proposedsol;
	private String comment;
	private String street;
	private String businesscategory;
	private String businesstype;
	/**
	 * docid and documenttype are independent strings, and nothing here checks that a document
	 * number matches its type.
	 */
	private String docid;
	private String documenttype;
	private String owner;
	private String krapin;
	/**
	 * Each attachment string sits beside its value (krapin, cert, businessno, nationalid) but is
	 * set on its own. Filling one leaves its partner as it was, which is null if it was never set.
	 */
	private String krapinattachment;
	private String cert;
	private String certattachment;
	private String businessno;
	private String businessattachment;
	private String nationalid;
	private String nationalidattachment;
	/**
	 * The whole next-of-kin entry is held as one string.
	 */
	private String nextkin;
	private String url;
	private String refphone1;
	private String refaddress1;
	private String appdesc;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getCustomername() {
		return customername;
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public String getContactname() {
		return contactname;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getTown() {
		return town;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getBuilding() {
		return building;
	}

	public void setPostaladdress(String postaladdress) {
		this.postaladdress = postaladdress;
	}

	public String getPostaladdress() {
		return postaladdress;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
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

	/**
	 * Accepts any int; no check keeps it to the kinds named in the class comment.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setCurrentsol(String currentsol) {
		this.currentsol = currentsol;
	}

	public String getCurrentsol() {
		return currentsol;
	}

	public void setCompetition(String competition) {
		this.competition = competition;
	}

	public String getCompetition() {
		return competition;
	}

	public void setProposedsol(String proposedsol) {
		this.proposedsol = proposedsol;
	}

	public String getProposedsol() {
		return proposedsol;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setBusinesscategory(String businesscategory) {
		this.businesscategory = businesscategory;
	}

	public String getBusinesscategory() {
		return businesscategory;
	}

	public void setBusinesstype(String businesstype) {
		this.businesstype = businesstype;
	}

	public String getBusinesstype() {
		return businesstype;
	}

	public void setDocid(String docid) {
		this.docid = docid;
	}

	public String getDocid() {
		return docid;
	}

	public void setDocumenttype(String documenttype) {
		this.documenttype = documenttype;
	}

	public String getDocumenttype() {
		return documenttype;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	public void setKrapin(String krapin) {
		this.krapin = krapin;
	}

	public String getKrapin() {
		return krapin;
	}

	public void setKrapinattachment(String krapinattachment) {
		this.krapinattachment = krapinattachment;
	}

	public String getKrapinattachment() {
		return krapinattachment;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getCert() {
		return cert;
	}

	public void setCertattachment(String certattachment) {
		this.certattachment = certattachment;
	}

	public String getCertattachment() {
		return certattachment;
	}

	public void setBusinessno(String businessno) {
		this.businessno = businessno;
	}

	public String getBusinessno() {
		return businessno;
	}

	public void setBusinessattachment(String businessattachment) {
		this.businessattachment = businessattachment;
	}

	public String getBusinessattachment() {
		return businessattachment;
	}

	public void setNationalid(String nationalid) {
		this.nationalid = nationalid;
	}

	public String getNationalid() {
		return nationalid;
	}

	public void setNationalidattachment(String nationalidattachment) {
		this.nationalidattachment = nationalidattachment;
	}

	public String getNationalidattachment() {
		return nationalidattachment;
	}

	public void setNextkin(String nextkin) {
		this.nextkin = nextkin;
	}

	public String getNextkin() {
		return nextkin;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRefphone1() {
		return refphone1;
	}

	public String getRefaddress1() {
		return refaddress1;
	}

	public String getAppdesc() {
		return appdesc;
	}

}
