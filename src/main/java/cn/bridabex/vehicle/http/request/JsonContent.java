/*
 * Serializes the wrapped object with the shared Gson on each getData call, so later changes to the
 * object show up in the body.
 */
package cn.bridabex.vehicle.http.request;

import cn.bridabex.vehicle.http.GsonUtils;

/**
 * Sends an object as its JSON.
 */
public class JsonContent implements IHttpSubmitContent {

	private Object item;

	public JsonContent(Object item) {
		this.item = item;
	}

	@Override
	public String getData() {
		return GsonUtils.getGson().toJson(item);
	}

	@Override
	public Integer getCacheControl() {
		// 0 leaves caching to the connection defaults.
		return 0;
	}

	@Override
	public String getContentType() {
		return "application/json;charset=UTF-8";
	}
}
