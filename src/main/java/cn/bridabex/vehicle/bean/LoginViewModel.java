/*
 * A login request holding credentials, a remember flag, a device-info map of strings and the grant
 * type.
 */
package cn.bridabex.vehicle.bean;

import java.util.Map;

/**
 * 
 * @explain：登录实体
 */
public class LoginViewModel {

	public String username;

	public String password;

	public boolean remenber;

	public Map<String, String> DeviceInfo;
	public String grant_type;
}
