/*
 * Tests LoginActivity against the stub server. AppTestCase's login() returns the Intent the screen
 * started, and tapLogin types an account and a password and taps the login button. The tests check
 * where a right account leads and what it stores, the server's error toast for a wrong password, a
 * password made of form-encoding characters, and the local check that refuses an empty field
 * before any request.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.RegistInfo;
import cn.bridabex.vehicle.http.AppConfig;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void rightAccountOpensFirstVehicle() {
		Intent next = login();
		assertEquals(RealTimeActivity.class.getName(), next.getComponent().getClassName());
		// The tid extra is the first vehicle's terminal, the same vehicle SharedVariables'
		// terminal holds.
		assertEquals("14500010001", next.getStringExtra("tid"));
		assertEquals("沪A12345", SharedVariables.getInstance().terminal.l);
		assertEquals("demo@example.com", AppConfig.getAccountInfo().Account);
		// The account is stored after login, but its Password stays null.
		assertNull(AppConfig.getAccountInfo().Password);
	}

	@Test
	public void wrongPasswordShowsServerError() {
		LoginActivity login = tapLogin("demo@example.com", "bad");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码不正确。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void passwordWithFormCharactersLogsIn() throws Exception {
		RegistInfo info = new RegistInfo();
		info.Email = "kai@example.com";
		info.Phone = "13800001111";
		// &, +, = and % each have a meaning in a form-encoded body, so a login with this password
		// shows it reaches the server unchanged.
		info.Password = "a&b+c=1%";
		// The account is registered through WebApi directly, so only the login itself goes through
		// the screen.
		assertTrue(WebApi.register(info).Result);
		tapLogin("kai@example.com", "a&b+c=1%");
		// result is filled only after a successful login.
		waitUntil(() -> SharedVariables.getInstance().result != null);
		assertEquals("kai@example.com", SharedVariables.getInstance().result.email);
	}

	@Test
	public void emptyFieldRefusedBeforeRequest() {
		LoginActivity login = tapLogin("demo@example.com", "");
		EditText password = (EditText) login.findViewById(R.id.login_password);
		assertEquals(login.getString(R.string.error_field_required), password.getError().toString());
		// login_status staying GONE shows no request was started.
		assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
	}
}
