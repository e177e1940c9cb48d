/*
 * Starts from the live screen's statistics button, opens StatisticsAcitivity with the intent that
 * button started, and checks its two web views. The layout's webViewS loads the bundled page at
 * its stat route, with the vehicle's tid in the fragment. content_frame holds exactly one
 * CordovaWebView, which loads the bundled index page with no route. The path through the live
 * screen makes sure the tid comes from the logged-in vehicle.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;

public class StatisticsAcitivityTest extends AppTestCase {

	@Test
	public void loadsStatisticsPageOfVehicleWithCordovaView() {
		RealTimeActivity live = open(RealTimeActivity.class, login());
		live.findViewById(R.id.statistics).performClick();
		Intent next = shadowOf(live).getNextStartedActivity();
		assertEquals(StatisticsAcitivity.class.getName(), next.getComponent().getClassName());
		StatisticsAcitivity screen = open(StatisticsAcitivity.class, next);
		WebView page = (WebView) screen.findViewById(R.id.webViewS);
		assertEquals("file:///android_asset/www/index.html#/stat?tid=14500010001",
				shadowOf(page).getLastLoadedUrl());
		LinearLayout frame = (LinearLayout) screen.findViewById(R.id.content_frame);
		// A single child shows the Cordova view was added to the frame once.
		assertEquals(1, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof CordovaWebView);
		assertEquals("file:///android_asset/www/index.html",
				shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
	}
}
