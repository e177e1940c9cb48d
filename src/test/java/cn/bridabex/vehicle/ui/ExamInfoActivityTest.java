/*
 * Tests ExamInfoActivity as it is reached from ExamActivity's list. One test opens a seeded report
 * and checks its time, trouble code and metas list. The other keeps the Intent for a report,
 * deletes that report, then opens the now stale Intent and expects the server's error. The view
 * helper makes the same taps a user would and returns the Intent ExamActivity queued, so each test
 * loads the report through ExamInfoActivity's own request.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ExamInfoActivityTest extends AppTestCase {

	@Test
	public void showsReportCodesAndMetas() {
		login();
		ExamActivity exam = open(ExamActivity.class, new Intent());
		ExamInfoActivity info = open(ExamInfoActivity.class, view(exam, 1));
		ListView metas = (ListView) info.findViewById(R.id.exam_msg_list);
		// The seed's second report has two metas; waiting for both ensures the load has finished.
		waitUntil(() -> metas.getAdapter().getCount() == 2);
		// android.R.id.content is the activity's content root, so the lookup searches the whole
		// layout.
		assertEquals("26-03-06 19:02", text(info.findViewById(android.R.id.content), R.id.exam_info_time));
		assertEquals("P0301", text(info.findViewById(android.R.id.content), R.id.guzang));
		View row = metas.getAdapter().getView(0, null, metas);
		assertEquals("冷却液温度", text(row, R.id.msg_name));
		assertEquals("90℃", text(row, R.id.msg_value));
	}

	@Test
	public void deletedReportShowsServerError() {
		login();
		ExamActivity exam = open(ExamActivity.class, new Intent());
		// The Intent is taken before the delete and kept, so it names a report that is gone by the
		// time the screen loads it.
		Intent stale = view(exam, 0);
		ListView list = ((PullToRefreshListView) exam.findViewById(R.id.exam_list)).getRefreshableView();
		list.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Three adapter rows are the two remaining reports plus the header.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		ExamInfoActivity info = open(ExamInfoActivity.class, stale);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("报告不存在！", ShadowToast.getTextOfLatestToast());
		// After the error, no metas are put in the list.
		assertEquals(0, ((ListView) info.findViewById(R.id.exam_msg_list)).getAdapter().getCount());
	}

	/**
	 * Taps report i in ExamActivity's list and "查看", and returns the Intent it opens the report with.
	 */
	private static Intent view(ExamActivity exam, int i) {
		ListView list = ((PullToRefreshListView) exam.findViewById(R.id.exam_list)).getRefreshableView();
		// Four is the seed's three reports plus the header; waiting here lets callers use view
		// right after open.
		waitUntil(() -> list.getAdapter().getCount() == 4);
		// Position i + 1 skips the header, and item 0 of the sheet is the view action.
		list.performItemClick(null, i + 1, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return shadowOf(exam).getNextStartedActivity();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
