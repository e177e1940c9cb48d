/*
 * Supplies the three things a request needs: body text, content type and a cache mode code.
 */
package cn.bridabex.vehicle.http.request;

/**
 * A request body for HttpHelper.
 */
public interface IHttpSubmitContent {

	String getData();

	/**
	 * > 0: max-age in seconds (1 forces revalidation), 0: connection defaults, -1: no cache,
	 * -2: cache only. Never null.
	 */
	Integer getCacheControl();

	String getContentType();
}
