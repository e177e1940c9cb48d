// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {

	private LatLng position;
	private String text;
	private int fontSize = 12;
	private int fontColor = 0xFF000000;
	private int zIndex;

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
