/*
 * Checks the live vehicle screen: after login, RealTimeActivity polls the vehicle's position and
 * its AlarmThread loads the alarm-name maps into SharedVariables; then it shows the plate, SIM,
 * car marker, OBD readings and the badge rows. Two tests take the server's monitor with
 * synchronized (server), so the server's answers stay pending while the screen is left or a box is
 * ticked. That checks what the screen does with answers that come late. Badges only appear once
 * both the names and a position have come, so each test waits on them before it asserts.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RealTimeActivityTest extends AppTestCase {

	/** The badge texts in a badge row, without the spacers. */
	private static List<String> badges(RealTimeActivity screen, int row) {
		List<String> texts = new ArrayList<String>();
		ViewGroup group = (ViewGroup) screen.findViewById(row);
		for (int i = 0; i < group.getChildCount(); i++) {
			// Every child of a badge row is read as a TextView; the spacers are only told apart by
			// their empty text.
			String text = ((TextView) group.getChildAt(i)).getText().toString();
			if (!text.isEmpty()) {
				texts.add(text);
			}
		}
		return texts;
	}

	private static String text(RealTimeActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsVehicleObdAndTerminalTypeBadges() {
		RealTimeActivity screen = open(RealTimeActivity.class, login());
		// the badges come once AlarmThread has loaded the maps and a position has come after it
		waitUntil(() -> !badges(screen, R.id.obd_type).isEmpty());
		assertEquals("沪A12345", text(screen, R.id.num_text));
		assertEquals("14500010001", text(screen, R.id.num_sim));
		// The last Marker among the overlays is taken as the car, and the test needs at least one
		// there, or getPosition is called on null.
		Marker car = null;
		for (Overlay o : ((MapView) screen.findViewById(R.id.bmapView)).getMap().getOverlays()) {
			if (o instanceof Marker) {
				car = (Marker) o;
			}
		}
		assertEquals(31.2304, car.getPosition().latitude, 1e-9);
		assertEquals(121.4737, car.getPosition().longitude, 1e-9);
		assertEquals("13.8", text(screen, R.id.monvoltage));
		assertEquals("7.6", text(screen, R.id.oil));
		assertEquals("1850.0", text(screen, R.id.engine_speed));
		// s = 3: ACC on (1) and located (2); no alarm bit set
		List<String> types = badges(screen, R.id.obd_type);
		assertEquals(2, types.size());
		assertTrue(types.contains("ACC开") && types.contains("已定位"));
		assertTrue(badges(screen, R.id.obd_alarm).isEmpty());
		// The icon is identified by the drawable resource it was made from, since the background's
		// pixels can't be compared under Robolectric.
		assertEquals(R.drawable.main_car_icon,
				shadowOf(screen.findViewById(R.id.imageview01).getBackground()).getCreatedFromResId());
		// The same names the badges use are stored in the shared singleton, keyed by their numeric
		// code.
		assertEquals("水温过高", SharedVariables.getInstance().obdEnumMap.get(1L));
	}

	@Test
	public void alarmBitsShowAlarmBadgeAndIcon() {
		// A second account whose vehicle reports an alarm; its login must first start the next
		// screen, whose intent then opens RealTimeActivity.
		LoginActivity login = tapLogin("lina@example.com", "654321");
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		RealTimeActivity screen = open(RealTimeActivity.class, shadowOf(login).getNextStartedActivity());
		waitUntil(() -> !badges(screen, R.id.obd_alarm).isEmpty());
		// alarm = 2 (overspeed) on a stopped car
		assertEquals("沪C24680", text(screen, R.id.num_text));
		assertEquals(List.of("超速报警"), badges(screen, R.id.obd_alarm));
		assertEquals(R.drawable.activity_car_static,
				shadowOf(screen.findViewById(R.id.imageview01).getBackground()).getCreatedFromResId());
	}

	@Test
	public void leavingWhileLoadingClosesTheDialogAndDropsTheLateAnswers() throws Exception {
		Intent intent = login();
		ActivityController<RealTimeActivity> screen;
		Dialog loading;
		synchronized (server) { // the server holds its answers until the screen is gone
			screen = Robolectric.buildActivity(RealTimeActivity.class, intent).setup();
			loading = ShadowDialog.getLatestDialog();
			// the first poll comes 5 ms after the start and sends its request
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			screen.pause().stop().destroy();
		}
		// Leaving the screen must close its loading dialog, even though no answer has come yet.
		assertFalse(loading.isShowing());
		// the alarm names come back, then the same position request sent after the screen's
		waitUntil(() -> !SharedVariables.getInstance().obdEnumMap.isEmpty());
		// The server answers in the order it was asked, so when this request returns, the screen's
		// own position answer has already arrived; the map that is still empty shows it was
		// dropped.
		LocationLogLiteItem.LocationItemList car = fetch(l -> WebApi.getLocation(l, intent.getStringExtra("tid")));
		assertEquals("沪A12345", car.Result.l);
		assertTrue(((MapView) screen.get().findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());
	}

	@Test
	public void followingThePhoneBeforeTheAlarmNamesCome() throws Exception {
		Intent intent = login();
		RealTimeActivity screen;
		synchronized (server) { // the alarm names are still on their way
			screen = open(RealTimeActivity.class, intent);
			// The loading dialog is cancelled so the tap reaches the follow-phone box.
			ShadowDialog.getLatestDialog().cancel();
			screen.findViewById(R.id.car_person_location).performClick();
		}
		waitUntil(() -> !SharedVariables.getInstance().obdEnumMap.isEmpty());
		// a round trip after the names, for their message to come to the screen
		RealTimeActivityTest.<LocationLogLiteItem.LocationItemList>fetch(l -> WebApi.getLocation(l, intent.getStringExtra("tid")));
		// The box stays ticked after the alarm names arrive, so loading them doesn't reset what
		// the user chose.
		assertTrue(((CheckBox) screen.findViewById(R.id.car_person_location)).isChecked());
	}
}
