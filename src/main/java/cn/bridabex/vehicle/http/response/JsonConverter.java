/*
 * Decodes a body by reading it to a string and handing it to the shared Gson with the stored type.
 */
package cn.bridabex.vehicle.http.response;

import cn.bridabex.vehicle.http.GsonUtils;

import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Reads the body as UTF-8 JSON into a T.
 */
public class JsonConverter<T> implements IHttpContentConverter<T> {

	private Type type;

	public JsonConverter(Class<T> classOfT) {
		this.type = classOfT;
	}

	/**
	 * Takes a Type so that generic targets such as a parameterized list can be decoded, which a
	 * Class cannot express.
	 */
	public JsonConverter(Type type) {
		this.type = type;
	}

	@Override
	public T Converter(InputStream in) throws Exception {
		String json = StringConverter.convertStreamToString(in);
		return GsonUtils.getGson().fromJson(json, type);
	}
}
