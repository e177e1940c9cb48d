// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay builds an overlay from; the overlay keeps it. */
public abstract class OverlayOptions {
}
