/*
 * A serializable user profile. It holds contact details with confirmation flags, lockout state,
 * the count of failed access attempts, roles, names, sex and photo fields. UserListInfo wraps one
 * UserInfo in the response envelope.
 */
package cn.bridabex.vehicle.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * @explain：用户实体类
 */
public class UserInfo implements Serializable {

	public String id;

	public String email;

	public boolean IsEmailConfirmed;

	public String pwd;

	public String phone;

	public boolean IsPhoneNumberConfirmed;

	public String photo; // 头像

	public String username;// 微博ID、昵称、姓名、邮箱
	
	public Date LockoutEndDateUtc;

	public boolean Lockout;

	public int AccessFailedCount;
	
	public List<String> Roles;

	public String name; // 真实姓名

	public Sex sex; // 性别
	
	public String PhotoURL;

	public static class UserListInfo extends JsonResult<UserInfo> {

	}

}
