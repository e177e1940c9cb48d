// Plain stand-in for the Baidu map/location SDK (its renderer, map service and GPS device are not
// served here); written from the app's calls, it is not the SDK.
package com.baidu.mapapi.search.geocode;

/** Result of an address search; with no map service, none is ever made. */
public class GeoCodeResult {
}
