/*
 * Collects the old password and a new password typed twice, checks that the new one has at least
 * six characters and matches its confirmation, and posts both to the server. A checkbox switches
 * all three fields between masked and plain text. The click handler fills the shared passwordItem,
 * opens a progress dialog and calls save. The reply comes back to this activity in
 * onAsynchPostResult, which closes the dialog and shows either the error or a success toast,
 * leaving the screen open.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.PasswordItem;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.WebApi;

public class ChangePswActivity extends BaseActivity implements
		HttpHelper.OnAsynchPostResult<PasswordItem.PasswordResult> {

	private EditText old_password;
	private EditText new_password;
	private EditText again_password;
	private CheckBox psw_display;
	private Button pass_save;
	private ProgressDialog mProDialog;
	/**
	 * Created once in onCreate, overwritten field by field on each save click, then handed to the
	 * request.
	 */
	private PasswordItem passwordItem;
	private HttpHelper.PostTask<PasswordItem.PasswordResult> task;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowHomeEnabled(false);

		old_password = (EditText) findViewById(R.id.old_psw);
		new_password = (EditText) findViewById(R.id.new_psw);
		again_password = (EditText) findViewById(R.id.reg_re_psw);
		pass_save = (Button) findViewById(R.id.btn_save);
		psw_display = (CheckBox) findViewById(R.id.psw_display);

		passwordItem = new PasswordItem();

		pass_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The old password is copied as entered and is not validated here.
				passwordItem.OldPassword = old_password.getText().toString();
				passwordItem.NewPassword = new_password.getText().toString();
				String confirmPass = again_password.getText().toString();
				boolean valid = true;
				// Reset errors.
				new_password.setError(null);
				again_password.setError(null);

				// Check the new password and its confirmation.
				if (passwordItem.NewPassword.length() < 6) {
					new_password.setError("新密码长度不能小于6位");
					valid = false;
					new_password.requestFocus();
				}
				if (!passwordItem.NewPassword.equals(confirmPass)) {
					valid = false;
					again_password.setError("密码不一致,请重新输入");
				}
				if (valid) {
					// Indeterminate and cancelable; onAsynchPostResult dismisses it.
					mProDialog = ProgressDialog.show(ChangePswActivity.this,
							null, "正在修改，请稍后...", true, true);
					save();
				}
			}
		});
		// Checked shows all three fields as plain text through HideReturnsTransformationMethod;
		// unchecked masks them again with PasswordTransformationMethod.
		psw_display.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					old_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					new_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					again_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					old_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					new_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					again_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}

			}
		});

	}

	private void save() {
		// Cancels any earlier request still held in task before starting a new one.
		if (task != null) {
			task.cancel(false);
		}
		try {
			// This activity is the callback for the reply; if starting the request throws, its
			// message is shown as a toast.
			task = WebApi.changePassword(this, passwordItem);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items inflated, leaving only the up button.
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
			HttpHelper.AsyncPostResult<PasswordItem.PasswordResult> result) {
		mProDialog.dismiss();
		// A null result uses the failure string resource; an unsuccessful result shows the
		// server's Error text.
		if (result.result == null || !result.result.Success) {
			Toast.makeText(
					getApplicationContext(),
					result.result == null ? getResources().getString(
							R.string.change_pass_word_failed)
							: result.result.Error, Toast.LENGTH_LONG).show();
		} else {

			// Unlike ChangeInfoActivity, success only shows a toast here: the activity stays open
			// and sets no result.
			Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG)
					.show();

		}

	}
}
