// Plain stand-in for the Apache Cordova 3 host API (only Cordova 10.x/14.x AARs needing androidx are
// served); written from the app's calls, it is not Cordova.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/** The web view showing the app's page, with the plug-ins it can call by name. */
public class CordovaWebView extends WebView {

	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public CordovaWebView(Context context) {
		super(context);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Makes plugin callable under service (the feature name of config.xml). */
	public void registerPlugin(String service, CordovaPlugin plugin) {
		plugins.put(service, plugin);
	}

	/** Calls action of the plug-in registered as service; the returned context holds its answer. */
	public CallbackContext exec(String service, String action, JSONArray args) throws JSONException {
		CallbackContext callbackContext = new CallbackContext();
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null) {
			callbackContext.error("Class not found: " + service);
		} else {
			// Ignores execute's boolean; Cordova answers false with an invalid-action error, and a
			// JSONException with an error result rather than a throw.
			plugin.execute(action, args, callbackContext);
		}
		return callbackContext;
	}
}
