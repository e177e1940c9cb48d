/*
 * Lets the user edit a name, email and phone number passed in through the intent, checks the email
 * and phone formats, and posts the edited record to the server. The save button copies the fields
 * into the shared userInfo object, shows a progress dialog and calls save. The activity itself
 * receives the reply in onAsynchPostResult, which closes the dialog and either shows the error or
 * returns result code 22 and finishes.
 */
package cn.bridabex.vehicle.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.UserInfo;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.util.FormatUtil;

public class ChangeInfoActivity extends BaseActivity implements
		HttpHelper.OnAsynchPostResult<UserInfo.UserListInfo> {
	private EditText name, email, phone;
	private Button btn_save;
	private HttpHelper.PostTask<UserInfo.UserListInfo> task;
	/**
	 * Replaced in onCreate by the intent's "info" extra; the save button then edits that same
	 * object in place and sends it to the server.
	 */
	private UserInfo userInfo = new UserInfo();
	private ProgressDialog mProDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_info);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		// Must run before init, which fills the three fields from this object.
		userInfo = (UserInfo) getIntent().getSerializableExtra("info");
		init();
	}

	private void init() {
		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		phone = (EditText) findViewById(R.id.phone);
		btn_save = (Button) findViewById(R.id.btn_save);
		name.setText(userInfo.name);
		email.setText(userInfo.email);
		phone.setText(userInfo.phone);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reset errors.
				name.setError(null);
				email.setError(null);
				phone.setError(null);
				// valid stays true only when every check passes, and then the request is sent.
				// Email and phone are checked separately, so both errors can show at once.
				// The name field is never validated.
				boolean valid = true;
				// Copies the field text into userInfo before validation, so the object holds the
				// edited values even when a check fails and nothing is sent.
				userInfo.name = name.getText().toString();
				userInfo.email = email.getText().toString();
				userInfo.phone = phone.getText().toString();

				// Check for a valid email.
				if (TextUtils.isEmpty(userInfo.email)) {
					email.setError(getString(R.string.error_field_required));
					valid = false;
				} else if (!FormatUtil.isEmail(userInfo.email)) {
					email.setError(getString(R.string.format_error_field));
					valid = false;
				}

				// Check for a valid phone number.
				if (TextUtils.isEmpty(userInfo.phone)) {
					phone.setError(getString(R.string.error_field_required));
					valid = false;
				} else if (!FormatUtil.isMobileNO(userInfo.phone)) {
					phone.setError(getString(R.string.format_error_field));
					valid = false;
				}

				if (valid) {
					// Indeterminate and cancelable; it is dismissed only in onAsynchPostResult.
					mProDialog = ProgressDialog.show(
							ChangeInfoActivity.this, null,
							"正在修改，请稍后...", true, true);
					save();
				}
			}
		});
	}

	private void save() {
		// Cancels any earlier request still held in task, so only the latest save is tracked.
		if (task != null) {
			task.cancel(false);
		}
		try {
			// Passes this activity, which implements the result interface, as the callback; if
			// starting the request throws, the exception message is shown as a toast.
			task = WebApi.postInfo(this, userInfo);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the action bar carries only the up button
		// handled below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Called right after finish: the screen behind gets no enter animation and this one
			// fades out.
			overridePendingTransition(0, android.R.anim.fade_out);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onAsynchPostResult(
			HttpHelper.AsyncPostResult<UserInfo.UserListInfo> result) {
		mProDialog.dismiss();
		// A null result falls back to the failure string resource; an unsuccessful result shows
		// the server's Error text instead.
		if (result.result == null || !result.result.Success) {
			Toast.makeText(
					getApplicationContext(),
					result.result == null ? getResources().getString(
							R.string.change_pass_word_failed)
							: result.result.Error, Toast.LENGTH_LONG).show();
		} else {

			Intent intent = new Intent();
			// Result code 22 with an empty intent reports a successful change to the screen that
			// started this one.
			setResult(22, intent);
			Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG)
					.show();

			finish();
		}

	}
}
