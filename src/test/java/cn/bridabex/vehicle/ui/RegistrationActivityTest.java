/*
 * Checks registration: LoginActivity starts RegistrationActivity for a result with request code 1,
 * and fill types all five fields and presses the register button. A successful registration
 * finishes with result code 1, and the login screen takes the account and password from the result
 * intent. An address that fails the screen's format check gets a field error before any request is
 * made, while an address the server already knows gets the server's message as a toast. Holding
 * the server's monitor keeps the request pending, so the test can check the dialog is closed when
 * the screen is destroyed.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationActivityTest extends AppTestCase {

	@Test
	public void registeredAccountComesBackToLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		RegistrationActivity reg = open(RegistrationActivity.class, started.intent);
		fill(reg, "new@example.com", "13700137000", "王芳", "pass123", "pass123");
		waitUntil(reg::isFinishing);
		assertEquals(1, shadowOf(reg).getResultCode());
		// The result is handed to the login screen as the system would return it; the login screen
		// then fills its own fields from it.
		shadowOf(login).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("new@example.com", text(login, R.id.login_account));
		assertEquals("pass123", text(login, R.id.login_password));

		// the server now knows the account: its login passes and finds no vehicle yet
		login.findViewById(R.id.login_button).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.login_no_terminal), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badOrTakenEmailRefused() {
		RegistrationActivity reg = open(RegistrationActivity.class, new Intent());
		fill(reg, "new@example", "13700137000", "王芳", "pass123", "pass123");
		EditText email = (EditText) reg.findViewById(R.id.reg_account);
		assertEquals(reg.getString(R.string.format_error_field), email.getError().toString());
		// No dialog means the format check stopped the request before it was sent.
		assertNull(ShadowDialog.getLatestDialog());

		fill(reg, "demo@example.com", "13700137000", "王芳", "pass123", "pass123");
		// The second fill clears the earlier field error, so this time the request goes out.
		assertNull(email.getError());
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("所选员工用户已存在！", ShadowToast.getTextOfLatestToast());
		// A refused registration leaves the screen open for another try.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void leavingWhileRegisteringClosesItsDialog() {
		ActivityController<RegistrationActivity> run = Robolectric.buildActivity(RegistrationActivity.class).setup();
		// the server holds its answer until the screen is gone
		synchronized (server) {
			fill(run.get(), "new@example.com", "13700137000", "王芳", "pass123", "pass123");
			// The dialog is shown while the request is pending, because the server can't answer
			// while its monitor is held.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			run.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	private static void fill(RegistrationActivity reg, String email, String phone, String name,
			String password, String repeat) {
		((EditText) reg.findViewById(R.id.reg_account)).setText(email);
		((EditText) reg.findViewById(R.id.reg_num)).setText(phone);
		((EditText) reg.findViewById(R.id.reg_name)).setText(name);
		((EditText) reg.findViewById(R.id.reg_password)).setText(password);
		((EditText) reg.findViewById(R.id.reg_re_psw)).setText(repeat);
		// The click only sends what was typed; callers do their own waiting for the answer.
		reg.findViewById(R.id.reg_button).performClick();
	}

	private static String text(LoginActivity login, int id) {
		return ((EditText) login.findViewById(id)).getText().toString();
	}
}
