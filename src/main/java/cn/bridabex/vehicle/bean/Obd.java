package cn.bridabex.vehicle.bean;

import java.io.Serializable;

/**
 * 
 * @explain：OBD数据实体类
 */
public class Obd implements Serializable {

	/**
	 * Fields default to 0, so a reading that never arrived looks the same as a real zero.
	 */
	public int l; // Calculated Engine Load Value

	public int t; // Engine Coolant Temperature

	public float f; // Fuel Tank Level Input

	public float rpm; // Engine RPM

	public int m; // Intake Manifold Absolute Pressure

	public float bv; // Control Module Voltage

	public int s; // speed limit

	public int tp; // throttle position

	public int mt; // total mileage

	public float fi; // injection fuel
}
