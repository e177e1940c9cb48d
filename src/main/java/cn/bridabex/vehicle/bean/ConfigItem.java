/*
 * Settings for one terminal, keyed by tid: licence, VIN, service period, displacement, model,
 * brand and flags, with an envelope.
 */
package cn.bridabex.vehicle.bean;

import java.util.Date;

public class ConfigItem {

	public long tid;

	public String license;

	public String vin;

	public boolean dpunitlitre;

	public Date sevicestart;

	public Date serviceend;

	public double displacement;

	public String model;

	public String brand;

	public boolean isautobox;

	public class ConfigResult extends JsonResult<ConfigItem> {
	}
}
