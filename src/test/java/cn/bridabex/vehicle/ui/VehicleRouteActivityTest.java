/*
 * Opens one trip's route by its id and waits until the time label leaves its placeholder. Then it
 * checks the map: a start marker, a polyline through the trip's logged points and an end marker,
 * in the order they were added, with the camera on the start. points reads the line's points by
 * reflection from Overlay's options field and PolylineOptions' points field, so it depends on
 * those private field names in the map library. The two other tests check that a server error and
 * a late answer both leave the map empty.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.trip.TripModel;
import cn.bridabex.vehicle.http.WebApi;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VehicleRouteActivityTest extends AppTestCase {

	/**
	 * Logs in and opens one trip's route as TripActivity does for a tapped row.
	 */
	private static VehicleRouteActivity openRoute(String id) {
		login();
		Intent intent = new Intent();
		intent.putExtra("id", id);
		return open(VehicleRouteActivity.class, intent);
	}

	private static String text(VehicleRouteActivity route, int id) {
		return ((TextView) route.findViewById(id)).getText().toString();
	}

	/** The points the map's line was drawn through. */
	@SuppressWarnings("unchecked")
	private static List<LatLng> points(Overlay line) throws Exception {
		Field options = Overlay.class.getDeclaredField("options");
		options.setAccessible(true);
		Field points = PolylineOptions.class.getDeclaredField("points");
		points.setAccessible(true);
		return (List<LatLng>) points.get(options.get(line));
	}

	private static void assertAt(double lat, double lng, LatLng p) {
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lng, p.longitude, 1e-9);
	}

	@Test
	public void tripLogsDrawnAsLineFromStartToEnd() throws Exception {
		VehicleRouteActivity route = openRoute("T1001");
		waitUntil(() -> !text(route, R.id.time_text).equals("开始--"));
		BaiduMap map = ((MapView) route.findViewById(R.id.route_bmapView)).getMap();
		List<Overlay> overlays = map.getOverlays();
		// Three overlays, in the order they were added: the start marker, the line and the end
		// marker.
		assertEquals(3, overlays.size());
		assertAt(31.2397, 121.4998, ((Marker) overlays.get(0)).getPosition());
		List<LatLng> line = points((Polyline) overlays.get(1));
		assertEquals(4, line.size());
		// The line starts and ends on the two markers' positions, so the markers mark its ends.
		assertAt(31.2397, 121.4998, line.get(0));
		assertAt(31.2129, 121.4576, line.get(2));
		assertAt(31.195, 121.4365, line.get(3));
		assertAt(31.195, 121.4365, ((Marker) overlays.get(2)).getPosition());
		// The camera centres on the start of the trip.
		assertAt(31.2397, 121.4998, map.getMapStatus().target);

		assertEquals("08:10", text(route, R.id.time));
		assertEquals("开始03-01", text(route, R.id.time_text));
		assertEquals("20", text(route, R.id.time_cost));
		assertEquals("10.15", text(route, R.id.rode_long));
		assertEquals(".83", text(route, R.id.oil));
		assertEquals("30.45", text(route, R.id.speed_avg));
	}

	@Test
	public void unknownTripShowsServerError() {
		// An id the server doesn't know is answered with its message as a toast, and nothing is
		// drawn.
		VehicleRouteActivity route = openRoute("T9999");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("行程不存在！", ShadowToast.getTextOfLatestToast());
		assertTrue(((MapView) route.findViewById(R.id.route_bmapView)).getMap().getOverlays().isEmpty());
		assertEquals("开始--", text(route, R.id.time_text));
	}

	@Test
	public void leavingWhileLoadingClosesTheDialogAndDropsTheLateTrip() throws Exception {
		login();
		VehicleRouteActivity gone = leaveWhileLoading(VehicleRouteActivity.class, new Intent().putExtra("id", "T1001"));
		// the same query, sent after: its answer comes once the screen's has
		TripModel.TripResult trip = fetch(l -> WebApi.queryLoc(l, "T1001"));
		// Four logs show that the server did send the whole trip, which the screen then left
		// undrawn.
		assertEquals(4, trip.Result.logs.size());
		assertTrue(((MapView) gone.findViewById(R.id.route_bmapView)).getMap().getOverlays().isEmpty());
		assertEquals("开始--", text(gone, R.id.time_text));
	}
}
