// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	/** Kept only: fixes are handed on in the device's own coordinates, without conversion. */
	String coorType;
	int scanSpan;

	/** Whether the GPS provider may be used. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Interval between fixes in ms; below 1000 a single fix is handed on. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
