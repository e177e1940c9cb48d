/*
 * Tests ChangePswActivity: save fills the current, new and repeated password and taps save.
 * Logging in again with the new password proves a successful change. Bad input is checked both on
 * the client, through field errors, and on the server, through its toast.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChangePswActivityTest extends AppTestCase {

	@Test
	public void newPasswordLogsIn() {
		login();
		ChangePswActivity screen = open(ChangePswActivity.class, new Intent());
		save(screen, "123456", "abc789", "abc789");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		LoginActivity again = tapLogin("demo@example.com", "abc789");
		waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(RealTimeActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortOrWrongPasswordRefused() {
		login();
		ChangePswActivity screen = open(ChangePswActivity.class, new Intent());
		save(screen, "123456", "abc", "abd");
		// Both checks run in one pass, so a three-character new password and a mismatched repeat
		// each get their own error.
		assertEquals("新密码长度不能小于6位", error(screen, R.id.new_psw));
		assertEquals("密码不一致,请重新输入", error(screen, R.id.reg_re_psw));
		// No dialog means no loading dialog, so the refused input started no request.
		assertNull(ShadowDialog.getLatestDialog());

		// Only the server knows the current password, so a wrong one comes back as a toast after
		// the request.
		save(screen, "654321", "abc789", "abc789");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前密码错误！", ShadowToast.getTextOfLatestToast());
	}

	private static void save(ChangePswActivity screen, String old, String fresh, String repeat) {
		((EditText) screen.findViewById(R.id.old_psw)).setText(old);
		((EditText) screen.findViewById(R.id.new_psw)).setText(fresh);
		((EditText) screen.findViewById(R.id.reg_re_psw)).setText(repeat);
		screen.findViewById(R.id.btn_save).performClick();
	}

	private static String error(ChangePswActivity screen, int id) {
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}
}
