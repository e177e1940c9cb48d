// Plain stand-in for the Apache Cordova 3 host API (only Cordova 10.x/14.x AARs needing androidx are
// served); written from the app's calls, it is not Cordova.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/** A native plug-in called by name from the web page. */
public class CordovaPlugin {

	/** The host, set before the plug-in is called. */
	public CordovaInterface cordova;

	/** Runs action; true when the action is known. This base knows none. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** An activity started through cordova.startActivityForResult has returned. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
