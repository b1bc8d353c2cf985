/*
 * Carries the signed-in agent's identity, contact details, session token and placement (group,
 * zone, agency, territory manager, region) as mutable fields with no checks. Each setter stores
 * its argument as given.
 */
package com.peldedex.android.salesforce.model;

/**
 * Plain holder of the signed-in agent, as stored in tbluser. userId reads 0 and strings read null
 * until they are set.
 */
public class User {

	private int userId;
	private String loginName;
	private String firstName;
	private String middleName;
	private String lastName;
	/**
	 * Held as a plain String exactly as given; the class does nothing to it.
	 */
	private String password;
	private boolean isActive;
	private String email;
	private String phoneNumber;
	/**
	 * Stored and returned unchanged. The object holds only the latest value set.
	 */
	private String accessToken;
	private String userGroup;
	private String zone;
	private String agency;
	private String territoryManager;
	private String region;
	/**
	 * False until setFirstTimeLogin(true), so a User built without that call reports that this is
	 * not a first login.
	 */
	private boolean firstTimeLogin;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}

	public String getUserGroup() {
		return userGroup;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getZone() {
		return zone;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getAgency() {
		return agency;
	}

	public void setTerritoryManager(String territoryManager) {
		this.territoryManager = territoryManager;
	}

	public String getTerritoryManager() {
		return territoryManager;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}

	public void setFirstTimeLogin(boolean firstTimeLogin) {
		this.firstTimeLogin = firstTimeLogin;
	}

	/**
	 * Boolean getter with the is prefix, so bean-style tools see the property as firstTimeLogin.
	 */
	public boolean isFirstTimeLogin() {
		return firstTimeLogin;
	}

}
