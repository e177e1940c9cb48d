/*
 * Builds ListMsgAdapter over the first page of the logged-in vehicle's messages, fetched through
 * WebApi, and checks the text each row shows. Each row is reduced to its plate, type label and
 * content joined into one string, so a single assertion covers all three views.
 */
package cn.bridabex.vehicle.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.MsgItem;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ListMsgAdapterTest extends AppTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Nothing in ui/ uses the adapter yet: its rows for the vehicle's messages, newest first. */
	@Test
	public void rowsLabelAlarmAndSystemMessages() throws Exception {
		login();
		// terminal is set by login(), so this call must come after it; page 1 with size 20 holds
		// all five messages.
		MsgItem.MsgResultListItem page = fetch(l -> WebApi.getCarMsg(l, SharedVariables.getInstance().terminal.tid, 1, 20));
		List<MsgItem> messages = page.Result.Data;
		ListMsgAdapter adapter = new ListMsgAdapter(RuntimeEnvironment.getApplication(), messages, R.layout.msg_list_item);
		assertEquals(5, adapter.getCount());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			rows.add(text(row, R.id.licence_num) + text(row, R.id.alarm_type) + "|" + text(row, R.id.msg_content));
		}
		assertEquals("[报警]超速报警|车辆时速86公里，超过限速", rows.get(0));
		assertEquals("[报警]出围栏报警(公司)|车辆驶出围栏", rows.get(1));
		assertEquals("[系统]系统维护通知|服务器将于3月12日凌晨维护", rows.get(2));
	}
}
