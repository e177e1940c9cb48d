// Plain stand-in for the Apache Cordova 3 host API (only Cordova 10.x/14.x AARs needing androidx are
// served); written from the app's calls, it is not Cordova.
package org.apache.cordova;

import org.json.JSONArray;

/** Where a plug-in sends its answer; keeps the last one sent so the host can read it. */
public class CallbackContext {

	private Object result;
	private boolean success;

	public void success(String message) {
		// Cordova sends only the first answer to the page; this stub keeps the last.
		result = message;
		success = true;
	}

	public void success(JSONArray message) {
		result = message;
		success = true;
	}

	public void error(String message) {
		result = message;
		success = false;
	}

	/** The last String or JSONArray sent, or null when nothing was sent. */
	public Object getResult() {
		return result;
	}

	/** Whether the last answer was a success. */
	public boolean isSuccess() {
		return success;
	}
}
