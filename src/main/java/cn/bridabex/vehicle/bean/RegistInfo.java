package cn.bridabex.vehicle.bean;

//{"Error":"所选员工用户已存在！","Success":false,"Result":null}
public class RegistInfo {

	public String Name; // 姓名
	public String Password; // 密码
	public String Email; // email
	/**
	 * No check here ties ConfirmPassword to Password; both are plain strings.
	 */
	public String ConfirmPassword; // 确认密码
	public String Phone; // 手机号码
}
