/*
 * Shows a notice dialog on open, then sends the typed title and body to the server through
 * WebApi.feedBack, passing this activity as the callback for the outcome. Each submit overwrites
 * the shared FeedBackItem from the fields and shows a progress dialog. onAsynchPostResult closes
 * that dialog and shows either a thank-you toast or a retry toast.
 */
package cn.bridabex.vehicle.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.FeedBackItem;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.WebApi;

public class FeedBackActivity extends BaseActivity implements HttpHelper.OnAsynchPostResult<JsonResult.JsonResultBoolean>{
	private EditText title; // 标题
    private EditText content; // 内容
	private Button btn_commit; // 提交按钮
	private ProgressDialog mProDialog;
	private HttpHelper.PostTask<JsonResult.JsonResultBoolean> task;
	/**
	 * Reused for every submit, its title and contents are replaced from the fields before each
	 * request, so nothing from an earlier attempt is kept.
	 */
	private FeedBackItem item = new FeedBackItem();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.of_dialog_alert_icon);
		builder.setTitle("提示");
		builder.setMessage(getResources().getString(R.string.noticeMessage));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.create().show();
		title=(EditText)findViewById(R.id.title);
		content=(EditText)findViewById(R.id.content);
		btn_commit=(Button)findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.title = title.getText().toString();
				item.contents = content.getText().toString();
				
				boolean isOK = true;
				// Sending is blocked only when both fields are empty; title "a" with an empty body
				// still passes, since && needs both checks to be true.
				if (TextUtils.isEmpty(item.title) && TextUtils.isEmpty(item.contents)) {
					isOK = false;
				}
				if (isOK) {
					startProgressDialog();
					feedBack();
				}
				
			}
		});
	}
	// 建议
	private void feedBack() {
		// Cancels any earlier request before starting a new one, so the field holds only the
		// newest task.
		if (task != null) task.cancel(false);
		
		try {
			task = WebApi.feedBack(this, item);
		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAsynchPostResult(HttpHelper.AsyncPostResult<JsonResult.JsonResultBoolean> result) {
		stopProgressDialog();
		// A missing result object and Success false both lead to the retry message.
		if (result.result != null && result.result.Success) {
			Toast.makeText(getApplicationContext(), "感谢您对于我们公司的建议,对于您提交的建议,我们会尽快做出改进", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), "网络暂时比较拥堵,请重试",Toast.LENGTH_LONG).show();
		}
	}
	
	private void startProgressDialog(){
		// Creating a dialog only when none exists keeps repeated taps from stacking dialogs;
		// stopProgressDialog clears the field so the next request can open a new one.
		if (mProDialog == null){
			mProDialog = ProgressDialog.show(FeedBackActivity.this, null, "加载中，请稍后...", true, true);
		}
	}
	
	private void stopProgressDialog(){
		if (mProDialog != null){
			mProDialog.dismiss();
			mProDialog = null;
		}
	}
}
