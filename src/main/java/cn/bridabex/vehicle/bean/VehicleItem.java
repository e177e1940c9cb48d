/*
 * A serializable vehicle record linked to a device and a SIM. It holds identity, colours, region
 * ids, department, connection times, last IP and the latest position. VehicleListItem carries a
 * page of vehicles, and VehicleResultItem carries a single one.
 */
package cn.bridabex.vehicle.bean;

import java.io.Serializable;
import java.util.Date;

public class VehicleItem implements Serializable {

	public String Id;

	public String DeviceId;

	public int State;

	public String MotorId;

	public String TerminalModelNo;

	public int LicenseColor;

	public int BodyColor;

	public String ManufactureId;

	public int CityId;

	public int ProvinceId;
	public String LicenseNumber;

	public String DeptId;

	public String VIN;

	public Date Created;

	public boolean IsOnline;

	public Date LastAlive;

	public Date LastConnected;

	public Date LastDisconnected;

	public String LastIPAddress;

	public String SIMExpired;

	public int VehicleType;

	public String Version;

	public long SimId;

	/**
	 * LocationLogLiteItem is Serializable, so serializing a vehicle also writes out its last
	 * position and any OBD data.
	 */
	public LocationLogLiteItem Log;
	
	/**
	 * 车辆资料集合
	 * 
	 */
	public static class VehicleListItem extends
			ApiPagedList.ApiPagedListResult<VehicleItem> {

	}

	/**
	 * 车辆资料实体类
	 * 
	 */
	public static class VehicleResultItem extends
			JsonResult<VehicleItem> {

	}
}
