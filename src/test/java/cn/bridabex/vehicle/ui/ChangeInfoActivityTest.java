/*
 * Tests ChangeInfoActivity's form against the stub server. openWithOwnInfo logs in, fetches the
 * user's info through WebApi.getInfo and passes it in, so the fields start filled. save types into
 * the three fields and taps save, and info() fetches again to see what the server kept.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.UserInfo;
import cn.bridabex.vehicle.http.WebApi;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * No screen starts it: it is given what its code reads, the user's info under "info" as the
 * app's own getInfo fetches it.
 */
public class ChangeInfoActivityTest extends AppTestCase {

	@Test
	public void savedInfoComesBack() throws Exception {
		ChangeInfoActivity screen = openWithOwnInfo();
		assertEquals("张伟", text(screen, R.id.name));
		assertEquals("demo@example.com", text(screen, R.id.email));
		assertEquals("13800138000", text(screen, R.id.phone));

		save(screen, "张小伟", "demo@example.com", "13611112222");
		waitUntil(screen::isFinishing);
		// The screen finishes with result code 22 only after the server's answer comes back.
		assertEquals(22, shadowOf(screen).getResultCode());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		UserInfo saved = info();
		// Fetching again proves the server stored the change, not just the screen.
		assertEquals("张小伟", saved.name);
		assertEquals("13611112222", saved.phone);
	}

	@Test
	public void badPhoneOrTakenEmailRefused() throws Exception {
		ChangeInfoActivity screen = openWithOwnInfo();
		save(screen, "张伟", "demo@example.com", "1381234");
		// A seven-digit phone fails the format check on the field itself, with no request and no
		// toast, so the next toast wait sees the server's answer.
		assertEquals(screen.getString(R.string.format_error_field),
				((EditText) screen.findViewById(R.id.phone)).getError().toString());

		save(screen, "张伟", "lina@example.com", "13800138000");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该邮箱已被使用！", ShadowToast.getTextOfLatestToast());
		// A refused email keeps the screen open and leaves the server's email unchanged.
		assertFalse(screen.isFinishing());
		assertEquals("demo@example.com", info().email);
	}

	private ChangeInfoActivity openWithOwnInfo() throws Exception {
		login();
		Intent intent = new Intent();
		intent.putExtra("info", info());
		return open(ChangeInfoActivity.class, intent);
	}

	private static UserInfo info() throws Exception {
		return fetch(WebApi::getInfo).Result;
	}

	private static void save(ChangeInfoActivity screen, String name, String email, String phone) {
		((EditText) screen.findViewById(R.id.name)).setText(name);
		((EditText) screen.findViewById(R.id.email)).setText(email);
		((EditText) screen.findViewById(R.id.phone)).setText(phone);
		screen.findViewById(R.id.btn_save).performClick();
	}

	private static String text(ChangeInfoActivity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}
}
