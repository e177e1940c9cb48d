/*
 * Drives the fence editor end to end under Robolectric: the FenceActivity list starts
 * PostEnclosureActivity for a result, draw taps a shape button and feeds map clicks to the map's
 * click listener, and save presses the save menu item and hands the editor's result back to the
 * list. Each fence is then read back from the server through WebApi to check what was stored. The
 * steps must run in this order: add, then draw, then save, all with the same IntentForResult, so
 * that receiveResult matches the request the list made. Fence rows count from zero, and four
 * fences exist before any is added.
 */
package cn.bridabex.vehicle.ui;

import static cn.bridabex.vehicle.ui.FenceActivityTest.list;
import static cn.bridabex.vehicle.ui.FenceActivityTest.openFences;
import static cn.bridabex.vehicle.ui.FenceActivityTest.row;
import static cn.bridabex.vehicle.ui.FenceActivityTest.rows;
import static cn.bridabex.vehicle.ui.FenceActivityTest.tapSheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.fence.EnclosureBaseItem;
import cn.bridabex.vehicle.bean.fence.EnclosurePoint;
import cn.bridabex.vehicle.http.WebApi;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PostEnclosureActivityTest extends AppTestCase {

	/** Opens the editor as the fence list just asked, taps the shape and the map points. */
	private static PostEnclosureActivity draw(IntentForResult asked, int shape, double... points) {
		PostEnclosureActivity post = open(PostEnclosureActivity.class, asked.intent);
		post.findViewById(shape).performClick();
		// Points come as latitude, longitude pairs, and each pair becomes one LatLng delivered as
		// a map tap, so the caller must pass an even count or the last read runs past the array.
		for (int i = 0; i < points.length; i += 2) {
			((MapView) post.findViewById(R.id.bmapView)).getMap().getOnMapClickListener()
					.onMapClick(new LatLng(points[i], points[i + 1]));
		}
		return post;
	}

	/** Saves, hands the result back to the list and waits for it to show n fences. */
	private static void save(FenceActivity fences, IntentForResult asked, PostEnclosureActivity post, int n) {
		// Finishing is the sign that the editor has its server answer and has set its result.
		shadowOf(post).clickMenuItem(R.id.action_save);
		waitUntil(post::isFinishing);
		// The list gets the editor's result code and intent as the system would return them, and
		// then reloads.
		shadowOf(fences).receiveResult(asked.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		// The row count reaching n is how the test knows the reload is shown, since n is one more
		// than the fences before.
		waitUntil(() -> rows(fences) == n);
	}

	private static IntentForResult add(FenceActivity fences) {
		shadowOf(fences).clickMenuItem(R.id.action_add_fence);
		return shadowOf(fences).getNextStartedActivityForResult();
	}

	private static int id(FenceActivity fences, int i) {
		// Position 0 of the adapter is skipped, so i counts fences from zero in the same way row
		// does.
		return ((EnclosureBaseItem) list(fences).getAdapter().getItem(i + 1)).Id;
	}

	@Test
	public void circleRectangleAndPolygonSaved() throws Exception {
		FenceActivity fences = openFences();

		IntentForResult asked = add(fences);
		// For a circle the first tap is the centre and the second lies on the edge: 0.01 degrees
		// of longitude at latitude 31.23 is about 1113 m × cos 31.23° ≈ 951 m, which is the radius
		// checked below within 5 m.
		PostEnclosureActivity post = draw(asked, R.id.circle_btn, 31.23, 121.47, 31.23, 121.48);
		((EditText) post.findViewById(R.id.enclosure_name)).setText("仓库");
		post.findViewById(R.id.in).performClick();
		save(fences, asked, post, 5);
		assertEquals("圆形: 仓库", row(fences, 4, R.id.fence_type));
		EnclosureBaseItem.CircleResult circle = fetch(l -> WebApi.circleFence(l, id(fences, 4)));
		assertEquals(31.23, circle.Result.obj.p.lat, 1e-9);
		assertEquals(121.47, circle.Result.obj.p.lng, 1e-9);
		// The radius is only compared within 5 m because it comes from the two taps' distance
		// rather than from a typed number.
		assertEquals(951, circle.Result.obj.r, 5);
		assertEquals(8, circle.Result.Attributes);

		asked = add(fences);
		// The two taps are opposite corners; the stored corners keep the west longitude 121.40 and
		// the south latitude 31.24 of those taps.
		post = draw(asked, R.id.rec_btn, 31.25, 121.40, 31.24, 121.42);
		((EditText) post.findViewById(R.id.enclosure_name)).setText("车场");
		save(fences, asked, post, 6);
		assertEquals("矩形: 车场", row(fences, 5, R.id.fence_type));
		EnclosureBaseItem.RectangleResult box = fetch(l -> WebApi.rectangleFence(l, id(fences, 5)));
		assertEquals(121.40, box.Result.obj.lt.lng, 1e-9);
		assertEquals(31.24, box.Result.obj.rb.lat, 1e-9);

		asked = add(fences);
		// A polygon stores one point per tap in tap order, so index 1 holds the second tap's
		// longitude and index 3 the fourth tap's latitude.
		post = draw(asked, R.id.poly_btn, 31.20, 121.50, 31.21, 121.52, 31.19, 121.53, 31.18, 121.51);
		((EditText) post.findViewById(R.id.enclosure_name)).setText("园区");
		save(fences, asked, post, 7);
		assertEquals("多边形: 园区", row(fences, 6, R.id.fence_type));
		EnclosureBaseItem.PoltResult poly = fetch(l -> WebApi.polyFence(l, id(fences, 6)));
		List<EnclosurePoint> points = poly.Result.obj;
		assertEquals(4, points.size());
		assertEquals(121.52, points.get(1).lng, 1e-9);
		assertEquals(31.18, points.get(3).lat, 1e-9);
	}

	@Test
	public void existingCircleEdited() throws Exception {
		FenceActivity fences = openFences();
		// The sheet action on the first fence starts the editor for a result, with the fence to
		// change.
		tapSheet(fences, 0, "编辑");
		IntentForResult asked = shadowOf(fences).getNextStartedActivityForResult();
		PostEnclosureActivity post = open(PostEnclosureActivity.class, asked.intent);
		EditText name = (EditText) post.findViewById(R.id.enclosure_name);
		// The editor fills its fields from a server answer that comes after it opens, so the test
		// waits for the stored name before checking the other fields.
		waitUntil(() -> name.getText().toString().equals("公司"));
		assertEquals("08:00", ((TextView) post.findViewById(R.id.from_date)).getText().toString());
		assertEquals("18:00", ((TextView) post.findViewById(R.id.to_date)).getText().toString());
		assertTrue(((CheckBox) post.findViewById(R.id.in)).isChecked());
		assertTrue(((CheckBox) post.findViewById(R.id.out)).isChecked());

		name.setText("公司总部");
		save(fences, asked, post, 4);
		// the count stays 4, so wait for the reloaded row itself
		waitUntil(() -> "圆形: 公司总部".equals(row(fences, 0, R.id.fence_type)));
		EnclosureBaseItem.CircleResult circle = fetch(l -> WebApi.circleFence(l, 1));
		// The radius, centre and Attributes are unchanged by the edit, which shows that only the
		// name was sent as new.
		assertEquals(800, circle.Result.obj.r);
		assertEquals(121.4737, circle.Result.obj.p.lng, 1e-9);
		assertEquals(40, circle.Result.Attributes);
	}

	@Test
	public void draggedCircleEdgeSavesNewRadius() throws Exception {
		FenceActivity fences = openFences();
		IntentForResult asked = add(fences);
		PostEnclosureActivity post = draw(asked, R.id.circle_btn, 31.30, 121.50, 31.30, 121.51);
		// the edge marker (id 1) dragged out to 31.30,121.52, as the map would report it
		BaiduMap map = ((MapView) post.findViewById(R.id.bmapView)).getMap();
		// A real drag can't be made under Robolectric, so a marker is added at the dropped
		// position and tagged with the id extra the listener reads to tell which marker moved.
		Marker edge = (Marker) map.addOverlay(new MarkerOptions().position(new LatLng(31.30, 121.52)));
		Bundle extra = new Bundle();
		extra.putInt("id", 1);
		edge.setExtraInfo(extra);
		map.getOnMarkerDragListener().onMarkerDrag(edge);
		((EditText) post.findViewById(R.id.enclosure_name)).setText("码头");
		save(fences, asked, post, 5);
		EnclosureBaseItem.CircleResult circle = fetch(l -> WebApi.circleFence(l, id(fences, 4)));
		// The edge is now 0.02 degrees of longitude from the centre at latitude 31.30: 2226 m ×
		// cos 31.30° ≈ 1902 m, so the radius comes from the dragged edge and not from the second
		// tap.
		assertEquals(1900, circle.Result.obj.r, 5);
	}
}
