/*
 * One page of results with its index, size and total count, plus an envelope subclass.
 */
package cn.bridabex.vehicle.bean;

import java.util.List;

public class ApiPagedList<T> {
	public int PageIndex;

	public int PageSize;

	public int TotalCount;

	public List<T> Data;

	public static class ApiPagedListResult<T> extends
			JsonResult<ApiPagedList<T>> {
	}
}
