// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
