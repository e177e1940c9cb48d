/*
 * Decoding step for a response body; an implementation may throw, which passes the failure to the
 * caller.
 */
package cn.bridabex.vehicle.http.response;

import java.io.InputStream;

/**
 * Turns a response body into a T. It must read the stream fully.
 */
public interface IHttpContentConverter<T> {

	T Converter(InputStream in) throws Exception;
}
