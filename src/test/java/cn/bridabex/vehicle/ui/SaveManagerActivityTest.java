/*
 * Checks that each item on the settings menu screen starts the activity it leads to. login() is
 * called first for its effect on the app's stored session: the fence screen's intent carries the
 * logged-in vehicle's tid, although the menu screen itself is opened with an empty intent.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;

import org.junit.Test;

public class SaveManagerActivityTest extends AppTestCase {

	@Test
	public void itemsOpenTheirScreens() {
		login();
		SaveManagerActivity screen = open(SaveManagerActivity.class, new Intent());
		screen.findViewById(R.id.fence_item).performClick();
		Intent fence = shadowOf(screen).getNextStartedActivity();
		assertEquals(FenceActivity.class.getName(), fence.getComponent().getClassName());
		assertEquals("14500010001", fence.getStringExtra("tid"));
		screen.findViewById(R.id.mnc_item).performClick();
		assertEquals(MncActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.phone_item).performClick();
		assertEquals(SosPhoneActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
