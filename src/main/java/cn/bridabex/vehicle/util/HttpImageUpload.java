/*
 * Posts one image byte array as a single multipart/form-data part named "file". The JSON reply is
 * parsed into an AttachmentListResult through the shared Gson. Network and IO failures, and any
 * status other than 200 or 304, are printed and give null. Other exceptions propagate through
 * throws Exception.
 */
package cn.bridabex.vehicle.util;

import android.text.TextUtils;

import cn.bridabex.vehicle.bean.Attachment;
import cn.bridabex.vehicle.http.GsonUtils;
import cn.bridabex.vehicle.http.SharedVariables;

import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * http上传文件工具类
 * 
 */
public class HttpImageUpload {

	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * Read and connect timeouts are both 10 seconds in milliseconds.
	 */
	private static int readTimeOut = 10 * 1000; // 读取超时10秒钟
	private static int connectTimeout = 10 * 1000; // 连接超时时间为10秒
	private static int requestTime = 0;

	/*
	 * Function : 上传图片到服务器 Param : RequestURL请求地址，inBytes图片数据
	 */
	public static Attachment.AttachmentListResult toUpload(String RequestURL, byte[] inBytes) throws Exception {
		requestTime = 0;
		// A random UUID boundary is unlikely to occur inside the image bytes.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		// 内容类型
		String CONTENT_TYPE = "multipart/form-data";
		// The file name and the image/png type are always sent, whatever the bytes hold.
		String pathOfPicture = "aaa.png";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(RequestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(readTimeOut /* milliseconds */);
			conn.setConnectTimeout(connectTimeout /* milliseconds */);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", "UTF-8"); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("Authorization", SharedVariables.preferences.getString("cookie", ""));
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);
			// Opening the output stream starts the request, so every header must be set before
			// this.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			StringBuffer sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);

			// The part header ends with a blank line, after which the raw image bytes follow.
			sb.append("Content-Disposition: form-data; name=\"file" + "\"; filename=\"" + pathOfPicture + "\""
					+ LINE_END);
			sb.append("Content-Type: image/png" + LINE_END);
			sb.append(LINE_END);
			dos.write(sb.toString().getBytes());
			dos.write(inBytes);

			dos.write(LINE_END.getBytes());
			// The closing boundary carries a trailing "--" that marks the end of the multipart
			// body.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
			dos.write(end_data);
			// Closing completes the body before getResponseCode waits for the reply.
			dos.close();
			int statusCode = conn.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {

				InputStream is = conn.getInputStream();
				String content_encode = conn.getContentEncoding();
				// gzip was asked for by hand, so the reply is also decompressed by hand.
				if (!TextUtils.isEmpty(content_encode) && content_encode.equalsIgnoreCase("gzip"))
					is = new GZIPInputStream(is);
				Reader reader = new InputStreamReader(is, CHARSET);
				Gson gson = GsonUtils.getGson();
				return gson.fromJson(reader, Attachment.AttachmentListResult.class);
			} else {
				throw new IOException("Post failed with error code " + statusCode);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Reached only after one of the exceptions above was caught.
		return null;
	}

}
