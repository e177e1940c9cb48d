// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.mapapi.map;

/** A change of the map status: the values it sets replace the map's, the others stay. */
public class MapStatusUpdate {

	private final MapStatus change;

	MapStatusUpdate(MapStatus change) {
		this.change = change;
	}

	MapStatus applyTo(MapStatus current) {
		return new MapStatus(Float.isNaN(change.zoom) ? current.zoom : change.zoom,
				change.target == null ? current.target : change.target);
	}
}
