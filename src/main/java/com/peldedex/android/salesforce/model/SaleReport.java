/*
 * Carries one reported sale as mutable text fields plus an int row id, with nothing parsed or
 * checked.
 */
package com.peldedex.android.salesforce.model;

/**
 * Plain holder of one sale from the server's report (a tblsale row). saledate is yyyy-MM-dd.
 */
public class SaleReport {

	private int id;
	private String customer;
	/**
	 * Zero-padded year-month-day text sorts in date order when compared as plain strings.
	 */
	private String saledate;
	private String product;
	private String method;
	/**
	 * Kept as text, so a value such as "1,200.50" is stored exactly as given and no number is
	 * parsed.
	 */
	private String amount;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getCustomer() {
		return customer;
	}

	public void setSaledate(String saledate) {
		this.saledate = saledate;
	}

	public String getSaledate() {
		return saledate;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getProduct() {
		return product;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}

}
