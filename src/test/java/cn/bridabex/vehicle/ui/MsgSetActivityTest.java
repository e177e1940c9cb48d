/*
 * Tests the alarm settings screen, MsgSetActivity, which shows one row with a switch per alarm
 * type and saves the chosen set. Its types come from the OBD alarm map in SharedVariables, so the
 * first test opens RealTimeActivity before it and waits for that map. rows draws every row through
 * the adapter and keys a TreeMap by name, so its toString gives a fixed order to compare against.
 * tap clicks the switch in a freshly drawn row, and btn_save sends the choices.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.http.SharedVariables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MsgSetActivityTest extends AppTestCase {

	/** Opens the settings (nothing in ui/ starts them; they read the current vehicle) once loaded. */
	private static ListView openSettings() {
		MsgSetActivity screen = open(MsgSetActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.alarm_msg_list);
		// The adapter stays null until the settings have loaded.
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** The rows as the list draws them. */
	private static List<View> rowViews(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are drawn by the adapter rather than read from the list's children, so rows the
			// screen has not laid out are included too.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.msg_alarm_name)).getText().toString();
	}

	/** Each type's name and whether its switch is on. */
	private static Map<String, Boolean> rows(ListView list) {
		// A TreeMap sorts by name, so the expected strings do not depend on list order; two rows
		// with the same name would collapse into one entry.
		Map<String, Boolean> rows = new TreeMap<String, Boolean>();
		for (View row : rowViews(list)) {
			rows.put(name(row), ((ToggleButton) row.findViewById(R.id.msg_alarm_switch)).isChecked());
		}
		return rows;
	}

	private static void tap(ListView list, String name) {
		for (View row : rowViews(list)) {
			// Every row with this name is clicked, through the listener getView attached to the
			// switch.
			if (name.equals(name(row))) {
				row.findViewById(R.id.msg_alarm_switch).performClick();
			}
		}
	}

	@Test
	public void loadsAndSavesChosenTypes() {
		open(RealTimeActivity.class, login());
		// the types come from the OBD alarm map that the live screen's AlarmThread loads
		waitUntil(() -> !SharedVariables.getInstance().obdEnumMap.isEmpty());
		ListView list = openSettings();
		Map<String, Boolean> rows = rows(list);
		// Seven alarm types, one row each.
		assertEquals(7, rows.size());
		// the seed's vehicle has 1, 2 and 8 on
		assertEquals("{怠速过长=false, 急减速=false, 急加速=false, 故障码报警=true, 水温过高=true, 电瓶电压低=true, 转速过高=false}",
				rows.toString());
		tap(list, "电瓶电压低");
		tap(list, "急加速");
		// The list's root view is the screen's whole layout, so the save button is found from it.
		list.getRootView().findViewById(R.id.btn_save).performClick();
		waitUntil(() -> "配置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reopening reloads from the server, so the map shows what was saved: 电瓶电压低 off and 急加速
		// on.
		rows = rows(openSettings());
		assertEquals("{怠速过长=false, 急减速=false, 急加速=true, 故障码报警=true, 水温过高=true, 电瓶电压低=false, 转速过高=false}",
				rows.toString());
	}

	@Test
	public void saveAfterFailedLoadSendsNothing() {
		login();
		// Stopping the server before the screen opens makes its first load fail.
		server.stop();
		MsgSetActivity screen = open(MsgSetActivity.class, new Intent());
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		screen.findViewById(R.id.btn_save).performClick();
		// No progress dialog shows after the save, so nothing was sent.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
