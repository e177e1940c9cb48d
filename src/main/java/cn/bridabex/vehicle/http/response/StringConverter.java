/*
 * Returns the raw response text; its static helper is also used by JsonConverter and LoginHttp to
 * read bodies.
 */
package cn.bridabex.vehicle.http.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the body as UTF-8 text.
 */
public class StringConverter implements IHttpContentConverter<String> {

	@Override
	public String Converter(InputStream in) throws Exception {
		return convertStreamToString(in);
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it; "" for a null stream.
	 */
	public static String convertStreamToString(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the stream in 4096-byte chunks and decodes only once at the end, so a
			// multi-byte UTF-8 character split across two reads still decodes correctly.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
