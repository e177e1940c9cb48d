// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.mapapi.map;

/** Something drawn on a BaiduMap, holding the options it was built from. */
public class Overlay {

	final OverlayOptions options;

	/** The map holding this overlay; null once removed. */
	BaiduMap map;

	Overlay(OverlayOptions options) {
		this.options = options;
	}

	/** Takes this overlay off its map. */
	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
