// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions extends OverlayOptions {

	private List<LatLng> points;
	private int fillColor;
	private Stroke stroke;

	/** Keeps a copy: the caller may go on adding to its list. */
	public PolygonOptions points(List<LatLng> points) {
		// Baidu rejects fewer than three points; this stub keeps any list.
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolygonOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}
}
