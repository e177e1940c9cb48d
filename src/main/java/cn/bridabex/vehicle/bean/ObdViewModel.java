/*
 * A request that pairs a phone number with the value in l.
 */
package cn.bridabex.vehicle.bean;

public class ObdViewModel {
	public String phone;
	public String l; // 车牌号
}
