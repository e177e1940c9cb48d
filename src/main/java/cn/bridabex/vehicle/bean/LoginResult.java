/*
 * A login response with the access token and its type, the user's id, name, email and phone, and
 * an error description.
 */
package cn.bridabex.vehicle.bean;

/**
 * 
 * @explain：登录结果实体
 */

public class LoginResult {

	public String access_token;
	public String token_type;
	public String email;
	public String name;
	public String phone;
	public String id;
	public String error_description;

}
