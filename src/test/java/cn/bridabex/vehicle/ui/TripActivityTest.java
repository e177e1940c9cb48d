/*
 * Drives the trip history list. Each date or time picked in a dialog sends a new query, and
 * waitLoaded blocks until no progress dialog is showing; rows reads each trip row's start time,
 * and pullUp fakes an upward drag to ask for the next page. The assertions show the newest trips
 * first, 20 to a page: the test range holds 25 trips, so one pull adds 5 and a second finds none.
 * A long press asks to delete a trip, and a delete keeps every page that was already loaded.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TripActivityTest extends AppTestCase {

	/**
	 * Logs in and opens the trip list as RealTimeActivity's route menu does.
	 */
	private static TripActivity openTrips() {
		Intent intent = new Intent();
		intent.putExtra("tid", login().getStringExtra("tid"));
		return open(TripActivity.class, intent);
	}

	/** Picks a day in the date dialog that the view opens and waits for the list. */
	private static void pickDate(TripActivity trips, int view, int year, int month, int day) {
		trips.findViewById(view).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so the calendar month is reduced by one.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitLoaded();
	}

	private static void pickTime(TripActivity trips, int view, int hour, int minute) {
		trips.findViewById(view).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitLoaded();
	}

	/** The screen's progress dialog closes when the latest query's answer is shown. */
	private static void waitLoaded() {
		waitUntil(() -> {
			// Dialogs stay in getShownDialogs after they close, so only a ProgressDialog that is
			// still showing means a query is in flight.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	private static ListView list(TripActivity trips) {
		return ((PullToRefreshListView) trips.findViewById(R.id.trip_list)).getRefreshableView();
	}

	/** The start time each row shows, top to bottom. */
	private static List<String> rows(TripActivity trips) {
		ListView list = list(trips);
		List<String> shown = new ArrayList<String>();
		// The count starts at 1, skipping the adapter's first position, which is not a trip row.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.s_time)).getText().toString());
		}
		return shown;
	}

	/** A finger dragged up from the list's bottom, with the last row in view. */
	private static void pullUp(TripActivity trips) {
		ListView list = list(trips);
		// With the last row selected the list sits at its bottom, the only place an upward drag
		// counts as a pull; the idle lets that layout happen before the touches.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float[] ys = { 300, 200, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// The finger goes down at y 300, moves to 200 and lifts at 100, 50 ms apart at x 100:
			// a 200 px drag upward.
			MotionEvent ev = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	@Test
	public void pickedRangeShowsOnlyTripsInIt() {
		TripActivity trips = openTrips();
		pickDate(trips, R.id.from, 2026, 3, 5);
		pickTime(trips, R.id.txt_timestart, 9, 5);
		pickDate(trips, R.id.to, 2026, 3, 6);
		assertEquals("2026-3-5", ((TextView) trips.findViewById(R.id.from_date)).getText().toString());
		// Only trips from 09:05 on the 5th to the end of the 6th are listed, newest first.
		assertEquals(Arrays.asList("03-06 17:45", "03-06 07:50", "03-05 18:05", "03-05 12:30"), rows(trips));

		// Position 2 is the second trip shown, 03-06 07:50, whose id T1016 goes to the route
		// screen.
		list(trips).performItemClick(null, 2, 1);
		Intent route = shadowOf(trips).getNextStartedActivity();
		assertEquals(VehicleRouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("T1016", route.getStringExtra("id"));

		// a finger held on a row asks to delete it and opens no route behind the dialog
		View held = list(trips).getChildAt(1);
		long t = SystemClock.uptimeMillis();
		// The finger is put down just inside the row's top edge, so the touch lands on that row.
		MotionEvent ev = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, held.getTop() + 5, 0);
		list(trips).dispatchTouchEvent(ev);
		// A second of held time passes the long-press timeout before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ev.setAction(MotionEvent.ACTION_UP);
		list(trips).dispatchTouchEvent(ev);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确定删除该条历史记录?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(trips).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// An end date before the start date finds nothing, so the warning layout replaces the
		// list.
		pickDate(trips, R.id.to, 2026, 3, 4);
		assertEquals(View.VISIBLE, trips.findViewById(R.id.worn_layout).getVisibility());
		assertEquals(View.GONE, trips.findViewById(R.id.trip_list).getVisibility());
	}

	@Test
	public void pullUpLoadsNextPageAndDeleteKeepsLoadedPages() {
		TripActivity trips = openTrips();
		pickDate(trips, R.id.from, 2026, 3, 1);
		pickDate(trips, R.id.to, 2026, 3, 10);
		assertEquals(20, rows(trips).size());

		PullToRefreshListView pull = (PullToRefreshListView) trips.findViewById(R.id.trip_list);
		pullUp(trips);
		// The refresh type reads 2 while the next page loads and 0 once it is shown.
		assertEquals(2, pull.getRefreshType());
		waitUntil(() -> pull.getRefreshType() == 0);
		List<String> shown = rows(trips);
		assertEquals(25, shown.size());
		// 20 rows plus the 5 on the next page makes 25, and the last is the oldest trip in the
		// range.
		assertEquals("03-01 08:10", shown.get(24));

		pullUp(trips);
		waitUntil(() -> pull.getRefreshType() == 0);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(25, rows(trips).size());

		ListView list = list(trips);
		// Position 1 is the newest trip; the positive button confirms its delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> rows(trips).size() != 25);
		shown = rows(trips);
		assertEquals(24, shown.size());
		assertEquals("03-10 07:50", shown.get(0));
		// After the delete the newest row shown is the next trip, and the oldest is still there,
		// so the loaded pages were kept rather than reloaded to a first page of 20.
		assertEquals("03-01 08:10", shown.get(23));
	}
}
