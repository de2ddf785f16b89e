// Stand-in for the Baidu location SDK's position report (com.baidu.location.BDLocation).
// Holds what the LocationClient stand-in reports: latitude, longitude and the address text.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String addrStr;

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address text, or null when none is known. */
	public String getAddrStr() {
		return addrStr;
	}
}
