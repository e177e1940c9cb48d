/*
 * A serializable record of one terminal position report. It holds the time, online state,
 * coordinates, speeds, address, mileage, signal, heading, alarm values and OBD readings. The
 * nested envelopes carry either one report or a list of reports.
 */
package cn.bridabex.vehicle.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * @explain：位置实体类
 */
public class LocationLogLiteItem implements Serializable {

	public String id;

	public long tid;

	public Date t; // 时间

	public boolean ol; // 是否在线

	public double lat;

	public double lng;

	public float v2; // 第二速度

	public float v; // 速度

	public String a; // 地址

	public float m; // 里程

	public float o; // 总里程

	public int signal;

	public long s; // 位置序列号

	public int r; // 方向

	public float h; // 航向

	public long alarm;

	public long palarm;

	public String l; // 位置描述

	public int ped; // 踏板

	/**
	 * Obd also implements Serializable, which Java serialization of this item needs whenever obd
	 * is not null.
	 */
	public Obd obd;

	/**
	 * 实时位置实体类
	 * 
	 */
	public static class LocationItemList extends JsonResult<LocationLogLiteItem>
			implements Serializable {
	}

	/**
	 * 实时位置列表类
	 * 
	 */
	public static class LocationResultList extends
			JsonResult<List<LocationLogLiteItem>> implements Serializable {

	}

}
