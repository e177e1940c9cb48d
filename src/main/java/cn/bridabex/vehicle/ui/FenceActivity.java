/*
 * Lists the fences of one terminal, whose id comes from the "tid" extra, in a pull-to-refresh
 * list, and lets the user add, edit, disable, recover or delete them. query requests a page
 * through WebApi.getFence with this activity as callback, and onAsynchPostResult fills
 * FenceAdapter and switches between the list and an empty-or-error panel. Row taps record
 * clickedIndex and open an ActionSheet. Its choices either launch PostEnclosureActivity with
 * request code 1 or set webTypeFlag and run DeleteTask, which reloads on success. clickedIndex,
 * webTypeFlag and page carry state between these callbacks and must be set before the code that
 * reads them runs.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.bean.fence.EnclosureAreaType;
import cn.bridabex.vehicle.bean.fence.EnclosureAttribute;
import cn.bridabex.vehicle.bean.fence.EnclosureBaseItem;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.refresh.PullToRefreshBase;
import cn.bridabex.vehicle.refresh.PullToRefreshListView;
import cn.bridabex.vehicle.view.ActionSheet;

import java.util.ArrayList;

public class FenceActivity extends FragmentActivity implements HttpHelper.OnAsynchPostResult<EnclosureBaseItem.FenceListResult>,
	ActionSheet.ActionSheetListener {
	/**
	 * Null when no progress dialog is showing; start and stop both rely on this.
	 */
	private ProgressDialog mProDialog =null;
	private SharedVariables config;
	private TextView mnc_btn;
	private TextView mnc_n_text;
	private LinearLayout mnc_n_item;
	private LinearLayout mnc_y_item;
	private PullToRefreshListView push_list;
	private ListView fence_list;
	private FenceAdapter fenceAdapter;
	/**
	 * Terminal id from the "tid" extra; it is sent to getFence and passed on as the "sn" extra to
	 * PostEnclosureActivity.
	 */
	private String id;

	/**
	 * Mode sent with the fence id to WebApi.deleteFence: onOtherButtonClick sets 0 for delete, 1
	 * when the selected fence is enabled and 2 when it is disabled.
	 */
	private int webTypeFlag = 0;
	private HttpHelper.PostTask<EnclosureBaseItem.FenceListResult> task;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		config = SharedVariables.getInstance();
		
		id = getIntent().getStringExtra("tid");
		
		init();
		
		mnc_n_text.setText(getResources().getString(R.string.abc_action_fence_no_data));
		mnc_btn.setText(getResources().getString(R.string.add_mnc_soon));
		// Without a network no request is made. The panel text switches to the no-network message
		// and the button to refresh, and the button handler reads that text to retry.
		if (!config.isNetworkConnected()){
			mnc_n_text.setText(getResources().getString(R.string.abc_action_mnc_no_network));
			mnc_btn.setText(getResources().getString(R.string.abc_action_mnc_refresh));
			
		}else{
			startProgressDialog();//开启加载的dialog
			query();//网络请求解析json
		}
	}
	/**
	 * Page sent to getFence. Every assignment in this class sets it to 1, and onAsynchPostResult
	 * clears the adapter when it is 1, so each load replaces the list.
	 */
	private int page = 1;
	
	private void init(){
		push_list = ((PullToRefreshListView)findViewById(R.id.fence_list));
		mnc_n_item = (LinearLayout)findViewById(R.id.mnc_n_item);
		mnc_y_item = (LinearLayout)findViewById(R.id.mnc_y_item);
		mnc_btn = (TextView)findViewById(R.id.mnc_btn);
		mnc_n_text = (TextView)findViewById(R.id.mnc_n_text);
		
		fence_list=push_list.getRefreshableView();
		fenceAdapter =new FenceAdapter(this);
		fence_list.setAdapter(fenceAdapter);
		
		fence_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The list position is one ahead of the adapter index, so tapping position 1
				// selects adapter item 0; the next check uses the same shift.
				clickedIndex=position-1;
				setTheme(R.style.ActionSheetStyleIOS7);
				
				// The middle button reads 禁用 for an enabled fence and 恢复 for a disabled one.
				// Button indexes are the same either way, so onOtherButtonClick checks Enable
				// again.
				if (fenceAdapter.getItem(position - 1).Enable){
					ActionSheet.createBuilder(FenceActivity.this, getSupportFragmentManager())
					.setCancelButtonTitle(R.string.terminal_icon_cancle)
					.setOtherButtonTitles("编辑", "禁用", "删除")
					.setCancelableOnTouchOutside(true)
					.setListener(FenceActivity.this)
					.show();
				}else{
					ActionSheet.createBuilder(FenceActivity.this, getSupportFragmentManager())
					.setCancelButtonTitle(R.string.terminal_icon_cancle)
					.setOtherButtonTitles("编辑", "恢复", "删除")
					.setCancelableOnTouchOutside(true)
					.setListener(FenceActivity.this)
					.show();
				}
				

				
			}
		});
		
		
		
		push_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Only refresh type 1 starts a request; other types reach no query here.
				int pullType = push_list.getRefreshType();	
                // 1: pull-down refresh reloads from the first page
                if (pullType == 1){
                	page = 1;
                	query();
                }
			}
		});
		
		mnc_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button text doubles as state: while it reads add_mnc_soon the button opens
				// the editor for a new fence, otherwise it acts as a retry that first rechecks the
				// network.
				if (mnc_btn.getText().toString().equals(getResources().getString(R.string.add_mnc_soon))){
					Intent i =new Intent(FenceActivity.this,PostEnclosureActivity.class);
					i.putExtra("sn",id);
					startActivityForResult(i, 1);
				}else{
					if (!config.isNetworkConnected()){
						mnc_n_text.setText(getResources().getString(R.string.abc_action_mnc_no_network));
						mnc_btn.setText(getResources().getString(R.string.abc_action_mnc_refresh));
						
					}else{
						// Texts are reset to the no-data state before the request;
						// onAsynchPostResult overwrites them again if the load fails.
						mnc_n_text.setText(getResources().getString(R.string.abc_action_fence_no_data));
						mnc_btn.setText(getResources().getString(R.string.add_mnc_soon));
						startProgressDialog();//开启加载的dialog
						query();//网络请求解析json
					}
				}
			}
		});
	}
	
	private void query(){//网络请求
		// Cancelling the earlier task first keeps only the newest request in the field.
		if (task != null) task.cancel(false);
		
		try {
			task = WebApi.getFence(this, id, page);
		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fence, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
			case android.R.id.home:
				finish();
				overridePendingTransition(0, android.R.anim.fade_out);
				return true;
			case R.id.action_add_fence:
				Intent i = new Intent(this,PostEnclosureActivity.class);
				i.putExtra("sn", this.id);
				startActivityForResult(i, 1);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAsynchPostResult(HttpHelper.AsyncPostResult<EnclosureBaseItem.FenceListResult> result) {
		stopProgressDialog();
		// The pull-to-refresh indicator is stopped on every result, success or failure.
		this.push_list.onRefreshComplete();
		if (result.result != null && result.result.Success){
			this.mnc_n_text.setText(getResources().getString(R.string.abc_action_fence_no_data));
			this.mnc_btn.setText(getResources().getString(R.string.add_mnc_soon));
			// Page 1 means a fresh load, so old rows are cleared before the new Result list is
			// appended.
			if (page == 1){
	    		this.fenceAdapter.clear();
	    	}
			this.fenceAdapter.addAll(result.result.Result);
			// An empty first page leaves the adapter empty, so this toast is followed by the empty
			// panel below.
			if (result.result.Result.size()==0)
			{
				Toast.makeText(this, getResources().getString(R.string.abc_action_no_fence), Toast.LENGTH_LONG).show();}
		}else{
			// On failure the server's Error text is preferred. With no result object or a null
			// Error the bad-network string is used, and the button becomes a refresh button. Rows
			// already in the adapter stay.
			String s= result.result != null ? result.result.Error : null;
			mnc_n_text.setText(s != null ? s : getResources().getString(R.string.abc_action_mnc_bad_network));
			mnc_btn.setText(getResources().getString(R.string.abc_action_mnc_refresh));
		}
		
		// Visibility follows the adapter, not the last response: a failed reload over existing
		// rows keeps the list showing, while an empty adapter shows the panel with the texts set
		// above.
		if (fenceAdapter.isEmpty()){
			mnc_n_item.setVisibility(View.VISIBLE);
			push_list.setVisibility(View.GONE);
		}else{
			mnc_n_item.setVisibility(View.GONE);
			push_list.setVisibility(View.VISIBLE);
		}
	}
	/*** 围栏Adapter*/
	private class FenceAdapter extends ArrayAdapter<EnclosureBaseItem>{
		@Override
		public long getItemId(int position) {
			return position;
		}

		public FenceAdapter (Context context){
			super(context,R.layout.activity_fence_list_item,new ArrayList<EnclosureBaseItem>());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled. A view is inflated and its children cached in a ViewHolder only
			// when convertView is null; otherwise the cached holder is read from the tag.
			if (convertView == null) {
		        convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_fence_list_item, parent, false);
		        viewHolder = new ViewHolder();
		        viewHolder.fence_type=(TextView)convertView.findViewById(R.id.fence_type);
		        viewHolder.fence_info=(LinearLayout)convertView.findViewById(R.id.fence_info);
		        viewHolder.fence_time_section=(TextView)convertView.findViewById(R.id.fence_time_section);
		        viewHolder.fence_time_create=(TextView)convertView.findViewById(R.id.fence_time_create);
		        viewHolder.type=(TextView)convertView.findViewById(R.id.type);
		        convertView.setTag(viewHolder);
		    } else {
		        viewHolder = (ViewHolder)convertView.getTag();
		    }
			EnclosureBaseItem item = getItem(position);
			String name="";
			// Finds the area type whose value equals item.type; if none matches, name stays empty
			// and the label starts with ": ".
			for(EnclosureAreaType et :EnclosureAreaType.values())
			{
				if(et.getValue()==item.type)
				name=et.toString();
			}
			viewHolder.fence_type.setText(name+": "+item.Name);
			viewHolder.fence_time_create.setText(DateFormat.format("yy-MM-dd kk:mm", item.Created));
			viewHolder.fence_time_section.setText("有效时段: "+(item.StartTime!=null?DateFormat.format("kk:mm:ss",item.StartTime):"")+"~"+(item.EndTime!=null?DateFormat.format("kk:mm:ss",item.EndTime):""));
			// A recycled row still holds the previous item's attribute chips, so they are removed
			// before this item's are added.
			viewHolder.fence_info.removeAllViews();
			
			for(EnclosureAttribute ea :EnclosureAttribute.values())
			{
				// Attributes is a bit mask, and a chip is added for each attribute whose bits are
				// all set. With attributes of value 1 and 4, a mask of 5 shows both chips and a
				// mask of 4 shows only the second.
				if((item.Attributes&ea.getValue())==ea.getValue())
				{
					TextView tv = new TextView(FenceActivity.this);
					tv.setText(ea.toString());
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundResource(R.drawable.shape);
					tv.setPadding(3, 3, 3, 3);
					// An empty TextView 5 pixels wide follows each chip to space the chips apart.
					TextView tv1 = new TextView(FenceActivity.this);
					tv1.setWidth(5);
					viewHolder.fence_info.addView(tv);
					viewHolder.fence_info.addView(tv1);
				}
			}
			// Both branches set the text and the background, so a recycled row never keeps the
			// disabled label of an earlier item.
			if(!item.Enable){
				viewHolder.type.setText("已禁用!");
				viewHolder.type.setBackgroundResource(R.drawable.safe_timeline);
			}else{
				viewHolder.type.setBackgroundResource(R.drawable.safe_zone_item_icon);
				viewHolder.type.setText("");
			}
			return convertView;
		}
		private class ViewHolder{
			TextView type;
			LinearLayout fence_info;
			TextView fence_type;
			TextView fence_time_create;
			TextView fence_time_section;
		}
	}
	/**
	 * Adapter index of the last clicked row. It is read by onOtherButtonClick and by DeleteTask.
	 */
	private int clickedIndex;
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 opens the editor for the selected fence. Index 1 disables or recovers it (webTypeFlag
		// 1 or 2), index 2 asks for confirmation and then runs DeleteTask with webTypeFlag 0.
		switch (index){
		case 0:
			
			Intent i = new Intent(FenceActivity.this,PostEnclosureActivity.class);
			i.putExtra("type", fenceAdapter.getItem(clickedIndex).type);
			i.putExtra("id", fenceAdapter.getItem(clickedIndex).Id);
			i.putExtra("sn",id);
			this.startActivityForResult(i, 1);
			break;
		case 1:
			// Enable is read when the button is pressed: an enabled fence sends 1, a disabled one
			// sends 2.
			webTypeFlag = fenceAdapter.getItem(clickedIndex).Enable ? 1 : 2;
			startProgressDialog();
			new DeleteTask().execute();
			break;
		case 2:
			// The flag is set before the confirmation dialog, and DeleteTask runs only if 确定 is
			// pressed; cancelling sends nothing.
			webTypeFlag = 0;
			AlertDialog.Builder builder = new AlertDialog.Builder(FenceActivity.this);

			builder.setTitle("确定删除该围栏?");

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startProgressDialog();
					new DeleteTask().execute();
					
				}
			});
			builder.create().show();
			break;
		}
	}

	/** 停止加载progreesbar  */
	private void stopProgressDialog(){
		if (mProDialog != null){
			mProDialog.dismiss();
			mProDialog = null;
		}
	}
	/** 开始加载progreesbar  */
	private void startProgressDialog(){
		// Only one dialog is kept: a second start while one is showing does nothing, and
		// stopProgressDialog clears the field so the next start opens a new one.
		if (mProDialog == null){
			mProDialog = ProgressDialog.show(this, null, "加载中，请稍后...", true, true);
		}
	}
	public class DeleteTask extends AsyncTask<Integer, Void, JsonResult<Boolean> >{
		public DeleteTask() {
		}
		@Override
		protected JsonResult<Boolean> doInBackground(Integer... params) {
			// Runs off the main thread; any exception from the lookup or the request is printed
			// and becomes a null result.
			try {
				// clickedIndex is read when the task runs, not when the task is created.
				EnclosureBaseItem item = fenceAdapter.getItem(clickedIndex);
				return WebApi.deleteFence(item.Id,webTypeFlag);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(JsonResult<Boolean> result) {
			super.onPostExecute(result);
			
			stopProgressDialog();
			// On success the list is reloaded with the current page, without a progress dialog. On
			// failure the server Error is shown, or a string resource when no result came back.
			if (result != null && result.Success){
				query();
						
			}else{		
				String str = "";
				if (result == null){
					str = getResources().getString(R.string.change_pass_word_failed);
				}else{
					str = result.Error;
				}
				Toast.makeText(FenceActivity.this, str, Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the child screen returns with RESULT_CANCELED and a non-null Intent.
		if(data!=null&&resultCode==RESULT_CANCELED)
		{
			// Any request code is accepted here. With a network the list is reloaded from page 1;
			// otherwise only the panel texts change.
			if (!config.isNetworkConnected()){
				mnc_n_text.setText(getResources().getString(R.string.abc_action_mnc_no_network));
				mnc_btn.setText(getResources().getString(R.string.abc_action_mnc_refresh));
				
			}else{
				startProgressDialog();//开启加载的dialog
				page = 1;
				query();//网络请求解析json
			}
		}
		
	}
}
