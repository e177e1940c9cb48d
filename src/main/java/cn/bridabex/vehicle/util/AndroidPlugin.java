/*
 * Cordova plugin that lets the web page call native screens. "route" opens RealTimeActivity for a
 * terminal id and keeps the callback. onActivityResult later answers it with a two-item array of
 * target name and tid. "cookie" returns the stored cookie, "exit" closes the app through
 * AppManager, and other actions go to the base class.
 */
package cn.bridabex.vehicle.util;

import android.content.Intent;
import android.content.SharedPreferences;

import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.ui.RealTimeActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AndroidPlugin extends CordovaPlugin {
	private SharedVariables config;
	private SharedPreferences.Editor editor;
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		try {
			if (action.equals("route")) {
				Intent intent = new Intent(cordova.getActivity(), RealTimeActivity.class);
				intent.putExtra("tid", args.get(0).toString());
				cordova.startActivityForResult(this, intent, 100);
				// Stored so onActivityResult can answer this call; a later route call replaces it.
				this.callbackContext = callbackContext;
				return true;
			}
			if (action.equals("cookie")) {
				callbackContext.success(SharedVariables.preferences.getString("cookie", ""));
				return true;
			}
			if (action.equals("history")) {

			}
			if (action.equals("exit")) {
				AppManager.getAppManager().AppExit(cordova.getActivity());
				return true;
			}
		} catch (Exception e) {
			callbackContext.error("Oh shit!");
			return false;
		}

		// Actions not matched above, including "history", are handed to CordovaPlugin.
		return super.execute(action, args, callbackContext);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Intent返回值
		switch (resultCode) {
		// Result codes: 0 means back, 1 statistics, 2 diagnosis. Any other code sends nothing
		// back.
		case 0://back
			JSONArray backArr = new JSONArray();
			backArr.put("back");
			backArr.put("");
			callbackContext.success(backArr);
			break;
		case 1://准备跳转到statistics
			JSONArray statArr = new JSONArray();
			statArr.put("statistics");
			statArr.put(intent.getStringExtra("tid"));
			callbackContext.success(statArr);
			break;
		case 2://diagnosis
			JSONArray diaArr = new JSONArray();
			diaArr.put("diagnosis");
			diaArr.put(intent.getStringExtra("tid"));
			callbackContext.success(diaArr);
			break;
		}

	}
}
