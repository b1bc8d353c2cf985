/*
 * Holds four identity strings for the phone with no checks. Each reads null until its setter runs,
 * and the object stays changeable after it has been filled.
 */
package com.peldedex.android.salesforce.model;

/**
 * Plain holder of the phone's identity, filled by Android.getDeviceDetail.
 */
public class Device {

	private String deviceId;
	private String imsi;
	private String model;
	private String manufacturer;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImsi() {
		return imsi;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getManufacturer() {
		return manufacturer;
	}

}
