/*
 * Drives the maintenance list and its add/edit form as a user would. MncActivity starts
 * AddMncActivity for result with request code 11; the test opens that Intent itself, fills and
 * saves the form, then hands the result back through receiveResult so the list reloads from the
 * server. The list helpers skip the header that the pull-to-refresh list puts at position 0.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AddMncActivityTest extends AppTestCase {

	@Test
	public void addedRecordShowsInList() {
		login();
		MncActivity mnc = open(MncActivity.class, new Intent());
		ListView list = list(mnc);
		// Twenty data rows mean the first page has loaded.
		waitUntil(() -> rows(list) == 20);
		shadowOf(mnc).clickMenuItem(R.id.action_mnc_add);
		IntentForResult asked = shadowOf(mnc).getNextStartedActivityForResult();
		assertEquals(11, asked.requestCode);
		assertEquals(14500010001L, asked.intent.getLongExtra("tid", 0));
		AddMncActivity add = open(AddMncActivity.class, asked.intent);
		add.findViewById(R.id.add_mnc_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 shows as 03 in the date field.
		picker.updateDate(2026, 2, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the dialog's click settle before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-03-10", ((TextView) add.findViewById(R.id.add_mnc_date)).getText().toString());
		field(add, R.id.add_mnc_mile).setText("30000");
		add.findViewById(R.id.add_mnc_save).performClick();
		// an empty fee is refused before any request
		assertEquals(add.getString(R.string.error_field_required), field(add, R.id.add_mnc_fee).getError().toString());
		// The screen stays open because validation stopped the save.
		assertFalse(add.isFinishing());
		field(add, R.id.add_mnc_fee).setText("300");
		add.findViewById(R.id.add_mnc_save).performClick();
		waitUntil(add::isFinishing);
		assertEquals(11, shadowOf(add).getResultCode());
		// Passing 11 back triggers the list reload; the new record lands on top, ahead of the
		// record with the earlier date.
		shadowOf(mnc).receiveResult(asked.intent, 11, null);
		waitUntil(() -> "300".equals(row(list, 0, R.id.mnc_fee)));
		// The list shows the year in two digits where the form showed four.
		assertEquals("26-03-10", row(list, 0, R.id.mnc_time));
		assertEquals("30000", row(list, 0, R.id.mnc_mile));
		assertEquals("26-02-25", row(list, 1, R.id.mnc_time));
	}

	@Test
	public void editedRecordKeepsItsPlace() {
		login();
		MncActivity mnc = open(MncActivity.class, new Intent());
		ListView list = list(mnc);
		waitUntil(() -> rows(list) == 20);
		// Position 1 is the first data row because position 0 is the header; dialog item 0 is the
		// one that opens the form for editing.
		list.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult asked = shadowOf(mnc).getNextStartedActivityForResult();
		assertEquals(11, asked.requestCode);
		assertEquals("M1023", asked.intent.getStringExtra("id"));
		AddMncActivity add = open(AddMncActivity.class, asked.intent);
		// The form loads the record by id on its own, so the test waits for the fee to arrive
		// before editing.
		waitUntil(() -> field(add, R.id.add_mnc_fee).getText().length() > 0);
		assertEquals("546", field(add, R.id.add_mnc_fee).getText().toString());
		assertEquals("2026-02-25", ((TextView) add.findViewById(R.id.add_mnc_date)).getText().toString());
		field(add, R.id.add_mnc_fee).setText("600");
		add.findViewById(R.id.add_mnc_save).performClick();
		waitUntil(add::isFinishing);
		shadowOf(mnc).receiveResult(asked.intent, shadowOf(add).getResultCode(), null);
		waitUntil(() -> "600".equals(row(list, 0, R.id.mnc_fee)));
		assertEquals("26-02-25", row(list, 0, R.id.mnc_time));
		assertEquals("26-01-26", row(list, 1, R.id.mnc_time));
		// Editing replaces the record instead of adding one, so the count stays at 20.
		assertEquals(20, rows(list));
	}

	private static ListView list(MncActivity mnc) {
		return ((PullToRefreshListView) mnc.findViewById(R.id.mnc_list)).getRefreshableView();
	}

	private static EditText field(AddMncActivity add, int id) {
		return (EditText) add.findViewById(id);
	}

	/** Rows shown, without the pull indicator's header. */
	private static int rows(ListView list) {
		// For example, 21 adapter items mean 20 records.
		return list.getAdapter().getCount() - 1;
	}

	private static String row(ListView list, int i, int id) {
		View v = list.getAdapter().getView(i + 1, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
