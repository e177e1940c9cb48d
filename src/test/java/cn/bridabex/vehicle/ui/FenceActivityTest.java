/*
 * Tests the fence list, FenceActivity, opened from SaveManagerActivity's fence item with the
 * Intent that screen starts. The list's adapter has a header at position 0, so rows subtracts one
 * and row and tapSheet add one to a fence's index. The buttons of the action sheet are found by
 * walking the activity's own view tree for a Button whose text matches. confirm checks the latest
 * AlertDialog's title before pressing its positive button. The helpers are package-visible and
 * static so other tests can reuse them.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FenceActivityTest extends AppTestCase {

	/**
	 * Logs in and opens the fence list from the safety screen's fence item, as the app does, with
	 * the seed's four fences of 沪A12345 shown.
	 */
	static FenceActivity openFences() {
		login();
		SaveManagerActivity save = open(SaveManagerActivity.class, new Intent());
		save.findViewById(R.id.fence_item).performClick();
		FenceActivity fences = open(FenceActivity.class, shadowOf(save).getNextStartedActivity());
		// Waiting for the seed's four fences ensures the first load is done before a test taps
		// anything.
		waitUntil(() -> rows(fences) == 4);
		return fences;
	}

	static ListView list(FenceActivity fences) {
		return ((PullToRefreshListView) fences.findViewById(R.id.fence_list)).getRefreshableView();
	}

	static int rows(FenceActivity fences) {
		return list(fences).getAdapter().getCount() - 1;
	}

	/** The text of a view in row i of the list, as it is drawn. */
	static String row(FenceActivity fences, int i, int view) {
		ListView list = list(fences);
		return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(view)).getText().toString();
	}

	/** Taps row i and then the one sheet button with this title. */
	static void tapSheet(FenceActivity fences, int i, String title) {
		list(fences).performItemClick(null, i + 1, i);
		// waitUntil runs the main looper, so this gives the click's sheet a turn to reach the view
		// tree before the search.
		waitUntil(() -> true);
		List<Button> found = new ArrayList<Button>();
		findButtons(fences.getWindow().getDecorView(), title, found);
		// Exactly one match is required, so a missing sheet or a repeated title fails here instead
		// of clicking the wrong button.
		assertEquals(1, found.size());
		found.get(0).performClick();
		waitUntil(() -> true);
	}

	private static void findButtons(View v, String title, List<Button> found) {
		// The search is depth-first over the whole tree; only a ViewGroup is descended into.
		if (v instanceof Button && ((Button) v).getText().toString().equals(title)) {
			found.add((Button) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				findButtons(((ViewGroup) v).getChildAt(i), title, found);
			}
		}
	}

	private static void confirm(String title) {
		// The dialog is the one the delete opened last; a different title fails before anything is
		// confirmed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void sheetDisablesRecoversAndDeletes() {
		FenceActivity fences = openFences();
		assertEquals("圆形: 公司", row(fences, 0, R.id.fence_type));
		assertEquals("有效时段: 08:00:00~18:00:00", row(fences, 0, R.id.fence_time_section));
		// An enabled fence shows empty text in type, and a disabled one shows the 已禁用! mark.
		assertEquals("", row(fences, 0, R.id.type));
		assertEquals("已禁用!", row(fences, 3, R.id.type));

		tapSheet(fences, 0, "禁用");
		waitUntil(() -> row(fences, 0, R.id.type).equals("已禁用!"));
		tapSheet(fences, 3, "恢复");
		waitUntil(() -> row(fences, 3, R.id.type).isEmpty());
		// Disabling and recovering change only the mark; no row is added or removed.
		assertEquals(4, rows(fences));

		tapSheet(fences, 1, "删除");
		confirm("确定删除该围栏?");
		waitUntil(() -> rows(fences) == 3);
		// After row 1 is deleted, the next fence moves up into its place.
		assertEquals("多边形: 学校区域", row(fences, 1, R.id.fence_type));
	}

	@Test
	public void refusedDeleteShowsServerError() throws Exception {
		FenceActivity fences = openFences();
		// another device deleted the fence meanwhile
		WebApi.deleteFence(2, 0);
		tapSheet(fences, 1, "删除");
		confirm("确定删除该围栏?");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("围栏不存在！", ShadowToast.getTextOfLatestToast());
		// The refused delete leaves all four rows in place.
		assertEquals(4, rows(fences));
	}
}
