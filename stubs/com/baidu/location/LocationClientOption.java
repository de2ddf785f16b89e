// Stand-in for the Baidu location SDK's request settings (com.baidu.location.LocationClientOption).
// The device stand-in reports the position in the settings, so these values are accepted and not used.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	public LocationClientOption() {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** Interval between reports in milliseconds. */
	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}
}
