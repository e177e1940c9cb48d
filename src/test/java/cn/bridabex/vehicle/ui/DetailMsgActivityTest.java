/*
 * Checks DetailMsgActivity for three messages, fetched as the app fetches them and passed in under
 * the extra it reads. An alarm shows its plate, type, title, content and address and puts one
 * marker on the map at its position; a system notice gets no marker.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.MsgItem;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DetailMsgActivityTest extends AppTestCase {

	/** The vehicle's messages by id, fetched as the app fetches them. */
	private static Map<String, MsgItem> messages() throws Exception {
		Map<String, MsgItem> byId = new HashMap<String, MsgItem>();
		// The vehicle comes from SharedVariables, which login() sets, so messages() must run after
		// it.
		MsgItem.MsgResultListItem page = fetch(l -> WebApi.getCarMsg(l, SharedVariables.getInstance().terminal.tid, 1, 20));
		for (MsgItem m : page.Result.Data) {
			// Messages are keyed by id so each test can pick one regardless of its place in the
			// page.
			byId.put(m.id, m);
		}
		return byId;
	}

	/** Nothing in ui/ starts it yet: it takes the message under "item". */
	private static DetailMsgActivity detail(MsgItem item) {
		return open(DetailMsgActivity.class, new Intent().putExtra("item", item));
	}

	private static String text(DetailMsgActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsMessageWithTypeFenceAndPlace() throws Exception {
		login();
		Map<String, MsgItem> messages = messages();
		DetailMsgActivity overspeed = detail(messages.get("S1001"));
		assertEquals("沪A12345", text(overspeed, R.id.msg_num));
		assertEquals("报警", text(overspeed, R.id.msg_type));
		assertEquals("超速报警", text(overspeed, R.id.msg_title));
		assertEquals("车辆时速86公里，超过限速", text(overspeed, R.id.msg_content));
		assertEquals("上海市静安区南京西路", text(overspeed, R.id.msg_address));
		Marker place = (Marker) ((MapView) overspeed.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
		// The 1e-9 tolerance means the marker sits exactly on the message's coordinates.
		assertEquals(31.2304, place.getPosition().latitude, 1e-9);
		assertEquals(121.4737, place.getPosition().longitude, 1e-9);
		assertEquals("出围栏报警(公司)", text(detail(messages.get("S1002")), R.id.msg_title));
		DetailMsgActivity notice = detail(messages.get("S1003"));
		assertEquals("系统", text(notice, R.id.msg_type));
		// An empty overlay list shows that a system message puts nothing on the map.
		assertTrue(((MapView) notice.findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());
	}
}
