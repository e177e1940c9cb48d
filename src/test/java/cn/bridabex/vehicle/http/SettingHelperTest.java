/*
 * Checks that SettingHelper keeps values across instances and never stores them as plain text, and
 * that LoginActivity saves and restores the account through it. Every read uses a new
 * SettingHelper, so values must come from the Settings database, which stored reads directly for
 * the encryption checks.
 */
package cn.bridabex.vehicle.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingHelperTest extends AppTestCase {

	@Test
	public void valueSurvivesEncrypted() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(new SettingHelper(app).set("测试", "城市", "上海市"));
		assertEquals("上海市", new SettingHelper(app).get("测试", "城市"));
		String stored = stored("测试", "城市");
		// The raw column must be non-empty and hold no part of the city name, which shows the
		// value was transformed before it was written.
		assertFalse(stored.isEmpty() || stored.contains("上海"));

		assertTrue(new SettingHelper(app).set("测试", "城市", "北京市"));
		assertEquals("北京市", new SettingHelper(app).get("测试", "城市"));

		// a typed value whose JSON is one character, and a cleared one
		new SettingHelper(app).set("测试", 7, Integer.class);
		assertEquals(Integer.valueOf(7), new SettingHelper(app).get("测试", Integer.class));
		// Setting null under a type clears the entry, so the typed get returns null rather than
		// the earlier 7.
		new SettingHelper(app).set("测试", null, Integer.class);
		assertNull(new SettingHelper(app).get("测试", Integer.class));
	}

	@Test
	public void savedAccountFillsLogin() {
		login();
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo@example.com", text(next, R.id.login_account));
		// After a login without remember checked, only the account is filled back in; the password
		// field stays empty.
		assertEquals("", text(next, R.id.login_password));

		((CheckBox) next.findViewById(R.id.login_remember)).setChecked(true);
		((EditText) next.findViewById(R.id.login_password)).setText("123456");
		next.findViewById(R.id.login_button).performClick();
		waitUntil(() -> shadowOf(next).peekNextStartedActivity() != null);
		// The remembered password is read back from AppConfig once the second login has started
		// the next screen.
		assertEquals("123456", AppConfig.getAccountInfo().Password);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo@example.com", text(again, R.id.login_account));
		assertEquals("123456", text(again, R.id.login_password));
		assertTrue(((CheckBox) again.findViewById(R.id.login_remember)).isChecked());
		String stored = stored("AppConfig", AppConfig.AccountInfo.class.getName());
		// The account row, stored under category AppConfig and the class name, must contain
		// neither the account nor the password in clear text.
		assertFalse(stored.contains("demo@example.com") || stored.contains("123456"));
	}

	/** The value as the settings database holds it. */
	private static String stored(String category, String name) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("Settings", 0, null);
		try (Cursor cur = db.rawQuery("SELECT Value FROM Settings WHERE Category = ? and Name = ?",
				new String[] { category, name })) {
			// A missing row fails the test here instead of returning null; the cursor closes
			// first, then the database closes in finally.
			assertTrue(cur.moveToFirst());
			return cur.getString(0);
		} finally {
			db.close();
		}
	}

	private static String text(LoginActivity login, int id) {
		return ((EditText) login.findViewById(id)).getText().toString();
	}
}
