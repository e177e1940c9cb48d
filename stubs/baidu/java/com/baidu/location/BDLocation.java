// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.location;

/** A position fix handed to a BDLocationListener. */
public class BDLocation {

	/**
	 * Unlike Baidu's BDLocation, carries no location type, time or address.
	 */
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}
}
