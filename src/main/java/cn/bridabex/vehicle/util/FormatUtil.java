/*
 * Null-tolerant format checks for user input; null always gives false.
 */
package cn.bridabex.vehicle.util;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class FormatUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * Mainland mobile number: 11 digits starting with 1.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
