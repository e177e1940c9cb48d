/*
 * Lists a terminal's diagnosis reports in a pull-to-refresh list and runs new diagnoses. Pages of
 * 20 rows come from WebApi.getExam, with p as the page number and examFlag choosing between
 * replacing and appending in the shared list callback. A row can be opened in ExamInfoActivity or
 * deleted, and after a delete every page loaded so far is fetched again. Starting a diagnosis
 * calls WebApi.exam and startExam, which runs two executors: a 100 ms tick that drives the
 * progress bar and a scrolling code list, and a 3 s poll of the report by examId. Both executors
 * post to the main-thread handler, which stops them at tick 200 and opens the report only if its
 * code and metadata times are set.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.JsonResult.JsonResultBoolean;
import cn.bridabex.vehicle.bean.JsonResult.JsonResultString;
import cn.bridabex.vehicle.bean.exam.DiagnosisReportItem;
import cn.bridabex.vehicle.bean.exam.DiagnosisReportItem.DiagnosisResult;
import cn.bridabex.vehicle.bean.exam.DiagnosisReportItem.DiagnosisResultList;
import cn.bridabex.vehicle.http.HttpHelper.AsyncPostResult;
import cn.bridabex.vehicle.http.HttpHelper.OnAsynchPostResult;
import cn.bridabex.vehicle.http.HttpHelper.PostTask;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.refresh.PullToRefreshBase;
import cn.bridabex.vehicle.refresh.PullToRefreshListView;
import cn.bridabex.vehicle.util.TroubleCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity itself receives the replies to list requests; the other request kinds each have
 * their own inner callback class.
 */
