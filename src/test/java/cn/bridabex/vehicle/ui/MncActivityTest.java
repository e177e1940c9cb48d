/*
 * Tests the maintenance records screen, MncActivity. It covers paging by pull-up, a delete that
 * reloads every page shown, a pull-up after a failed one, and leaving while the first fetch runs.
 * The seed has 23 records for the current vehicle and the first page holds 20, so the first
 * pull-up adds 3 and the next finds nothing more. pullUp builds the touch sequence
 * PullToRefreshListView reacts to, and rows and row skip its header.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.refresh.PullToRefreshListView;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MncActivityTest extends AppTestCase {

	@Test
	public void pullUpPagesAndDeleteKeepsPagesShown() {
		login();
		// SaveManagerActivity's maintenance item starts it with no extras.
		MncActivity mnc = open(MncActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) mnc.findViewById(R.id.mnc_list)).getRefreshableView();
		waitUntil(() -> rows(list) == 20);
		assertEquals("保养记录[沪A12345]", ((TextView) mnc.findViewById(R.id.mnc_l)).getText().toString());
		assertEquals("26-02-25", row(list, 0, R.id.mnc_time));
		assertEquals("546", row(list, 0, R.id.mnc_fee));
		// The second page adds the last 3 records, taking the list from 20 rows to 23.
		pullUp(list);
		waitUntil(() -> rows(list) == 23);
		assertEquals("24-05-06", row(list, 22, R.id.mnc_time));
		assertEquals("20000", row(list, 22, R.id.mnc_mile));
		pullUp(list);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		// The empty third page leaves all 23 rows shown.
		assertEquals(23, rows(list));

		// deleting reloads as many rows as the pages shown so far
		list.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 22 is 23 minus the deleted record, more than one page of 20, so the reload fetched both
		// pages shown.
		waitUntil(() -> rows(list) == 22);
		// Row 0 was deleted, so the next record now leads the list.
		assertEquals("26-01-26", row(list, 0, R.id.mnc_time));
		assertEquals("24-05-06", row(list, 21, R.id.mnc_time));
	}

	@Test
	public void pullUpAfterFailedOneShowsTheNextPage() throws Exception {
		login();
		MncActivity mnc = open(MncActivity.class, new Intent());
		PullToRefreshListView pull = (PullToRefreshListView) mnc.findViewById(R.id.mnc_list);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> rows(list) == 20);
		// the server is gone for one pull-up, then back
		int port = server.getPort();
		server.stop();
		pullUp(list);
		// getRefreshType back at 0 means the failed pull-up has ended.
		waitUntil(() -> pull.getRefreshType() == 0);
		// The restarted server loads the seed again from the stub.seed property.
		server = StubServer.start(port, Paths.get(System.getProperty("stub.seed")));
		// The test logs in again against the restarted server before the next request.
		login();
		pullUp(list);
		waitUntil(() -> pull.getRefreshType() == 0);
		// 23 rows show the failed pull-up did not advance the page, so the next pull-up still
		// loaded page two.
		assertEquals(23, rows(list));
	}

	@Test
	public void closingDuringFetchClosesItsDialog() {
		login();
		leaveWhileLoading(MncActivity.class, new Intent());
	}

	/**
	 * Scrolls to the last row and drags a finger up from the bottom, as PullToRefreshListView reads it.
	 */
	private static void pullUp(ListView list) {
		// Selecting the last item scrolls the list to its end, and idling the main looper lays it
		// out so getWidth and getHeight are set.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The finger starts in the middle, 5 px above the list's bottom edge.
		float x = list.getWidth() / 2f, y = list.getHeight() - 5;
		// d is 100 dp in pixels, so the drag covers the same distance at any screen density.
		float d = 100 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP share the downTime t and are 50 ms apart, with the finger moving up by
		// d.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - d, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - d, 0));
	}

	/** Rows shown, without the pull indicator's header. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 1;
	}

	private static String row(ListView list, int i, int id) {
		View v = list.getAdapter().getView(i + 1, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
