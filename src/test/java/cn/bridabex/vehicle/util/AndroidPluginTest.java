/*
 * Drives AndroidPlugin's route, cookie and exit actions through the statistics screen's
 * CordovaWebView, as its page would. page() reaches that screen as a user does and keeps both
 * activities in fields. route() calls route and pops the activity it started for a result, which
 * the tests hand back with receiveResult. Each answer is read from its CallbackContext.
 */
package cn.bridabex.vehicle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.ui.RealTimeActivity;
import cn.bridabex.vehicle.ui.StatisticsAcitivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AndroidPluginTest extends AppTestCase {

	/**
	 * Set by page(); the exit test checks that this first screen finishes too.
	 */
	private RealTimeActivity live;

	private StatisticsAcitivity statistics;

	/**
	 * Logs in, opens the statistics screen from the live screen as the app does and returns the
	 * web view of its CordovaFragment, on which CordovaFragment registered AndroidPlugin.
	 */
	private CordovaWebView page() {
		live = open(RealTimeActivity.class, login());
		live.findViewById(R.id.statistics).performClick();
		statistics = open(StatisticsAcitivity.class, shadowOf(live).getNextStartedActivity());
		// Takes the web view as content_frame's first child; a view placed before it breaks the
		// cast.
		return (CordovaWebView) ((LinearLayout) statistics.findViewById(R.id.content_frame)).getChildAt(0);
	}

	/** The page's cordova.exec("AndroidPlugin", "route", [tid]), as the host runs it. */
	private ShadowActivity.IntentForResult route(CordovaWebView page, List<CallbackContext> answers) throws Exception {
		// Appends each call's CallbackContext, so answers.get(0) is the first route call's answer,
		// get(1) the second, and so on.
		answers.add(page.exec("AndroidPlugin", "route", new JSONArray().put("14500010001")));
		// Pops the intent, so each call sees only what it started; null if nothing was started.
		return shadowOf(statistics).getNextStartedActivityForResult();
	}

	@Test
	public void routeOpensLiveScreenAndItsResultReachesPage() throws Exception {
		CordovaWebView page = page();
		List<CallbackContext> answers = new ArrayList<CallbackContext>();
		ShadowActivity.IntentForResult started = route(page, answers);
		assertEquals(RealTimeActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("14500010001", started.intent.getStringExtra("tid"));
		assertEquals(100, started.requestCode);
		// the live screen opened by the page goes back through its home button
		RealTimeActivity back = open(RealTimeActivity.class, started.intent);
		waitUntil(() -> "沪A12345".equals(((TextView) back.findViewById(R.id.num_text)).getText().toString()));
		shadowOf(back).clickMenuItem(android.R.id.home);
		// Hands the live screen's result code and intent back to statistics, after which the first
		// route call's answer is set.
		shadowOf(statistics).receiveResult(started.intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		assertEquals("[\"back\",\"\"]", answers.get(0).getResult().toString());
		// result codes 1 and 2 (nothing in ui/ sets them yet) carry the tid on to the page
		for (int code = 1; code <= 2; code++) {
			// Answers land at indices 1 and 2, matched to codes 1 and 2 by loop order.
			started = route(page, answers);
			shadowOf(statistics).receiveResult(started.intent, code, new Intent().putExtra("tid", "14500010001"));
		}
		assertEquals("[\"statistics\",\"14500010001\"]", answers.get(1).getResult().toString());
		assertEquals("[\"diagnosis\",\"14500010001\"]", answers.get(2).getResult().toString());
	}

	@Test
	public void cookieAnswersTokenAndExitClosesScreens() throws Exception {
		CordovaWebView page = page();
		CallbackContext cookie = page.exec("AndroidPlugin", "cookie", new JSONArray());
		assertTrue(cookie.isSuccess());
		String stored = SharedVariables.preferences.getString("cookie", "");
		// Rules out both sides being the empty default, which would let the next check pass with
		// nothing stored.
		assertFalse(stored.isEmpty());
		assertEquals(stored, cookie.getResult());
		page.exec("AndroidPlugin", "exit", new JSONArray());
		// exit finishes the live screen as well as the statistics screen that hosts the page.
		assertTrue(live.isFinishing());
		assertTrue(statistics.isFinishing());
	}
}