public class ExamActivity extends BaseActivity implements
		OnAsynchPostResult<DiagnosisResultList> {
	private PullToRefreshListView exam_list;
	private ExamAdapter examAdapter;
	/**
	 * Highest page requested so far, starting at 1. A pull-up increments it before sending the
	 * request, and the list callback takes it back when that page fails or comes back empty.
	 */
	private int p = 1;
	private PostTask<JsonResultBoolean> deleteTask;
	private PostTask<JsonResultString> examTask;
	/**
	 * List request in flight; getExam cancels it before sending another.
	 */
	private PostTask<DiagnosisResultList> task;
	private PostTask<DiagnosisResult> getTask;
	private PostTask<JsonResultBoolean> clearTask;
	private SharedVariables config;
	private ProgressDialog mProDialog = null;
	private ProgressBar exam_progressbar;
	/**
	 * Tick count, written by the progress executor's thread and reset by startExam; 200 ticks of
	 * 100 ms end a run.
	 */
	private int progress = 0;
	private ScheduledExecutorService progressPool, getResultPool;
	private LinearLayout exam_progress_item, worn_layout, mnc_y_item;
	/**
	 * Latest report fetched by polling; at tick 200 the handler reads its dtcode and dtmeta to
	 * choose between opening it and showing a timeout toast.
	 */
	private DiagnosisReportItem item = new DiagnosisReportItem();
	private ListView trouble;
	/**
	 * Backing rows of the scrolling code list, rebuilt in place on each tick; simpleAdapter maps
	 * each row's name and value keys to the code and description views.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter simpleAdapter = null;
	private Map<String, String> map;
	/**
	 * Start of the next window of nine entries in TroubleCode.codeKey and codeValue.
	 */
	private int codeIndex = 0;
	/**
	 * Id returned by the start request and sent by every poll; empty until a start succeeds.
	 */
	private String examId = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		config = SharedVariables.getInstance();
		exam_progressbar = (ProgressBar) findViewById(R.id.exam_progressbar);
		mnc_y_item = (LinearLayout) findViewById(R.id.mnc_y_item);
		worn_layout = (LinearLayout) findViewById(R.id.worn_layout);
		exam_progress_item = (LinearLayout) findViewById(R.id.exam_progress_item);
		exam_list = (PullToRefreshListView) findViewById(R.id.exam_list);
		trouble = (ListView) findViewById(R.id.trouble);
		simpleAdapter = new SimpleAdapter(this, list,
				R.layout.exam_anim_list_item, new String[] { "name", "value" },
				new int[] { R.id.trouble_code, R.id.trouble_desc });
		trouble.setAdapter(simpleAdapter);
		examAdapter = new ExamAdapter(this);
		exam_list.getRefreshableView().setAdapter(examAdapter);
		exam_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				int pullType = exam_list.getRefreshType();
				// 1: pull down to refresh, 2: pull up to load the next page
				if (pullType == 1) {
					// examFlag true makes the list callback clear the adapter before adding, so a
					// pull-down replaces the rows with page 1.
					examFlag = true;
					p = 1;
					getExam(p, 20);
				} else if (pullType == 2) {
					examFlag = false;
					// Pre-increment means the first pull-up asks for page 2; if that page brings
					// no rows, the callback decrements p again.
					getExam(++p, 20);
				}
			}
		});
		exam_list.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Row positions are one ahead of adapter indexes, so position 1 maps to
						// item 0; the view and delete actions below use the same offset.
						clickedIndex = position - 1;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ExamActivity.this);
						builder.setTitle("诊断");
						builder.setItems(
								new String[] { "查看", "删除" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Item 0 opens the report by its id; item 1 asks for
										// confirmation and deletes only on the positive button.
										switch (which) {
										case 0:
											Intent intent = new Intent(
													ExamActivity.this,
													ExamInfoActivity.class);
											intent.putExtra(
													"id",
													examAdapter
															.getItem(position - 1).id);
											startActivity(intent);
											break;
										case 1:
											AlertDialog.Builder builder = new AlertDialog.Builder(
													ExamActivity.this);
											builder.setTitle("确定删除该条保养信息?");
											builder.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
											builder.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The dialog stays up until DeleteExam's callback
															// dismisses it.
															startProgressDialog();
															deleteExam(examAdapter
																	.getItem(position - 1).id);
														}
													});
											builder.create().show();
											break;
										}
									}
								});
						builder.create().show();
					}
				});
		// The first page loads behind the blocking dialog, which the list callback dismisses.
		startProgressDialog();
		getExam(p, 20);
	}

	/**
	 * Each request helper here cancels its own earlier task before starting a new one, and a
	 * request that cannot be started shows the exception message as a toast.
	 */
	private void deleteExam(String id) {
		if (deleteTask != null) {
			deleteTask.cancel(false);
		}
		try {
			deleteTask = WebApi
					.deleteExam(new DeleteExam(), id);
		} catch (Exception e) {
			Toast.makeText(ExamActivity.this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void clearCode() {
		if (clearTask != null) {
			clearTask.cancel(false);
		}
		try {
			clearTask = WebApi
					.clearCode(new ClearCode(), config.terminal.tid);
		} catch (Exception e) {
			Toast.makeText(ExamActivity.this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The parameter p shadows the field, so callers pass the page explicitly; the reply goes to
	 * this activity's onAsynchPostResult.
	 */
	private void getExam(int p, int s) {
		if (task != null) {
			task.cancel(false);
		}
		try {
			task = WebApi.getExam(ExamActivity.this, config.terminal.tid, p, s);
		} catch (Exception e) {
			Toast.makeText(ExamActivity.this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the server to start a diagnosis on config.terminal.tid; the new report id arrives in
	 * Exam.
	 */
	private void exam() {
		if (examTask != null) {
			examTask.cancel(false);
		}
		try {
			examTask = WebApi.exam(new Exam(), config.terminal.tid);
		} catch (Exception e) {
			Toast.makeText(ExamActivity.this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Fetches the report for examId; the handler calls it on each 3 s poll.
	 */
	private void getExamById() {
		if (getTask != null) {
			getTask.cancel(false);
		}
		try {
			getTask = WebApi
					.getExamMsg(new GetExamById(), examId);
		} catch (Exception e) {
			Toast.makeText(ExamActivity.this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_exam, menu);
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
		// A diagnosis starts only when config reports a network connection; otherwise just a toast
		// is shown.
		case R.id.action_do:
			if (config.isNetworkConnected()) {
				startProgressDialog();
				exam();
				// Progress and polling start right away; the Exam callback restarts them once the
				// new examId arrives, or stops them when the start fails.
				startExam();
			} else {
				Toast.makeText(
						this,
						this.getResources().getString(
								R.string.network_not_connected),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.action_clean:
			startProgressDialog();
			clearCode();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Only a successful reply shows the confirmation toast. A null result falls back to the
	 * generic failure string; otherwise the server's Error is shown.
	 */
	private class ClearCode implements
			OnAsynchPostResult<JsonResultBoolean> {

		@Override
		public void onAsynchPostResult(
				final AsyncPostResult<JsonResultBoolean> result) {
			stopProgressDialog();
			String errorString;
			if (result.result != null && result.result.Success) {
				Toast.makeText(ExamActivity.this.getApplicationContext(), "故障码已清除",
						Toast.LENGTH_LONG).show();
			} else {
				if (result.result == null) {
					errorString = getResources().getString(
							R.string.get_result_failed);
				} else {
					errorString = result.result.Error;
				}
				Toast.makeText(ExamActivity.this.getApplicationContext(),
						errorString, Toast.LENGTH_LONG).show();
			}
		}
	}

	private class DeleteExam implements
			OnAsynchPostResult<JsonResultBoolean> {

		@Override
		public void onAsynchPostResult(
				final AsyncPostResult<JsonResultBoolean> result) {
			stopProgressDialog();
			exam_list.onRefreshComplete();
			String errorString;
			if (result.result != null && result.result.Success) {
				examFlag = true;
				// Reloads rows 1 to p*20 in one request so the list keeps every page loaded so
				// far; with p=3 it asks for page 1 of size 60. examFlag makes the callback replace
				// the rows.
				getExam(1, p * 20);
			} else {
				if (result.result == null) {
					errorString = getResources().getString(
							R.string.get_result_failed);
				} else {
					errorString = result.result.Error;
				}
				Toast.makeText(ExamActivity.this.getApplicationContext(),
						errorString, Toast.LENGTH_LONG).show();
			}
		}
	}

	private class Exam implements OnAsynchPostResult<JsonResultString> {

		@Override
		public void onAsynchPostResult(
				final AsyncPostResult<JsonResultString> result) {
			stopProgressDialog();
			String errorString;
			if (result.result != null && result.result.Success) {
				// Restarting resets progress to 0, so the 20-second window counts from the moment
				// examId is known.
				p = 1;
				examId = result.result.Result;
				startExam();
			} else {
				// On failure there is no report id to poll, so both executors started by the menu
				// action are stopped and the progress panel is hidden.
				progressPool.shutdown();
				getResultPool.shutdown();
				exam_progress_item.setVisibility(View.GONE);
				if (result.result == null) {
					errorString = getResources().getString(
							R.string.get_result_failed);
				} else {
					errorString = result.result.Error;
				}
				Toast.makeText(ExamActivity.this, errorString, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Shared reply handler for every list request: refresh, pull-up, the reload after a delete and
	 * the reload after a run.
	 */
	@Override
	public void onAsynchPostResult(
			final AsyncPostResult<DiagnosisResultList> result) {
		stopProgressDialog();
		exam_list.onRefreshComplete();
		String errorString;
		if (result.result != null && result.result.Success) {
			// The no-more-data toast appears only for pages past the first.
			if (examFlag) {
				examAdapter.clear();
			}
			if (result.result.Result.Data != null) {
				if (result.result.Result.Data.size() > 0) {
					examAdapter.addAll(result.result.Result.Data);
				} else if (p > 1) {
					Toast.makeText(ExamActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (result.result == null) {
				errorString = getResources().getString(
						R.string.get_result_failed);
			} else {
				errorString = result.result.Error;
			}
			Toast.makeText(ExamActivity.this.getApplicationContext(),
					errorString, Toast.LENGTH_LONG).show();
		}
		// A pull-up that failed or brought no rows gives its page back, so the next one asks for it
		// again.
		if (!examFlag && (result.result == null || !result.result.Success
				|| result.result.Result.Data == null || result.result.Result.Data.isEmpty())) {
			p--;
		}
		// Chooses between the empty-state layout and the list header after every reply, failures
		// included.
		if (examAdapter.isEmpty()) {
			worn_layout.setVisibility(View.VISIBLE);
			mnc_y_item.setVisibility(View.GONE);
		} else {
			worn_layout.setVisibility(View.GONE);
			mnc_y_item.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts from its own empty list; rows arrive only through clear and addAll in the list
	 * callback.
	 */
	private class ExamAdapter extends
			ArrayAdapter<DiagnosisReportItem> {

		private class ViewHolder {
			TextView exam_time, code_time, meta_time;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ExamAdapter(Context context) {
			super(context, R.layout.exam_item,
					new ArrayList<DiagnosisReportItem>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Newly inflated rows keep their three TextViews in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.exam_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.exam_time = (TextView) convertView
						.findViewById(R.id.exam_time);
				viewHolder.code_time = (TextView) convertView
						.findViewById(R.id.code_time);
				viewHolder.meta_time = (TextView) convertView
						.findViewById(R.id.meta_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DiagnosisReportItem item = getItem(position);
			viewHolder.exam_time.setText("[诊断时间] "
					+ DateFormat.format("yy-MM-dd kk:mm:ss", item.created));
			// The code and metadata times each show a done marker, or only the not-done marker
			// when null, so a row shows how far its report got.
			if (item.dtcode != null) {
				viewHolder.code_time.setText(DateFormat.format(
						"yy-MM-dd kk:mm:ss", item.dtcode) + "  [完成]");
			} else {
				viewHolder.code_time.setText("  [未完成]");
			}
			if (item.dtmeta != null) {
				viewHolder.meta_time.setText(DateFormat.format(
						"yy-MM-dd kk:mm:ss", item.dtmeta) + "  [完成]");
			} else {
				viewHolder.meta_time.setText("  [未完成]");
			}
			return convertView;
		}

	}

	/**
	 * Each successful poll replaces item. Once both dtcode and dtmeta are set, polling stops, but
	 * the ticks continue to 200 before the report opens. Failed polls are ignored and the next
	 * poll tries again.
	 */
	private class GetExamById implements
			OnAsynchPostResult<DiagnosisResult> {

		@Override
		public void onAsynchPostResult(
				final AsyncPostResult<DiagnosisResult> result) {
			if (result.result != null && result.result.Success) {
				item = result.result.Result;
				if (item.dtcode != null && item.dtmeta != null) {
					if (getResultPool != null) {
						getResultPool.shutdown();
					}
				}
			}
		}
	}

	/**
	 * Resets the tick count, the code window and the report, then replaces both executors. It runs
	 * once from the menu before examId is known and again from Exam once it arrives. Ticks start
	 * after 1 ms with 100 ms between them; polls start after 1 s and repeat every 3 s.
	 */
	private void startExam() {
		progress = 0;
		codeIndex = 0;
		// A run opens only its own report, never the one a previous run left here.
		item = new DiagnosisReportItem();
		exam_progress_item.setVisibility(View.VISIBLE);
		// Shutting down the old executor stops its future runs, so a restart does not leave two
		// schedules ticking the same bar.
		if (progressPool != null) {
			progressPool.shutdown();
		}
		progressPool = Executors.newSingleThreadScheduledExecutor();
		progressPool.scheduleWithFixedDelay(new ProgressThread(), 1, 100,
				TimeUnit.MILLISECONDS);
		if (getResultPool != null) {
			getResultPool.shutdown();
		}
		getResultPool = Executors.newSingleThreadScheduledExecutor();
		getResultPool.scheduleWithFixedDelay(new GetThread(), 1, 3,
				TimeUnit.SECONDS);
	}

	/**
	 * Runs on the executor thread, so it only counts and hands the value to the main thread in
	 * message 0.
	 */
	private class ProgressThread implements Runnable {
		public void run() {
			progress++;
			handler.obtainMessage(0, progress, 0).sendToTarget();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so both message kinds are
	 * handled there: 0 carries a tick count in arg1, and 1 asks for a poll.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The tick's own count comes with the message, so a late message still sees 200.
				exam_progressbar.setProgress(msg.arg1);
				if (msg.arg1 != 200) {
					// Each tick shows 9 consecutive codes starting at codeIndex. Wrapping once
					// codeIndex >= length - 8 keeps codeIndex + 8 in range, e.g. with 100 keys
					// codeIndex never exceeds 91 and reads at most index 99.
					if (codeIndex >= TroubleCode.codeKey.length - 8) {
						codeIndex = 0;
					}
					list.clear();
					for (int i = 0; i < 9; i++) {
						map = new HashMap<String, String>();
						map.put("name", TroubleCode.codeKey[codeIndex + i]);
						map.put("value", TroubleCode.codeValue[codeIndex + i]);
						list.add(map);
					}
					codeIndex = codeIndex + 9;
					simpleAdapter.notifyDataSetChanged();
				} else {
					// At tick 200 (about 20 s) the run ends: both executors stop, the report opens
					// or a timeout toast shows, and the list reloads from page 1 so the new row
					// appears.
					if (progressPool != null) {
						progressPool.shutdown();
					}
					if (getResultPool != null) {
						getResultPool.shutdown();
					}
					if (item.dtmeta != null && item.dtcode != null) {
						Intent intent = new Intent(ExamActivity.this,
								ExamInfoActivity.class);
						intent.putExtra("id", item.id);
						startActivity(intent);
					} else {
						Toast.makeText(ExamActivity.this, "请求超时",
								Toast.LENGTH_SHORT).show();
					}
					exam_progress_item.setVisibility(View.GONE);
					p = 1;
					examFlag = true;
					getExam(p, 20);
				}
			}
			// Posted by GetThread every 3 s, so each poll request is sent from the main thread.
			if (msg.what == 1) {
				getExamById();
			}
		};
	};
	/**
	 * True when the next list reply should replace the rows, false when it should append a page.
	 */
	private boolean examFlag = true;
	private int clickedIndex = 0;

	private class GetThread implements Runnable {
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Shows at most one cancellable, indeterminate dialog; calling it while a dialog is already up
	 * does nothing.
	 */
	private void startProgressDialog() {
		if (mProDialog == null)
			mProDialog = ProgressDialog.show(this, null, "加载中，请稍后...",
					true, true);

	}

	/**
	 * Nulling the field lets the next startProgressDialog show a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (mProDialog != null) {
			mProDialog.dismiss();
			mProDialog = null;
		}
	}

	/**
	 * Shutting down a scheduled executor drops its periodic tasks, so no ticks or polls are posted
	 * after the activity is gone. A start still on its way is dropped too, as its reply would
	 * restart them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (examTask != null) {
			examTask.cancel(false);
		}
		stopProgressDialog();
		if (progressPool != null) {
			progressPool.shutdown();
		}
		if (getResultPool != null) {
			getResultPool.shutdown();
		}
	}
}
