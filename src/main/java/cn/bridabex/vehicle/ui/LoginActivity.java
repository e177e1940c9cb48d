/*
 * Login runs in two stages. attemptLogin checks the fields and starts UserLoginTask, whose
 * background step sends the credentials through WebApi.login. Back on the main thread, a token is
 * stored in the "cookie" preference and in the application, the account is saved, and
 * WebApi.getTerminal is called with this activity as the callback. onAsynchPostResult then takes
 * the first vehicle and opens RealTimeActivity. The form stays hidden from the start of login
 * until an error is shown.
 */
package cn.bridabex.vehicle.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;
import cn.bridabex.vehicle.bean.LoginResult;
import cn.bridabex.vehicle.http.AppConfig;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;

/**
 * 登录：登录成功后保存令牌和账号，取第一辆车打开实时定位。
 */
public class LoginActivity extends BaseActivity implements
		HttpHelper.OnAsynchPostResult<LocationLogLiteItem.LocationResultList> {

	private EditText account;// 账号
	private EditText password;// 密码
	private CheckBox remember;// 记住密码
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;
	private SharedVariables config;
	private AppConfig.AccountInfo accountInfo;

	// 登录任务，非空时表示正在登录
	private UserLoginTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getActionBar().setDisplayShowHomeEnabled(false);

		config = SharedVariables.getInstance();
		account = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);
		remember = (CheckBox) findViewById(R.id.login_remember);
		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		// 已保存的账号填入输入框，记住密码时连同密码
		AppConfig.AccountInfo saved = AppConfig.getAccountInfo();
		// Empty saved values leave the fields as the layout defines them.
		if (!TextUtils.isEmpty(saved.Account)) {
			account.setText(saved.Account);
		}
		remember.setChecked(saved.IsRemember);
		// A password is filled in only when remembering was chosen, and without it the password is
		// dropped before saving.
		if (saved.IsRemember && !TextUtils.isEmpty(saved.Password)) {
			password.setText(saved.Password);
		}

		((Button) findViewById(R.id.login_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						attemptLogin();
					}
				});
		((Button) findViewById(R.id.login_register))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(LoginActivity.this,
								RegistrationActivity.class), 1);
					}
				});
	}

	private void attemptLogin() {
		// Taps are ignored while a login task runs; onPostExecute resets mAuthTask.
		if (mAuthTask != null) {
			return;
		}
		account.setError(null);
		password.setError(null);

		accountInfo = new AppConfig.AccountInfo();
		accountInfo.Account = account.getText().toString();
		accountInfo.Password = password.getText().toString();
		accountInfo.IsRemember = remember.isChecked();

		View focusView = null;
		// Password is checked before account, so when both are empty the focus goes to account,
		// the last one set.
		if (TextUtils.isEmpty(accountInfo.Password)) {
			password.setError(getString(R.string.error_field_required));
			focusView = password;
		}
		if (TextUtils.isEmpty(accountInfo.Account)) {
			account.setError(getString(R.string.error_field_required));
			focusView = account;
		}
		if (focusView != null) {
			focusView.requestFocus();
			return;
		}
		mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
		showProgress(true);
		mAuthTask = new UserLoginTask();
		// AsyncTask runs doInBackground off the main thread and onPostExecute back on it.
		mAuthTask.execute((Void) null);
	}

	/**
	 * 登录中隐藏表单，显示进度
	 */
	private void showProgress(boolean show) {
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private void showError(String error) {
		showProgress(false);
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Only request code 1, the registration screen, returning result code 1 with data fills the
	 * fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注册成功带回邮箱和密码
		if (requestCode == 1 && resultCode == 1 && data != null) {
			account.setText(data.getStringExtra("email"));
			password.setText(data.getStringExtra("psw"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAsynchPostResult(
			HttpHelper.AsyncPostResult<LocationLogLiteItem.LocationResultList> result) {
		// A null result.result means no usable reply; otherwise Success false carries the server's
		// Error.
		if (result.result == null || !result.result.Success) {
			showError(result.result == null ? getString(R.string.get_result_failed)
					: result.result.Error);
		} else if (result.result.Result == null || result.result.Result.isEmpty()) {
			showError(getString(R.string.login_no_terminal));
		} else {
			// Only the first vehicle of the list is used. It becomes the current vehicle that
			// other screens, such as AddMncActivity, read.
			config.terminal = result.result.Result.get(0);
			Intent intent = new Intent(this, RealTimeActivity.class);
			// RealTimeActivity receives tid as a string extra, not as a long.
			intent.putExtra("tid", String.valueOf(config.terminal.tid));
			startActivity(intent);
		}
	}

	/**
	 * 后台登录任务
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, LoginResult> {

		@Override
		protected LoginResult doInBackground(Void... params) {
			LoginResult result = null;
			try {
				// Any exception becomes a null result, which onPostExecute treats as a failed
				// login.
				result = WebApi.login(accountInfo, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			// Cleared first so that a failed attempt can be retried.
			mAuthTask = null;
			// No access token means failure. error_description is shown when the reply has one,
			// otherwise a generic message.
			if (result == null || TextUtils.isEmpty(result.access_token)) {
				showError(result == null || TextUtils.isEmpty(result.error_description)
						? getString(R.string.login_failed) : result.error_description);
				return;
			}
			// Stored as token_type, a space and the token: type bearer and token abc give "bearer
			// abc". commit writes before returning, so the value is in place before getTerminal
			// runs.
			SharedVariables.preferences.edit()
					.putString("cookie", result.token_type + " " + result.access_token)
					.commit();
			config.result = result;
			// Without remembering, the password is dropped before saving, so only the account is
			// kept.
			if (!accountInfo.IsRemember) {
				accountInfo.Password = null;
			}
			AppConfig.setAccountInfo(accountInfo);
			try {
				// The rest of the login arrives in onAsynchPostResult, and the progress view stays
				// up until then.
				WebApi.getTerminal(LoginActivity.this);
			} catch (Exception e) {
				showError(e.getMessage());
			}
		}
	}
}
