/*
 * Tests the trip replay screen, MapRecordActivity, opened from VehicleRouteActivity's replay entry
 * for trip T1001 with the Intent that screen starts. The replay moves on a timer that runs in real
 * time, so tests wait on the wall clock through runFor. Each check reads the time and speed
 * labels, the seek bar and the car marker's latitude. The seeded trip has four logs at progress 0,
 * 25, 50 and 75, and the bar reaches 100 when the replay ends. The map_pause button toggles play
 * and pause, map_play_back slows the replay and map_play_fast speeds it up, each up to a limit.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.trip.TripModel;
import cn.bridabex.vehicle.http.WebApi;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MapRecordActivityTest extends AppTestCase {

	/**
	 * Logs in, opens trip T1001's route as TripActivity does and taps its replay entry; returns
	 * the replay screen once its logs are on the map.
	 */
	private static MapRecordActivity openReplay() {
		login();
		Intent intent = new Intent();
		intent.putExtra("id", "T1001");
		VehicleRouteActivity route = open(VehicleRouteActivity.class, intent);
		route.findViewById(R.id.record_play_l).performClick();
		MapRecordActivity replay = open(MapRecordActivity.class, shadowOf(route).getNextStartedActivity());
		// The replay is ready once the map holds three overlays; car() relies on the start marker
		// being at index 0.
		waitUntil(() -> map(replay).getOverlays().size() == 3);
		return replay;
	}

	private static BaiduMap map(MapRecordActivity replay) {
		return ((MapView) replay.findViewById(R.id.route_bmapView)).getMap();
	}

	/** The car marker: the one marker after the start marker. */
	private static LatLng car(MapRecordActivity replay) {
		List<Overlay> overlays = map(replay).getOverlays();
		// The loop starts at 1 to skip the start marker; if no marker follows it returns null, and
		// assertShows then throws.
		for (int i = 1; i < overlays.size(); i++) {
			if (overlays.get(i) instanceof Marker) {
				return ((Marker) overlays.get(i)).getPosition();
			}
		}
		return null;
	}

	private static String text(MapRecordActivity replay, int id) {
		return ((TextView) replay.findViewById(id)).getText().toString();
	}

	private static SeekBar seek(MapRecordActivity replay) {
		return (SeekBar) replay.findViewById(R.id.seek);
	}

	/** Runs the main looper for a while of real time, as the replay's timer ticks in real time. */
	private static void runFor(long millis) {
		// The deadline uses System.currentTimeMillis, not the looper's clock, because the replay
		// timer ticks in real time.
		long until = System.currentTimeMillis() + millis;
		waitUntil(() -> System.currentTimeMillis() > until);
	}

	private static void assertShows(MapRecordActivity replay, String time, String speed, int progress, double lat) {
		assertEquals(time, text(replay, R.id.tm));
		assertEquals(speed, text(replay, R.id.v));
		assertEquals(progress, seek(replay).getProgress());
		// Latitudes are doubles, so they are compared within 1e-9.
		assertEquals(lat, car(replay).latitude, 1e-9);
	}

	@Test
	public void playPauseAndSeekMoveTheCar() {
		MapRecordActivity replay = openReplay();
		assertEquals(31.195, car(replay).latitude, 1e-9);

		// On a loaded replay, the first tap on map_pause starts the playback.
		replay.findViewById(R.id.map_pause).performClick();
		waitUntil(() -> text(replay, R.id.tm).equals("08:10"));
		assertShows(replay, "08:10", "0.0", 0, 31.2397);
		assertEquals("2026-03-01", text(replay, R.id.date));
		waitUntil(() -> text(replay, R.id.tm).equals("08:16"));
		assertShows(replay, "08:16", "42.5", 25, 31.2278);

		replay.findViewById(R.id.map_pause).performClick();
		// The 50 ms let the pause take effect; after that, 1500 ms with the same time label show
		// the timer has stopped.
		runFor(50);
		String paused = text(replay, R.id.tm);
		runFor(1500);
		assertEquals(paused, text(replay, R.id.tm));

		SeekBar seek = seek(replay);
		seek.setProgress(75);
		// setProgress alone does not move the car; the jump happens in onStopTrackingTouch, which
		// is called here as a finger release would call it.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitUntil(() -> text(replay, R.id.tm).equals("08:30"));
		assertShows(replay, "08:30", "0.0", 75, 31.195);
		// The replay carries on from the seek and ends, which sets the bar to 100.
		waitUntil(() -> "终于跑完了!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, seek.getProgress());
	}

	@Test
	public void slowerAndFasterStopAtTheirLimits() {
		MapRecordActivity replay = openReplay();
		replay.findViewById(R.id.map_pause).performClick();
		waitUntil(() -> text(replay, R.id.tm).equals("08:10"));
		// Each slower step lengthens the tick; the waits show the car still reaches the next log
		// between presses.
		replay.findViewById(R.id.map_play_back).performClick();
		waitUntil(() -> text(replay, R.id.tm).equals("08:16"));
		replay.findViewById(R.id.map_play_back).performClick();
		waitUntil(() -> text(replay, R.id.tm).equals("08:23"));
		int toasts = ShadowToast.shownToastCount();
		// The third slower press is past the limit: it shows exactly one toast and leaves the
		// speed unchanged.
		replay.findViewById(R.id.map_play_back).performClick();
		assertEquals("已为最小回放速度", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// a tick every 4 s now: the car stays on the third log
		runFor(1500);
		// In 1500 ms no 4 s tick comes, so the car is still on the third log at progress 50.
		assertShows(replay, "08:23", "38.0", 50, 31.2129);
		replay.findViewById(R.id.map_pause).performClick();

		MapRecordActivity fast = openReplay();
		fast.findViewById(R.id.map_pause).performClick();
		toasts = ShadowToast.shownToastCount();
		// Three faster presses are allowed without a toast; only the fourth hits the limit.
		for (int i = 0; i < 3; i++) {
			fast.findViewById(R.id.map_play_fast).performClick();
		}
		assertEquals(toasts, ShadowToast.shownToastCount());
		fast.findViewById(R.id.map_play_fast).performClick();
		assertEquals("已为最大回放速度", ShadowToast.getTextOfLatestToast());
		// The replay is left paused before the test ends.
		fast.findViewById(R.id.map_pause).performClick();
		runFor(50);
	}

	@Test
	public void fastReplayEndsOnTheLastLogWhileTheScreenIsBusy() throws Exception {
		MapRecordActivity replay = openReplay();
		replay.findViewById(R.id.map_pause).performClick();
		for (int i = 0; i < 3; i++) {
			replay.findViewById(R.id.map_play_fast).performClick();
		}
		// the main thread is busy for a second while ticks come every 125 ms
		Thread.sleep(1000);
		waitUntil(() -> "终于跑完了!".equals(ShadowToast.getTextOfLatestToast()));
		runFor(300);
		// Even with ticks piled up while the thread slept, the replay ends on the last log with
		// the bar at 100.
		assertShows(replay, "08:30", "0.0", 100, 31.195);
	}

	@Test
	public void leavingWhileLoadingClosesTheDialogAndDropsTheLateTrip() throws Exception {
		login();
		// leaveWhileLoading opens the screen, leaves it while the trip is loading and returns the
		// destroyed activity.
		MapRecordActivity gone = leaveWhileLoading(MapRecordActivity.class, new Intent().putExtra("id", "T1001"));
		// the same query, sent after: its answer comes once the screen's has
		TripModel.TripResult trip = fetch(l -> WebApi.queryLoc(l, "T1001"));
		// The late answer carries all four logs, so the empty map below is not caused by an empty
		// trip.
		assertEquals(4, trip.Result.logs.size());
		// The trip that arrived after leaving drew nothing on the destroyed screen's map.
		assertTrue(map(gone).getOverlays().isEmpty());
	}
}
