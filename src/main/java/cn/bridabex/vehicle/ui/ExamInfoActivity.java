/*
 * Shows one diagnosis report, whose id arrives in the "id" intent extra. onCreate shows a blocking
 * dialog and requests the report through WebApi.getExamMsg. The reply comes back to this
 * activity's onAsynchPostResult, which dismisses the dialog, fills the metadata list and creation
 * time, and shows the first trouble code. InfoAdapter renders each metadata item from the first
 * entry of its description, value and unit lists.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.exam.DiagnosisReportItem.DiagnosisResult;
import cn.bridabex.vehicle.bean.exam.OBDMetadataItem;
import cn.bridabex.vehicle.http.HttpHelper.AsyncPostResult;
import cn.bridabex.vehicle.http.HttpHelper.OnAsynchPostResult;
import cn.bridabex.vehicle.http.HttpHelper.PostTask;
import cn.bridabex.vehicle.http.WebApi;

import java.util.ArrayList;

public class ExamInfoActivity extends BaseActivity implements
		OnAsynchPostResult<DiagnosisResult> {
	private ListView exam_msg_list;
	private InfoAdapter infoAdapter;
	private String id = "";
	private PostTask<DiagnosisResult> task;
	private ProgressDialog mProDialog = null;
	private TextView exam_info_time, guzang, guzangid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		exam_msg_list = (ListView) findViewById(R.id.exam_msg_list);
		exam_info_time = (TextView) findViewById(R.id.exam_info_time);
		infoAdapter = new InfoAdapter(this);
		exam_msg_list.setAdapter(infoAdapter);
		guzang = (TextView) findViewById(R.id.guzang);
		// id must be set before getExam sends it; getStringExtra gives null when the extra is
		// missing.
		id = getIntent().getStringExtra("id");
		startProgressDialog();
		getExam();
	}

	/**
	 * Cancels any earlier request before sending a new one; a request that cannot be started shows
	 * the exception message as a toast.
	 */
	private void getExam() {
		if (task != null) {
			task.cancel(false);
		}
		try {
			task = WebApi
					.getExamMsg(ExamInfoActivity.this, id);
		} catch (Exception e) {
			Toast.makeText(ExamInfoActivity.this, e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items are added; the home button is
		// handled below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onAsynchPostResult(
			final AsyncPostResult<DiagnosisResult> result) {
		stopProgressDialog();
		String errorString;
		// The creation time is set only when metas is non-null, so a report without metadata keeps
		// the layout's time text.
		if (result.result != null && result.result.Success) {
			if (null != result.result.Result) {
				if (result.result.Result.metas != null) {
					infoAdapter.addAll(result.result.Result.metas);
					exam_info_time.setText(DateFormat.format("yy-MM-dd kk:mm",
							result.result.Result.created));
				}
				if (result.result.Result.codes != null) {
					// Only the first code is shown. An empty list throws here and is swallowed,
					// leaving guzang with its layout text.
					try {
						guzang.setText(result.result.Result.codes.get(0).toString());
					} catch (Exception e) {
						// no trouble code to show
					}
				}
			}
		} else {
			// A null result falls back to the generic failure string; otherwise the server's Error
			// message is shown.
			if (result.result == null) {
				errorString = getResources().getString(
						R.string.get_result_failed);
			} else {
				errorString = result.result.Error;
			}
			Toast.makeText(ExamInfoActivity.this.getApplicationContext(),
					errorString, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Backed by its own empty list, which the reply fills once through addAll.
	 */
	private class InfoAdapter extends
			ArrayAdapter<OBDMetadataItem> {

		private class ViewHolder {
			TextView msg_name, msg_value;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public InfoAdapter(Context context) {
			super(context, R.layout.exam_msg_item,
					new ArrayList<OBDMetadataItem>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.exam_msg_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.msg_name = (TextView) convertView
						.findViewById(R.id.msg_name);
				viewHolder.msg_value = (TextView) convertView
						.findViewById(R.id.msg_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			OBDMetadataItem item = getItem(position);
			// Only index 0 of des, values and unit is shown, and value and unit are joined with no
			// space: 80 and km/h give 80km/h.
			viewHolder.msg_name.setText(item.des.get(0));
			viewHolder.msg_value.setText(item.values.get(0) + item.unit.get(0));
			return convertView;
		}
	}

	private void startProgressDialog() {
		if (mProDialog == null)
			mProDialog = ProgressDialog.show(this, null, "加载中，请稍后...",
					true, true);

	}

	/**
	 * Nulling the field lets startProgressDialog show a new dialog next time.
	 */
	private void stopProgressDialog() {
		if (mProDialog != null) {
			mProDialog.dismiss();
			mProDialog = null;
		}
	}

}
