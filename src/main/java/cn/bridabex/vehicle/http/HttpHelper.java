/*
 * Sends GET, POST or DELETE requests over HttpURLConnection and turns the response body into a
 * string or a typed object through a converter. Every public entry point ends in the
 * converter-based request, which builds the URL, sets the caching, authorization and encoding
 * headers, writes a body only for POST and unwraps gzip. The typed request overloads check the
 * calling thread: off the main looper they run inline, and on it they start a PostTask and block
 * on its result. Async calls pack their arguments into an AsyncItem, run it in doInBackground and
 * hand an AsyncPostResult to the listener on the UI thread.
 */
package cn.bridabex.vehicle.http;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import cn.bridabex.vehicle.http.request.IHttpSubmitContent;
import cn.bridabex.vehicle.http.response.IHttpContentConverter;
import cn.bridabex.vehicle.http.response.JsonConverter;
import cn.bridabex.vehicle.http.response.StringConverter;
import cn.bridabex.vehicle.ui.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpHelper {

	/**
	 * Bundles one request's arguments so they fit through AsyncTask's single varargs parameter;
	 * classOfT is checked first, and type is used only when classOfT is null.
	 */
	private static class AsyncItem<T> {

		public String endpoint;
		public Class<T> classOfT;
		public Type type;
		/**
		 * Index into methods: 0 is GET, 1 is POST, 2 is DELETE.
		 */
		public int method;
		public OnAsynchPostResult<T> listener;
		public IHttpSubmitContent params;

	}

	public static interface OnAsynchPostResult<T> {

		void onAsynchPostResult(AsyncPostResult<T> result);
	}

	/**
	 * Holds either the converted result or the caught exception, together with the endpoint and
	 * params, so a listener shared by several requests can tell them apart.
	 */
	public static class AsyncPostResult<T> {

		public T result;
		public String endpoint;
		public Exception error;
		public IHttpSubmitContent params;
	}

	public static class PostTask<T> extends AsyncTask<AsyncItem<T>, Void, AsyncPostResult<T>> {
		/**
		 * Set to the return value of execute, which is this same task instance.
		 */
		public AsyncTask<AsyncItem<T>, Void, AsyncPostResult<T>> task;
		/**
		 * Written in doInBackground and read in onPostExecute; it stays null if no item was
		 * passed.
		 */
		AsyncItem<T> item; 

		@Override
		protected AsyncPostResult<T> doInBackground(AsyncItem<T>... params) {
			int count = params.length;
			// With no item, the result is null and onPostExecute skips the listener because item
			// is still null.
			if (count == 0) {
				return null;
			}
			item = params[0];
			AsyncPostResult<T> result = new AsyncPostResult<T>();
			result.endpoint = item.endpoint;
			result.error = null;
			result.params = item.params;
			// A failure is stored in error instead of being thrown, so result stays null and the
			// caller must check error.
			try {
				JsonConverter<T> converter;
				// The Type overload of async_request sets classOfT to null, which routes it to the
				// Type-based converter here.
				if (item.classOfT != null) {
					converter = new JsonConverter<T>(item.classOfT);
				} else {
					converter = new JsonConverter<T>(item.type);
				}
				result.result = request(item.endpoint, item.params, item.method,
						converter);
			} catch (Exception e) {
				result.error = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncPostResult<T> result) {
			// Runs on the UI thread; the listener is null when the task was started by the
			// blocking request overloads.
			if (item!=null&&item.listener != null) {
				item.listener.onAsynchPostResult(result);
			}
		}
	}

	/**
	 * Each post, get and delete overload only fixes the method index (1, 0 or 2) and passes on.
	 */
	public static <T> T post(String endpoint, IHttpSubmitContent params,
			Class<T> classOfT) throws Exception {
		return request(endpoint, params, classOfT, 1);
	}
	public static <T> T post(String endpoint, IHttpSubmitContent params,
			Type type) throws Exception {
		return request(endpoint, params, type, 1);
	}

	public static <T> PostTask<T> async_post(String endpoint,
			IHttpSubmitContent params, Class<T> classOfT,
			OnAsynchPostResult<T> listener) throws Exception {
		return async_request(endpoint, params, classOfT, 1, listener);
	}
	public static <T> PostTask<T> async_post(String endpoint,
			IHttpSubmitContent params, Type type,
			OnAsynchPostResult<T> listener) throws Exception {
		return async_request(endpoint, params, type, 1, listener);
	}

	public static <T> T get(String endpoint, IHttpSubmitContent params,
			Class<T> classOfT) throws Exception {
		return request(endpoint, params, classOfT, 0);

	}
	public static <T> T get(String endpoint, IHttpSubmitContent params,
			Type type) throws Exception {
		return request(endpoint, params, type, 0);
		
	}

	public static <T> PostTask<T> async_get(String endpoint,
			IHttpSubmitContent params, Class<T> classOfT,
			OnAsynchPostResult<T> listener) throws Exception {
		return async_request(endpoint, params, classOfT, 0, listener);
	}
	public static <T> PostTask<T> async_get(String endpoint,
			IHttpSubmitContent params, Type type,
			OnAsynchPostResult<T> listener) throws Exception {
		return async_request(endpoint, params, type, 0, listener);
	}

	public static <T> T delete(String endpoint, IHttpSubmitContent params,
			Class<T> classOfT) throws Exception {
		return request(endpoint, params, classOfT, 2);
	}
	public static <T> T delete(String endpoint, IHttpSubmitContent params,
			Type type) throws Exception {
		return request(endpoint, params, type, 2);
	}

	public static <T> PostTask<T> async_delete(String endpoint,
			IHttpSubmitContent params, Class<T> classOfT,
			OnAsynchPostResult<T> listener) throws Exception {
		return async_request(endpoint, params, classOfT, 2, listener);
	}

	/**
	 * Off the main looper the request runs inline on the caller's thread. On the main looper it
	 * goes to a PostTask and get() waits for it, so a failure there returns null instead of
	 * throwing, because doInBackground keeps the exception in error.
	 */
	public static <T> T request(String endpoint, IHttpSubmitContent params,
			Class<T> classOfT, int method) throws Exception {
		T result;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			JsonConverter<T> converter = new JsonConverter<T>(classOfT);
			result = request(endpoint, params, method, converter);
		} else {
			result = async_request(endpoint, params, classOfT, method, null)
					.get().result;
		}
		return result;
	}
	public static <T> T request(String endpoint, IHttpSubmitContent params,
			Type type, int method) throws Exception {
		T result;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			JsonConverter<T> converter = new JsonConverter<T>(type);
			result = request(endpoint, params, method, converter);
		} else {
			result = HttpHelper.<T>async_request(endpoint, params, type, method, null)
					.get().result;
		}
		return result;
	}

	public static <T> PostTask<T> async_request(String endpoint,
			IHttpSubmitContent params, Class<T> classOfT, int method,
			OnAsynchPostResult<T> listener) throws Exception {
		AsyncItem<T> item = new AsyncItem<T>();
		item.classOfT = classOfT;
		item.endpoint = endpoint;
		item.listener = listener;
		item.method = method;
		item.params = params;
		PostTask<T> postTask = new PostTask<T>();
		// execute queues doInBackground on AsyncTask's executor and returns this same task, so
		// callers can wait on it with get().
		postTask.task = postTask.execute(item);
		return postTask;
	}
	public static <T> PostTask<T> async_request(String endpoint,
			IHttpSubmitContent params, Type type, int method,
			OnAsynchPostResult<T> listener) throws Exception {
		AsyncItem<T> item = new AsyncItem<T>();
		item.classOfT = null;
		item.type=type;
		item.endpoint = endpoint;
		item.listener = listener;
		item.method = method;
		item.params = params;
		PostTask<T> postTask = new PostTask<T>();
		postTask.task = postTask.execute(item);
		return postTask;
	}

	public static String post(String endpoint, IHttpSubmitContent params)
			throws Exception {
		return requestString(endpoint, params, 1);
	}

	public static String get(String endpoint, IHttpSubmitContent params)
			throws Exception {
		return requestString(endpoint, params, 0);
	}

	/**
	 * StringConverter returns the raw body text instead of a parsed object.
	 */
	public static String requestString(String endpoint,
			IHttpSubmitContent params, int method) throws Exception {
		return request(endpoint, params, method, new StringConverter());
	}

	public static <T> T request(String endpoint, IHttpSubmitContent params,
			int method, IHttpContentConverter<T> converter) throws Exception {

		if (converter == null) {
			throw new IllegalArgumentException("invalid converter");
		}
		// The params data becomes the query string for GET and the body for POST; DELETE sends
		// neither.
		String msg = "";
		if (params != null) {
			msg = params.getData();
		}
		URL url;
		try {
			if (method == 0 && !TextUtils.isEmpty(msg)) {
				if (endpoint.contains("?")) {
					endpoint += "&" + msg;
				} else {
					endpoint += "?" + msg;
				}
			}
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// The message shows the URL after the query was appended.
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}

		// > 0: max-age in seconds (1 forces revalidation), -1: no cache, -2: cache only
		Integer cacheTime = 0;
		if (params != null) {
			cacheTime = params.getCacheControl();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setDoInput(true);
			// A cacheTime of 0, the default, leaves the connection's cache setting untouched and
			// sends no Cache-Control header.
			if (cacheTime > 0) {
				conn.setUseCaches(true);
			} else if (cacheTime == -1) {
				conn.setUseCaches(false);
			}
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestMethod(methods[method]);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			// Authorization carries the stored "cookie" preference, or an empty value when none is
			// saved.
			conn.setRequestProperty("Authorization", SharedVariables.preferences.getString("cookie", ""));
			conn.setRequestProperty("Content-Type", params != null ? params
					.getContentType() : "application/x-www-form-urlencoded;charset=UTF-8");
			// The check for 1 must come before the check for > 0, so that 1 gives "max-age=0"
			// while 300 gives "max-age=300".
			if (cacheTime == 1) {
				conn.setRequestProperty("Cache-Control", "max-age=0");
			} else if (cacheTime > 0) {
				conn.setRequestProperty("Cache-Control", "max-age=" + cacheTime);
			} else if (cacheTime == -2) {
				conn.setRequestProperty("Cache-Control", "only-if-cached");
			} else if (cacheTime == -1) {
				conn.setRequestProperty("Cache-Control", "no-cache");
			}
			// "Connection: close" stops the socket from being reused after this request on API
			// levels above HONEYCOMB_MR2.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				conn.setRequestProperty("Connection", "close");
			}

			if (method == 1) {
				conn.setDoOutput(true);
				// Only a request with a body streams chunked; a GET or DELETE in streaming mode fails.
				conn.setChunkedStreamingMode(0);

				conn.setRequestProperty("Content-Length",
						Integer.toString(msg.getBytes().length));
				OutputStream out = conn.getOutputStream();
				out.write(msg.getBytes());
				out.close();
			}

			int status = conn.getResponseCode();

			// A 304 response is treated like 200, and its stream goes to the converter as well.
			if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
				InputStream in = conn.getInputStream();
				String content_encode = conn.getContentEncoding();
				
				// Because Accept-Encoding is set by hand, HttpURLConnection does not unzip the
				// body itself, so gzip is unwrapped here only when the server reports it.
				if(!TextUtils.isEmpty(content_encode) &&
						content_encode.equalsIgnoreCase("gzip")) {
					in = new GZIPInputStream(in);
				}
				
				// The converter must read the whole stream here, since the finally block
				// disconnects as soon as this returns.
				return converter.Converter(in);
			} else {
				// unauthorized: send the user back to the login screen
				if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
					// On 401 the login screen is started before the exception is thrown;
					// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a
					// non-Activity Context.
					Intent intent = new Intent(SharedVariables.getInstance(), LoginActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    intent.setAction(Intent.ACTION_DIAL);
				    SharedVariables.getInstance().startActivity(intent);
				}
				// The error body is read and discarded, and every status other than 200 or 304
				// ends in an IOException that carries the code.
				StringConverter.convertStreamToString(conn.getErrorStream());
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			// Runs after success, after a converter failure and after the IOException alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Indexed by the method argument; a value outside 0 to 2 throws when setRequestMethod is
	 * reached.
	 */
	public static String[] methods = new String[] { "GET", "POST",
			"DELETE" };
}
