// Plain stand-in for the Apache Cordova 3 host API (only Cordova 10.x/14.x AARs needing androidx are
// served); written from the app's calls, it is not Cordova.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/** What the hosting activity gives its plug-ins. */
public interface CordovaInterface {
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);

	Activity getActivity();

	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();
}
