/*
 * Sends one form POST over HttpURLConnection and returns the parsed reply. Any status other than
 * 200 or 400 becomes an IOException, and the connection is disconnected on every path.
 */
package cn.bridabex.vehicle.http;

import cn.bridabex.vehicle.bean.LoginResult;
import cn.bridabex.vehicle.http.response.StringConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the login form. The server answers 200 with the token or 400 with
 * {"error":..,"error_description":..}; both are read into a LoginResult.
 */
public class LoginHttp {

	public static LoginResult showPost(String url, String formBody) throws Exception {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			byte[] body = formBody.getBytes("UTF-8");
			// The length is the byte count of the UTF-8 encoding, not the character count; a
			// Chinese character in the form counts as three bytes.
			conn.setRequestProperty("Content-Length", Integer.toString(body.length));
			OutputStream out = conn.getOutputStream();
			out.write(body);
			// Closing the output ends the request body; getResponseCode below then waits for the
			// reply.
			out.close();

			int status = conn.getResponseCode();
			InputStream in;
			if (status == 200) {
				in = conn.getInputStream();
			} else if (status == 400) {
				in = conn.getErrorStream();
			} else {
				throw new IOException("Post failed with error code " + status);
			}
			// convertStreamToString closes the stream. A null stream gives "", which Gson parses
			// to null, so this method can return null.
			String json = StringConverter.convertStreamToString(in);
			return GsonUtils.getGson().fromJson(json, LoginResult.class);
		} finally {
			// Runs on success and on every exception, including the IOException thrown for other
			// status codes.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
