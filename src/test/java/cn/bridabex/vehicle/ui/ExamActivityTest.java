/*
 * Robolectric tests drive ExamActivity, the diagnosis screen, against the stub server. They cover
 * the seeded report list, a run started from the action_do menu item, clearing codes, leaving
 * while a run starts, and deleting a report. Each test logs in, opens the screen and waits for the
 * seed's three reports before it acts, so the first load is done before anything else is sent. A
 * finished run's report is then loaded in ExamInfoActivity with the very Intent the exam screen
 * queued. The helpers read the ListView inside PullToRefreshListView, whose adapter has a header
 * at position 0, so counts subtract one and row indexes add one.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.refresh.PullToRefreshListView;
import cn.bridabex.vehicle.util.TroubleCode;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExamActivityTest extends AppTestCase {

	@Test
	public void diagnosisRunsToItsReport() {
		login();
		// RealTimeActivity's "diagnosis" item starts it with no extras.
		ExamActivity exam = open(ExamActivity.class, new Intent());
		ListView list = list(exam);
		// Three seeded reports mean the first load has completed before the run is started.
		waitUntil(() -> rows(list) == 3);
		shadowOf(exam).clickMenuItem(R.id.action_do);
		// The progress row is visible right after the tap, before any tick has run.
		assertEquals(View.VISIBLE, exam.findViewById(R.id.exam_progress_item).getVisibility());
		ProgressBar bar = (ProgressBar) exam.findViewById(R.id.exam_progressbar);
		// Progress 100 is half of the run's 200 ticks; the timeout check below relies on the same
		// scale.
		waitUntil(() -> bar.getProgress() >= 100);
		ListView trouble = (ListView) exam.findViewById(R.id.trouble);
		// Nine is the number of codes each tick shows, not a count that grows over the run.
		assertEquals(9, trouble.getAdapter().getCount());
		// each tick shows nine codes, each with its own description
		View shown = trouble.getAdapter().getView(0, null, trouble);
		// TroubleCode keeps codes and descriptions in parallel arrays, so the code's index in
		// codeKey selects its description in codeValue; an unknown code gives -1 and the next line
		// throws.
		int k = Arrays.asList(TroubleCode.codeKey).indexOf(text(shown, R.id.trouble_code));
		assertEquals(TroubleCode.codeValue[k], text(shown, R.id.trouble_desc));
		// the run ends after 200 ticks of 100 ms and opens the finished report
		waitUntil(() -> shadowOf(exam).peekNextStartedActivity() != null);
		Intent report = shadowOf(exam).getNextStartedActivity();
		assertEquals(ExamInfoActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(View.GONE, exam.findViewById(R.id.exam_progress_item).getVisibility());
		// The finished run adds its report to the list, taking it from three rows to four.
		waitUntil(() -> rows(list) == 4);

		// Opening with the queued Intent means ExamInfoActivity gets exactly the extras the exam
		// screen sent.
		ExamInfoActivity info = open(ExamInfoActivity.class, report);
		ListView metas = (ListView) info.findViewById(R.id.exam_msg_list);
		waitUntil(() -> metas.getAdapter().getCount() > 0);
		assertEquals("P0301", ((TextView) info.findViewById(R.id.guzang)).getText().toString());
		View first = metas.getAdapter().getView(0, null, metas);
		assertEquals("发动机负荷", text(first, R.id.msg_name));
		assertEquals("35%", text(first, R.id.msg_value));

		// a second run whose polls get no answer times out, and does not reopen the first report
		shadowOf(exam).clickMenuItem(R.id.action_do);
		// The start's dialog closing shows the server has answered the start, so stopping the
		// server now makes only the polls fail.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.stop();
		// The bar gets past 100 but stays below 200: the run ended before its last tick.
		waitUntil(() -> bar.getProgress() >= 100 && bar.getProgress() < 200);
		waitUntil(() -> exam.findViewById(R.id.exam_progress_item).getVisibility() == View.GONE);
		assertTrue(ShadowToast.showedToast("请求超时"));
		// The first report's Intent was already taken off the queue above, so null here means the
		// timed-out run started nothing.
		assertNull(shadowOf(exam).peekNextStartedActivity());
		// a start that fails stops its progress
		shadowOf(exam).clickMenuItem(R.id.action_do);
		// The server is still stopped, so this start fails; the progress row must not stay on
		// screen.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, exam.findViewById(R.id.exam_progress_item).getVisibility());
	}

	@Test
	public void clearedCodesLeaveNextReportWithout() {
		login();
		ActivityController<ExamActivity> run = Robolectric.buildActivity(ExamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class)).setup();
		ExamActivity exam = run.get();
		waitUntil(() -> rows(list(exam)) == 3);
		// Clearing happens before the run so that the run's report is the one made after the
		// clear.
		shadowOf(exam).clickMenuItem(R.id.action_clean);
		waitUntil(() -> "故障码已清除".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(exam).clickMenuItem(R.id.action_do);
		// the progress dialog closes when the server has answered with the new report's id
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the user leaves while it runs and opens the list again
		run.pause().stop().destroy();
		ExamActivity again = open(ExamActivity.class, new Intent());
		ListView list = list(again);
		// Four rows on the new screen show the run's report was still stored after its screen had
		// gone.
		waitUntil(() -> rows(list) == 4);
		// Position 1 is the first report, after the header; the sheet's item 0 opens it.
		list.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ExamInfoActivity info = open(ExamInfoActivity.class, shadowOf(again).getNextStartedActivity());
		ListView metas = (ListView) info.findViewById(R.id.exam_msg_list);
		waitUntil(() -> metas.getAdapter().getCount() > 0);
		// The report made after clearing shows 无 in place of a trouble code.
		assertEquals("无", ((TextView) info.findViewById(R.id.guzang)).getText().toString());
	}

	@Test
	public void leavingWhileStartingEndsTheRun() {
		login();
		ActivityController<ExamActivity> run = Robolectric.buildActivity(ExamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class)).setup();
		waitUntil(() -> rows(list(run.get())) == 3);
		ProgressBar bar = (ProgressBar) run.get().findViewById(R.id.exam_progressbar);
		// the server holds the start's answer until the screen is gone
		synchronized (server) {
			shadowOf(run.get()).clickMenuItem(R.id.action_do);
			run.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// the answer then starts no run: the bar moves at most by a tick already on its way
		int left = bar.getProgress();
		long until = System.currentTimeMillis() + 1500;
		waitUntil(() -> System.currentTimeMillis() > until);
		assertTrue(bar.getProgress() <= left + 1);
	}

	@Test
	public void deletedReportLeavesList() {
		login();
		ExamActivity exam = open(ExamActivity.class, new Intent());
		ListView list = list(exam);
		waitUntil(() -> rows(list) == 3);
		// Row 0 is the newest report, which is the one deleted below.
		assertEquals("[诊断时间] 26-03-09 08:15:00", row(list, 0, R.id.exam_time));
		list.performItemClick(null, 1, 0);
		// In the sheet, item 1 deletes; the positive button of the next dialog confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting takes the list from three reports to two, and the next report moves to row 0.
		waitUntil(() -> rows(list) == 2);
		assertEquals("[诊断时间] 26-03-06 19:02:00", row(list, 0, R.id.exam_time));
	}

	private static ListView list(ExamActivity exam) {
		// getRefreshableView returns the plain ListView; its adapter still includes the pull
		// indicator's header.
		return ((PullToRefreshListView) exam.findViewById(R.id.exam_list)).getRefreshableView();
	}

	/** Rows shown, without the pull indicator's header. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 1;
	}

	/**
	 * i is a report index, and i + 1 skips the header; a null convertView makes the adapter
	 * inflate and bind a new row.
	 */
	private static String row(ListView list, int i, int id) {
		return text(list.getAdapter().getView(i + 1, null, list), id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
