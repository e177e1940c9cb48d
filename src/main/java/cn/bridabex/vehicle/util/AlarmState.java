/*
 * Downloads the server's enumeration tables from the Enums endpoint into one shared static JSON
 * object, then turns its sections into maps from numeric code to display name. getResult must
 * finish successfully before the three map getters are useful; until then they return empty maps.
 * getState decodes a bitmask value against any of those maps. A 401 reply opens the login screen.
 */
package cn.bridabex.vehicle.util;

import android.content.Intent;

import cn.bridabex.vehicle.http.AppConfig;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.response.StringConverter;
import cn.bridabex.vehicle.ui.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 根据接口获取报警，状态名称
 * 
 */
public class AlarmState {

	/**
	 * Last parsed Enums reply; stays null until getResult succeeds, and a failed later call keeps
	 * the earlier value.
	 */
	public static JSONObject jsonObject;

	/**
	 * Blocking network call; every error is only printed, so callers learn of failure only by
	 * jsonObject staying null or unchanged.
	 */
	public static void getResult() {
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(AppConfig.API_URL + "/api/static/Enums");

			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setDoInput(true);// 使用 URL 连接进行输入
			urlConn.setRequestProperty("Charsert", "UTF-8");
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Accept-Encoding", "gzip");
			// Sends the saved cookie as the Authorization header, or an empty string when none is
			// stored.
			urlConn.setRequestProperty("Authorization", SharedVariables.preferences.getString("cookie", ""));
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			int statusCode = urlConn.getResponseCode();
			// A 304 is handled like a 200 and its body is read the same way.
			if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				InputStream is = urlConn.getInputStream();
				// gzip 是手动请求的, 连接不会自动解压
				if ("gzip".equalsIgnoreCase(urlConn.getContentEncoding())) {
					is = new GZIPInputStream(is);
				}
				// 将InputStream转换成String
				String json = StringConverter.convertStreamToString(is);
				JSONTokener jsonTokener = new JSONTokener(json);
				// The reply must be a top-level JSON object; any other value fails the cast and
				// lands in the generic Exception handler.
				jsonObject = (JSONObject) jsonTokener.nextValue();
			} else {
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					// NEW_TASK is needed because the activity is started from the shared
					// application object rather than from an Activity.
					Intent intent = new Intent(SharedVariables.getInstance(), LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_DIAL);
					SharedVariables.getInstance().startActivity(intent);
				}
				// Thrown on every non-success status, including after the login redirect, and
				// caught just below.
				throw new IOException("Post failed with error code " + statusCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}

	/**
	 * 获取报警类型状态
	 * 
	 * @return
	 */
	public static Map<Long, String> getAlarmStateMap() {
		// Always returns a map, empty when no data is loaded or Success is not "true".
		Map<Long, String> map = new HashMap<Long, String>();
		try {
			if (jsonObject != null && jsonObject.getString("Success").equals("true")) {
				JSONObject names = jsonObject.getJSONObject("Result").getJSONObject("TerminalAlarmType");
				Iterator<String> iterator = names.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Each key is read as a decimal code.
					long l = Long.parseLong(key);
					map.put(l, names.getString(key));
				}
				return map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获取terminal状态
	 * 
	 * @return
	 */
	public static Map<Long, String> getTerminalStateMap() {
		Map<Long, String> map = new HashMap<Long, String>();
		try {
			if (jsonObject != null && jsonObject.getString("Success").equals("true")) {
				JSONObject names = jsonObject.getJSONObject("Result").getJSONObject("TerminalStatusType");
				Iterator<String> iterator = names.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					long l = Long.parseLong(key);
					map.put(l, names.getString(key));
				}
				return map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获取OBD警报类型
	 * 
	 * @return
	 */
	public static Map<Long, String> getObdEnumType() {
		Map<Long, String> map = new HashMap<Long, String>();
		try {
			if (jsonObject != null && jsonObject.getString("Success").equals("true")) {
				JSONObject names = jsonObject.getJSONObject("Result").getJSONObject("OBDAlarmEnum");
				Iterator<String> iterator = names.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					long l = Long.parseLong(key);
					map.put(l, names.getString(key));
				}
				return map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Adds " " plus the name for every code whose bits are all set in value, which must parse as
	 * an int. Example: value "5" with keys 1, 2, 4 gives 5&1=1 and 5&4=4 as matches but 5&2=0, so
	 * the result is two names in HashMap order. A key of 0 always matches.
	 */
	public static String getState(Map<Long, String> map, String value) {
		String alarmState = "";
		Iterator<Long> it = map.keySet().iterator();
		while (it.hasNext()) {
			Long key = it.next();
			if ((Integer.parseInt(value) & key) == key) {
				alarmState += " " + map.get(key);
			}
		}
		return alarmState;
	}
}
