/*
 * Lets the user choose which alarm types send messages for the current terminal, then saves that
 * choice. On creation a GetConfigTask fetches the ids already chosen without blocking the main
 * thread. It then builds a MsgAlarmAdapter from the alarm names and ids in config.obdEnumMap
 * together with those chosen ids. The save button copies the adapter's list into msgConfigModel
 * and posts it through WebApi, with the activity itself as the reply callback. Both requests share
 * one progress dialog held in mProDialog.
 */
package cn.bridabex.vehicle.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.adapter.MsgAlarmAdapter;
import cn.bridabex.vehicle.adapter.ViewPagerAdapter;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.bean.MsgConfigModel;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

	public class MsgSetActivity extends BaseActivity implements HttpHelper.OnAsynchPostResult<JsonResult.JsonResultBoolean> {	
		
		private ViewPager mViewPager = null;
		private SlidingTabLayout mSlidingTabLayout = null;
		
		private ViewPagerAdapter viewPagerAdapter;
		private Button btn_save;
		private MsgAlarmAdapter msgAlarmAdapter;
		private SharedVariables config;
		private LayoutInflater mInflater;
		/**
		 * Pages for the ViewPager; only one is added, and it holds both the save button and the
		 * alarm list.
		 */
		private List<View> viewList = new ArrayList<View>();
		/**
		 * alarmList and alarmIds are filled together, so index i names and identifies the same
		 * alarm in both.
		 */
		private List<String> alarmList = new ArrayList<String>();
		private List<Long> alarmIds = new ArrayList<Long>();
		private HttpHelper.PostTask<JsonResult.JsonResultBoolean> task;
		private ListView msg_set_list;
		
		/**
		 * Ids chosen on the server; stays empty when the server returns no list.
		 */
		private List<Long> resultList = new ArrayList<Long>();
		private ProgressDialog mProDialog = null;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_msg_set);
			config = SharedVariables.getInstance();
			mInflater = getLayoutInflater();
			viewList.add(mInflater.inflate(R.layout.msg_set_pager_one, null));
			initView();
			startProgressDialog();
			new GetConfigTask().execute();
		}
		/**
		 * One model is reused for every save; tid and m are overwritten on each click.
		 */
		private MsgConfigModel msgConfigModel = new MsgConfigModel();
		private void initView() {
	        mViewPager = (ViewPager) findViewById(R.id.view_pager);
	        viewPagerAdapter = new ViewPagerAdapter(viewList);
	        mViewPager.setAdapter(viewPagerAdapter);
	        // These views live in the inflated pager page, so they are found through that page,
	        // not the activity layout.
	        btn_save = (Button) viewList.get(0).findViewById(R.id.btn_save);
	        msg_set_list = (ListView) viewList.get(0).findViewById(R.id.alarm_msg_list);
	      
	        // Entries follow the key iteration order of obdEnumMap, and the adapter receives them
	        // in that order.
	        for(Long key : config.obdEnumMap.keySet()){
	        	alarmList.add(config.obdEnumMap.get(key));
	        	alarmIds.add(key);
	        }
	        btn_save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					  // Nothing to save before the saved selection has loaded.
					  if (msgAlarmAdapter == null) {
						  return;
					  }
					  msgConfigModel.tid = config.terminal.tid;
					  // getList supplies the selection that is sent as m.
					  msgConfigModel.m =  msgAlarmAdapter.getList();
					  save();
				}
			});
		}
		private void save() {
	        // A save still pending is cancelled, so only the latest save's reply is reported.
	        if (task != null) {
	            task.cancel(false);
	        }
	        try {
	        	startProgressDialog();
	            task = WebApi.postConfig(this, msgConfigModel);
	        }
	        catch (Exception e) {
	            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	        }
	    }
		@Override
		public void onAsynchPostResult(
				HttpHelper.AsyncPostResult<JsonResult.JsonResultBoolean> result) {
			stopProgressDialog();
			 if (result.result != null && result.result.Success) {
	                Toast.makeText(getApplicationContext(), "配置成功", Toast.LENGTH_LONG).show();
	            } else {
	                // With no result at all the change_pass_word_failed string is shown; otherwise
	                // the server's Error text.
	                String errorString =  result.result == null ? getResources().getString(R.string.change_pass_word_failed) : result.result.Error;
	                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
	                
	            }
		}
		@Override
		 public boolean onCreateOptionsMenu(Menu menu) {
			// No menu is inflated; returning true still lets the empty options menu be shown.
			return true;
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean consumed = true;
	        switch (item.getItemId()) {
	            case android.R.id.home:
	            	finish();
	            	this.overridePendingTransition(0,
							android.R.anim.fade_out);
					break;
	            default:
	            	consumed = super.onOptionsItemSelected(item);
	        }
	        return consumed;
		}
		
		
		/**
		 * Runs the fetch on a background thread and hands the result to the main thread in
		 * onPostExecute.
		 */
		public class GetConfigTask extends AsyncTask<Void, Void, JsonResult<List<Long>>>{

			@Override
			protected JsonResult<List<Long>> doInBackground(Void... arg0) {
				JsonResult<List<Long>> result = null;
				try {
					// Any exception is only printed and leaves result null, which onPostExecute
					// treats as a failed load.
					result = WebApi.getMsgConfig(config.terminal.tid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JsonResult<List<Long>> result) {
				stopProgressDialog();
				// Success means Error is null; if Result is also null, resultList stays empty and
				// the list shows nothing selected.
				if (result != null && result.Error == null) {
					if(result.Result != null) {
						resultList = result.Result;
					}
					msgAlarmAdapter = new MsgAlarmAdapter(MsgSetActivity.this, alarmList, alarmIds, resultList);
			        msg_set_list.setAdapter(msgAlarmAdapter);
				} else {
					// When the request failed outright the toast says the load failed, and the list
					// never gets an adapter.
					String error = result == null ? getResources().getString(R.string.get_failed) : result.Error;
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}
				
			}
			
			
		}
		
		private void startProgressDialog() {
	    	if (mProDialog == null)
	    		mProDialog = ProgressDialog.show(this,null, "加载中，请稍后...",true,true);
	    }
	    private void stopProgressDialog() {
	    	if (mProDialog != null) {
	    		mProDialog.dismiss();
	    		mProDialog = null;
	    	}
	    }

		@Override
		protected void onDestroy() {
			// The dialog goes with the window, not after it.
			stopProgressDialog();
			super.onDestroy();
		}
	
	}
