/*
 * Collects an email, a mobile number, a name and a password typed twice, validates them on the UI
 * thread, and submits them through WebApi.register in a background task. regist copies the fields
 * into the shared registInfo object, which UserRegisterTask then reads off the UI thread and again
 * in onPostExecute. A non-null mAuthTask marks a submission in flight and blocks a second one
 * until onPostExecute clears it. On success the activity finishes with result code 1 and hands the
 * email and password back to its caller; on failure it shows a toast and stays open.
 */
package cn.bridabex.vehicle.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.bean.RegistInfo;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.util.FormatUtil;

public class RegistrationActivity extends BaseActivity {

	// UI references.
	private EditText email;// 登录邮箱（注册输入）
	private EditText phone_number;// 手机（注册输入）
	private EditText name;// 姓名（注册输入）
	private EditText pass_word;// 密码（注册输入）
	private EditText repeat_password;// 重复密码（注册输入）
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;
	private View mLoginFormView;
	private Button regist;
	private CheckBox psw_display;// 输入框是否显示密码
	/**
	 * Reused across attempts: each regist call overwrites all five fields before any check runs,
	 * so no value from an earlier attempt survives.
	 */
	private RegistInfo registInfo;// 注册基本信息类

	/**
	 * Created in regist and dismissed by onPostExecute or onDestroy, whichever runs first.
	 */
	private ProgressDialog mProDialog;

	// 注册任务，非空时表示正在注册
	private UserRegisterTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		initView();
	}

	private void initView() {
		email = (EditText) findViewById(R.id.reg_account);
		// The email input type only picks a keyboard suited to addresses; the format check is left
		// to FormatUtil.isEmail in regist.
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		phone_number = (EditText) findViewById(R.id.reg_num);
		name = (EditText) findViewById(R.id.reg_name);
		pass_word = (EditText) findViewById(R.id.reg_password);
		repeat_password = (EditText) findViewById(R.id.reg_re_psw);

		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
		mLoginFormView = findViewById(R.id.login_form);

		regist = (Button) findViewById(R.id.reg_button);
		psw_display = (CheckBox) findViewById(R.id.psw_display);

		registInfo = new RegistInfo();

		regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				regist();
			}
		});

		psw_display.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Both password fields switch together, so they always share one visibility state.
				if (isChecked) {
					// 显示为普通文本
					pass_word
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					repeat_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					// 显示为密码
					pass_word
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					repeat_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			}
		});
	}

	private void regist() {
		// A task already running means a tap during submission is ignored instead of starting a
		// second registration.
		if (mAuthTask != null) {
			return;
		}
		hideInputMethod();
		// Reset errors.
		email.setError(null);
		phone_number.setError(null);
		pass_word.setError(null);
		repeat_password.setError(null);
		name.setError(null);
		// Store values at the time of the regist attempt.
		registInfo.Email = email.getText().toString();
		registInfo.Phone = phone_number.getText().toString();
		registInfo.Name = name.getText().toString();
		registInfo.Password = pass_word.getText().toString();
		registInfo.ConfirmPassword = repeat_password.getText().toString();

		boolean cancel = false;
		// Each failing check overwrites focusView, so focus lands on the last failing field in
		// check order: email, phone, password, name, confirmation. For example, with an empty
		// email and an empty name, both fields show errors but name gets focus.
		View focusView = null;

		// 验证邮箱地址格式
		if (TextUtils.isEmpty(registInfo.Email)) {
			email.setError(getString(R.string.error_field_required));
			focusView = email;
			cancel = true;
		} else if (!FormatUtil.isEmail(registInfo.Email)) {
			// Reached only for non-empty input, so an empty field shows the required message and
			// never the format message.
			email.setError(getString(R.string.format_error_field));
			focusView = email;
			cancel = true;
		}

		// 验证手机号码格式
		if (TextUtils.isEmpty(registInfo.Phone)) {
			phone_number.setError(getString(R.string.error_field_required));
			focusView = phone_number;
			cancel = true;
		} else if (!FormatUtil.isMobileNO(registInfo.Phone)) {
			phone_number.setError(getString(R.string.format_error_field));
			focusView = phone_number;
			cancel = true;
		}

		// 验证密码是否为空
		if (TextUtils.isEmpty(registInfo.Password)) {
			pass_word.setError(getString(R.string.error_field_required));
			focusView = pass_word;
			cancel = true;
		}

		// 验证姓名是否为空
		if (TextUtils.isEmpty(registInfo.Name)) {
			name.setError(getString(R.string.error_field_required));
			focusView = name;
			cancel = true;
		}

		// 验证密码输入是否一致
		if (TextUtils.isEmpty(registInfo.ConfirmPassword)
				|| !registInfo.Password.equals(registInfo.ConfirmPassword)) {

			// Reached when the confirmation is empty or differs from the password.
			repeat_password.setError(getString(R.string.error_field_Inconsistent));
			focusView = repeat_password;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt registration and focus the
			// last form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user registration attempt.
			mLoginStatusMessageView.setText(R.string.login_progress_regist);

			// Indeterminate and cancelable: backing out closes the dialog but leaves the task
			// running, and mAuthTask stays set until onPostExecute, so taps on regist are still
			// ignored until then.
			mProDialog = ProgressDialog.show(RegistrationActivity.this, null,
					"正在注册，请稍后...", true, true);

			mAuthTask = new UserRegisterTask();
			// doInBackground runs off the UI thread and onPostExecute back on it, which is where
			// mAuthTask and the views are touched again.
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * 进入编辑界面后隐藏输入法键盘
	 */
	public void hideInputMethod() {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The mode above is for later focus; a keyboard already open is closed here.
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getWindow().getDecorView().getWindowToken(), 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated, so only the home (up) button reaches onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				// Zero for the enter animation keeps the revealed screen still while this one
				// fades out.
				overridePendingTransition(0, android.R.anim.fade_out);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with the window; the task's later dismiss then finds it closed.
		if (mProDialog != null) {
			mProDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Represents an asynchronous registration task used to register
	 * the user.
	 */
	public class UserRegisterTask extends
			AsyncTask<Void, Void, JsonResult<Boolean>> {

		@Override
		protected JsonResult<Boolean> doInBackground(Void... params) {
			JsonResult<Boolean> result = null;
			try {
				// Any exception, such as a network failure, is printed and leaves result null,
				// which onPostExecute reports as a generic failure.
				result = WebApi.register(registInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JsonResult<Boolean> result) {
			// Cleared first so the user can submit again after a failure.
			mAuthTask = null;

			if (mProDialog != null) {
				mProDialog.dismiss();
			}

			// A null result shows the local failure string; a failure reported by the server shows
			// its Error text as sent.
			if (result == null || !result.Success) {
				String error = "";
				if (result == null) {
					error = getResources().getString(
							R.string.register_result_failed);
				} else {
					error = result.Error;
				}
				Toast toast = Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				mLoginStatusMessageView
						.setText(R.string.login_progress_regist_success);
				Intent data = new Intent();
				data.putExtra("email", registInfo.Email);
				data.putExtra("psw", registInfo.Password);
				// Result code 1 is not RESULT_OK (which is -1), so the caller must compare against
				// 1; the email is under "email" and the password under "psw".
				setResult(1, data);
				finish();

			}
		}

	}

}
