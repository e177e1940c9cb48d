/*
 * Form screen for one maintenance record. The date picker writes into a shared Calendar shown as
 * yyyy-MM-dd; save checks that fee and mileage are filled and then sends the model. When an id is
 * passed, the record is loaded first and its values replace both the form and the model. Both
 * network calls report back through HttpHelper callbacks that close the progress dialog before
 * acting.
 */
package cn.bridabex.vehicle.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.maintain.MaintainModel;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;

import java.util.Calendar;

/**
 * 添加或编辑一条保养记录；带 "id" 时先读出该记录。保存成功返回结果码 11。
 */
public class AddMncActivity extends BaseActivity {

	private TextView mnc_date;// 保养日期
	private EditText mnc_fee;// 保养费用
	private EditText mnc_mile;// 保养里程
	private EditText mnc_others;// 备注
	private ProgressDialog mProDialog;
	/**
	 * Replaced by the loaded record when editing, so a save sends that record's other fields with
	 * the form values written over it.
	 */
	private MaintainModel model = new MaintainModel();
	/**
	 * Starts at the current date and time. The picker changes only year, month and day, so the
	 * time of day stays as it was.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * 0 when the intent has no "tid" extra.
	 */
	private long tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mnc);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		tid = getIntent().getLongExtra("tid", 0);
		String id = getIntent().getStringExtra("id");

		mnc_date = (TextView) findViewById(R.id.add_mnc_date);
		mnc_fee = (EditText) findViewById(R.id.add_mnc_fee);
		mnc_mile = (EditText) findViewById(R.id.add_mnc_mile);
		mnc_others = (EditText) findViewById(R.id.add_mnc_others);
		showDate();

		mnc_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AddMncActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, like Calendar.MONTH, so it is passed
								// through unchanged.
								calendar.set(year, monthOfYear, dayOfMonth);
								showDate();
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		((Button) findViewById(R.id.add_mnc_save))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save();
					}
				});

		// Only an edit passes an id; a new record starts with an empty model and today's date.
		if (!TextUtils.isEmpty(id)) {
			startProgressDialog();
			try {
				// If the call itself throws, the dialog is closed here; otherwise GetOneMnc closes
				// it.
				WebApi.getOneMnc(new GetOneMnc(), id);
			} catch (Exception e) {
				stopProgressDialog();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void showDate() {
		mnc_date.setText(DateFormat.format("yyyy-MM-dd", calendar.getTime()));
	}

	private void save() {
		mnc_fee.setError(null);
		mnc_mile.setError(null);
		View focusView = null;
		// Mileage is checked before fee, so when both are empty the fee field, set last, gets the
		// focus while both show their error.
		if (TextUtils.isEmpty(mnc_mile.getText())) {
			mnc_mile.setError(getString(R.string.error_field_required));
			focusView = mnc_mile;
		}
		if (TextUtils.isEmpty(mnc_fee.getText())) {
			mnc_fee.setError(getString(R.string.error_field_required));
			focusView = mnc_fee;
		}
		if (focusView != null) {
			focusView.requestFocus();
			return;
		}
		model.tid = tid;
		// Reads the current vehicle from the application. terminal must already be set, as
		// LoginActivity does after login, or this throws NullPointerException.
		model.l = SharedVariables.getInstance().terminal.l;
		model.MaintainDate = calendar.getTime();
		// Fee and mileage are sent as typed text, with no number parsing.
		model.MaintainFee = mnc_fee.getText().toString();
		model.MaintainMile = mnc_mile.getText().toString();
		model.MaintainOthers = mnc_others.getText().toString();
		startProgressDialog();
		try {
			WebApi.addMnc(new AddMnc(), model);
		} catch (Exception e) {
			stopProgressDialog();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// 0 gives no enter animation for the screen shown next, while this one fades out.
			overridePendingTransition(0, android.R.anim.fade_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 编辑时读出的记录填入表单
	 */
	private class GetOneMnc implements
			HttpHelper.OnAsynchPostResult<MaintainModel.MaintainResult> {
		@Override
		public void onAsynchPostResult(
				HttpHelper.AsyncPostResult<MaintainModel.MaintainResult> result) {
			stopProgressDialog();
			// A failure toasts the server's Error text when there was a reply and a generic
			// message otherwise; the form keeps its current values.
			if (result.result == null || !result.result.Success
					|| result.result.Result == null) {
				Toast.makeText(AddMncActivity.this,
						result.result == null ? getString(R.string.get_result_failed)
								: result.result.Error, Toast.LENGTH_LONG).show();
				return;
			}
			model = result.result.Result;
			if (model.MaintainDate != null) {
				// A record with no date keeps the calendar's current date.
				calendar.setTime(model.MaintainDate);
			}
			showDate();
			mnc_fee.setText(model.MaintainFee);
			mnc_mile.setText(model.MaintainMile);
			mnc_others.setText(model.MaintainOthers);
		}
	}

	private class AddMnc implements
			HttpHelper.OnAsynchPostResult<MaintainModel.MaintainResult> {
		@Override
		public void onAsynchPostResult(
				HttpHelper.AsyncPostResult<MaintainModel.MaintainResult> result) {
			stopProgressDialog();
			// Only success closes the screen; on failure the form stays open for another try.
			if (result.result != null && result.result.Success) {
				setResult(11);
				finish();
			} else {
				Toast.makeText(AddMncActivity.this,
						result.result == null ? getString(R.string.add_mnc_failed)
								: result.result.Error, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void startProgressDialog() {
		// Creates at most one dialog. It is cancelable, so the user can close it while the call
		// goes on.
		if (mProDialog == null)
			mProDialog = ProgressDialog.show(this, null, "加载中，请稍后...", true, true);
	}

	private void stopProgressDialog() {
		if (mProDialog != null) {
			mProDialog.dismiss();
			// Cleared so that the next start creates a new dialog.
			mProDialog = null;
		}
	}
}
