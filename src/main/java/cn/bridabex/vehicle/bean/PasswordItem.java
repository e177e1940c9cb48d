/*
 * A password change request with the old and new passwords; its envelope returns a Boolean.
 */
package cn.bridabex.vehicle.bean;

/*
 * {"Result":false,"Error":"当前密码错误！"}
 */
public class PasswordItem {

	public String OldPassword;
	public String NewPassword;

	public static class PasswordResult extends JsonResult<Boolean> {
	}

}
