/*
 * For each of the two phone rows, reads the number the row shows, requires at least three digits,
 * taps the row and checks that the started intent is ACTION_DIAL with a tel: URI made of exactly
 * that text. So the number dialled is always the one the user sees. It logs in first because the
 * screen opens with an empty intent.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;

import org.junit.Test;

public class SosPhoneActivityTest extends AppTestCase {

	@Test
	public void itemDialsShownNumber() {
		login();
		SosPhoneActivity screen = open(SosPhoneActivity.class, new Intent());
		int[][] items = { { R.id.phone_item1, R.id.phone_text1 }, { R.id.phone_item2, R.id.phone_text2 } };
		for (int[] item : items) {
			String shown = ((TextView) screen.findViewById(item[1])).getText().toString();
			// The digit check makes sure the row was filled, so the tel: comparison below isn't
			// passed by an empty number.
			assertTrue(shown.matches("\\d{3,}"));
			screen.findViewById(item[0]).performClick();
			Intent dial = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:" + shown, dial.getDataString());
		}
	}
}
