/*
 * A generic response envelope holding a code, a success flag, error text and a typed Result. The
 * empty subclasses fix T as Boolean or String.
 */
package cn.bridabex.vehicle.bean;

/**
 * 
 * @explain：json数据的基类
 */
public class JsonResult<T> {
	public int Code;

	public boolean Success;

	public String Error;

	public T Result;

	public static class JsonResultBoolean extends JsonResult<Boolean> {
	}

	public static class JsonResultString extends JsonResult<String> {
	}
}
