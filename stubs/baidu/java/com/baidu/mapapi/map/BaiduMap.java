// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map held by a MapView. Nothing is drawn: it keeps its overlays, its status (zoom and centre)
 * and its listeners.
 */
public class BaiduMap {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/** Starts over Beijing at zoom 12 until the app moves it. */
	private MapStatus mapStatus = new MapStatus(12f, new LatLng(39.915, 116.404));
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMapClickListener onMapClickListener;
	private OnMarkerDragListener onMarkerDragListener;

	BaiduMap() {
	}

	/** Builds a Marker, a Polyline or (circle, polygon, text) an Overlay from options and keeps it. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay;
		if (options instanceof MarkerOptions) {
			overlay = new Marker((MarkerOptions) options);
		} else if (options instanceof PolylineOptions) {
			overlay = new Polyline((PolylineOptions) options);
		} else {
			// Baidu returns its Circle, Polygon or Text subclass for these options; this stub
			// returns a plain Overlay.
			overlay = new Overlay(options);
		}
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
	}

	/** Removes every overlay. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
	}

	/** The overlays on the map, oldest first. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/** Nothing is drawn, so there is no animation: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		// Only stored: Baidu draws this on its location layer when that layer is enabled, but here
		// nothing reads it.
		myLocationData = data;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** The listener a tap on the map would go to (there is no rendered map to tap). */
	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	/** The listener a marker drag would go to (there is no rendered map to drag on). */
	public OnMarkerDragListener getOnMarkerDragListener() {
		return onMarkerDragListener;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi mapPoi);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}
}
