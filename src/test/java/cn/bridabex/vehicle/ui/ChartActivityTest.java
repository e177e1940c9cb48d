/*
 * Opens the live screen, waits until the first vehicle's plate shows, taps the condition button
 * and opens the Intent it started as ChartActivity. Each gauge text is its value with a unit
 * appended, and an empty one stays empty.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;

import org.junit.Test;

public class ChartActivityTest extends AppTestCase {

	private static String text(ChartActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void conditionOpensGaugesOfLatestPosition() {
		RealTimeActivity live = open(RealTimeActivity.class, login());
		// The plate appears only once the latest position has loaded, so the Intent carries real
		// values.
		waitUntil(() -> "沪A12345".equals(((TextView) live.findViewById(R.id.num_text)).getText().toString()));
		live.findViewById(R.id.condition).performClick();
		Intent next = shadowOf(live).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), next.getComponent().getClassName());
		ChartActivity chart = open(ChartActivity.class, next);
		assertEquals("45210Km", text(chart, R.id.txt_miles));
		assertEquals("7.6L", text(chart, R.id.txt_aveoil));
		assertEquals("128℃", text(chart, R.id.txt_coolliquid));
		assertEquals("", text(chart, R.id.txt_countoil));
		assertEquals("13.8v", text(chart, R.id.txt_voltage));
		assertEquals("1850.0rpm", text(chart, R.id.txt_enginspeed));
	}
}
