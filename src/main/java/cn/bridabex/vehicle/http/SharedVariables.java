/*
 * Application object that lives for the whole process and serves as the shared store for the
 * screens. onCreate publishes it through getInstance, opens the "config" preferences and hands the
 * context to AppConfig, so all of these are unset until Android has created the application. The
 * fields are plain public state with no locking.
 */
package cn.bridabex.vehicle.http;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.bridabex.vehicle.bean.LocationLogLiteItem;
import cn.bridabex.vehicle.bean.LoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds what the screens share (login result, current vehicle, the enum maps).
 */
public class SharedVariables extends Application {

	/**
	 * Set in onCreate; getInstance returns null before then.
	 */
	private static SharedVariables instance;

	/**
	 * "cookie" holds the Authorization value sent with every request.
	 */
	public static SharedPreferences preferences;

	/**
	 * Set by LoginActivity once a login returns an access token.
	 */
	public LoginResult result;

	/**
	 * The current vehicle.
	 */
	public LocationLogLiteItem terminal;

	/**
	 * Bit value to name; empty until AlarmState fills them.
	 */
	public Map<Long, String> alarmMap = new HashMap<Long, String>();
	public Map<Long, String> typeMap = new HashMap<Long, String>();
	public Map<Long, String> obdEnumMap = new HashMap<Long, String>();

	public static SharedVariables getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// MODE_PRIVATE keeps the preference file readable by this app only.
		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		AppConfig.setContext(this);
	}

	/**
	 * True only when the system has an active network and it reports itself connected; a missing
	 * service or missing network info gives false.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
