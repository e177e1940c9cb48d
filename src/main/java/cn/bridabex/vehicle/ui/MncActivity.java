/*
 * Shows the current terminal's maintenance records in a pull-to-refresh list, twenty per page, and
 * lets the user add, edit or delete them. Every load goes through getMnc, and its reply lands in
 * GetMnc. The shared mncFlag tells that reply whether to replace the rows (true) or append a page
 * (false), and mncPage holds the last page asked for. Adding and editing happen in AddMncActivity
 * under request code 11, and a result code of 11 reloads the list from page 1. A successful delete
 * reloads every row fetched so far in one request, and one progress dialog in mProDialog covers
 * the requests.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.bean.maintain.MaintainModel;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.refresh.PullToRefreshBase;
import cn.bridabex.vehicle.refresh.PullToRefreshListView;

import java.util.ArrayList;

public class MncActivity extends BaseActivity {

    /**
     * Only the latest list request is kept; starting another cancels this one first.
     */
    private HttpHelper.PostTask<MaintainModel.MaintainList> mncTask;
    private PullToRefreshListView mnc_list;

    private MncAdapter mncAdapter;
    /**
     * One-based number of the last page requested; pull-up raises it, while pull-down and a reload
     * after editing set it back to 1.
     */
    private int mncPage = 1;

    private LinearLayout mnc_n_item;
    private LinearLayout mnc_y_item;
    /**
     * Its text doubles as its mode: while it reads add_mnc_soon a tap opens the add screen,
     * otherwise it acts as the retry button shown when there is no network.
     */
    private TextView mnc_btn;
    private TextView mnc_n_text;
    private TextView mnc_l;
    /**
     * Non-null exactly while a dialog opened by startProgressDialog is showing.
     */
    private ProgressDialog mProDialog = null;
    private SharedVariables config;

    /**
     * True when the next reply replaces the rows, false when it appends a page from a pull-up.
     */
    private boolean mncFlag = true;
    private HttpHelper.PostTask<JsonResult.JsonResultBoolean> deleteTask;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mnc);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		config = SharedVariables.getInstance();
		initmnc();
		// Appends the terminal's l value in square brackets to the label text.
		mnc_l.setText(getResources().getString(R.string.abc_action_mnc_text)+ "["
				+ config.terminal.l + "]");
		mnc_n_text
				.setText(getResources().getString(R.string.abc_action_mnc_no_data));
		mnc_btn.setText(getResources().getString(R.string.add_mnc_soon));
		
		// With no network no request is sent; the empty-state text and the button switch to the
		// retry form, and the button's click handler sends the first request later.
		mncPage = 1;
		if (!config.isNetworkConnected()) {
			mnc_n_text.setText(getResources().getString(
					R.string.abc_action_mnc_no_network));
			mnc_btn.setText(getResources().getString(
					R.string.abc_action_mnc_refresh));
		} else {
			// GetMnc closes this dialog when the reply arrives.
			startProgressDialog();
			getMnc(mncPage, 20);
		}
	}
    
    private void initmnc() {
    	mnc_list = (PullToRefreshListView) findViewById(R.id.mnc_list);
    	mnc_n_item = (LinearLayout) findViewById(R.id.mnc_n_item);
    	mnc_y_item = (LinearLayout) findViewById(R.id.mnc_y_item);
    	mnc_btn = (TextView) findViewById(R.id.mnc_btn);
    	mnc_n_text = (TextView) findViewById(R.id.mnc_n_text);
    	mnc_l = (TextView) findViewById(R.id.mnc_l);

    	mncAdapter = new MncAdapter(this);
    	// The adapter goes on the inner list view, which the pull-to-refresh wrapper exposes
    	// through getRefreshableView.
    	mnc_list.getRefreshableView().setAdapter(mncAdapter);

        mnc_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 is a pull-down that reloads page 1 and replaces the rows, and type 2 a
                // pull-up that appends the next page; any other type sends no request.
                int pullType = mnc_list.getRefreshType();
                if (pullType == 1) {
                	mncFlag = true;
                	mncPage = 1;
                	getMnc(mncPage, 20);
                } else if (pullType == 2) {
                	mncFlag = false;
                    // The counter advances before the request; GetMnc steps it back when that page
                    // brings no rows.
                    mncPage++;
                    getMnc(mncPage, 20);
                }
            }
        });
        mnc_list.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Each row tap offers edit (index 0) or delete (index 1).
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MncActivity.this);
						builder.setTitle("保养"); 
						final String[] items = {"编辑", "删除"}; 
						builder.setItems(items,
								new DialogInterface.OnClickListener() { 
									public void onClick(
											DialogInterface dialog,
											int which) {
										switch (which){
										case 0:
											Intent mncIntent = new Intent(MncActivity.this,
													AddMncActivity.class);
											mncIntent.putExtra("tid",
													config.terminal.tid);
											// The click position runs one ahead of the adapter
											// index, so position - 1 picks the tapped record:
											// position 1 reads item 0.
											mncIntent.putExtra("id",
													mncAdapter.getItem(position - 1).Id);
											// onActivityResult watches for request code 11 to
											// reload the list.
											startActivityForResult(mncIntent, 11);
										break;
										case 1:
											AlertDialog.Builder builder = new AlertDialog.Builder(
													MncActivity.this);
											builder.setTitle("确定删除该条保养信息?");
											builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								                public void onClick(DialogInterface dialog, int which) {
								                    dialog.dismiss();
								                }
								            });
								            // Only the positive button deletes; the id is read
								            // from the adapter when the user confirms, using the
								            // same position - 1 offset.
								            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								                public void onClick(DialogInterface dialog, int which) {
								                	startProgressDialog();
								                	deleteMnc(mncAdapter.getItem(position - 1).Id);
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
        mnc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the current string resource, so the branch follows whichever
                // text the last network check left on the button.
                if (mnc_btn.getText().toString().equals(getResources().getString(R.string.add_mnc_soon))) {
                	Intent mncIntent = new Intent(MncActivity.this, AddMncActivity.class);
        			mncIntent.putExtra("tid", config.terminal.tid);
        			startActivityForResult(mncIntent, 11);
                } else {
                    // The network is checked again; if it is still missing, the retry form stays.
                    if (!config.isNetworkConnected()) {
                        mnc_n_text.setText(getResources().getString(R.string.abc_action_mnc_no_network));
                        mnc_btn.setText(getResources().getString(R.string.abc_action_mnc_refresh));
                    } else {
                    	mnc_n_text.setText(getResources().getString(R.string.abc_action_mnc_no_data));
                        mnc_btn.setText(getResources().getString(R.string.add_mnc_soon));
                        startProgressDialog();
                        mncFlag = true;
                        // mncPage is not changed here, so the page the counter holds is requested
                        // and replaces the rows.
                        getMnc(mncPage, 20);
                    }
                }
            }
        });
        
    }
    /**
     * A new GetMnc callback is made for each call; a WebApi exception never reaches the callback
     * and shows up as a long toast with its message instead.
     */
    private void getMnc(int page, int size) {
        if (mncTask != null) {
            mncTask.cancel(false);
        }
        try {
            mncTask = WebApi.getCarMnc(new GetMnc(), config.terminal.tid, page, size);
        }
        catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Same cancel-then-start pattern as getMnc, with DeleteMnc as the callback.
     */
    private void deleteMnc(String id) {
        if (deleteTask != null) {
        	deleteTask.cancel(false);
        }
        try {
        	deleteTask = WebApi.deleteCarMnc(new DeleteMnc(), id);
        }
        catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mnc, menu);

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
            // Adding passes only the tid; editing also passes the record id.
            case R.id.action_mnc_add:
            	Intent mncAddIntent = new Intent(this, AddMncActivity.class);
            	mncAddIntent.putExtra("tid", config.terminal.tid);
            	startActivityForResult(mncAddIntent, 11);
                break;
            default:
            	consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 11:
			// Only result code 11 triggers the reload; any other result leaves the list as it was.
			if (resultCode == 11) {
				mncFlag = true;
				mncPage = 1;
				getMnc(mncPage, 20);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    private class GetMnc implements  HttpHelper.OnAsynchPostResult<MaintainModel.MaintainList>{
        @Override
        public void onAsynchPostResult(HttpHelper.AsyncPostResult<MaintainModel.MaintainList> result) {
        	// Both the dialog and the pull-to-refresh spinner are stopped first, whatever the
        	// outcome.
        	stopProgressDialog();
        	mnc_list.onRefreshComplete();
            if (result.result != null && result.result.Success) {
                // In replace mode the old rows are dropped only after the reply succeeds; a failed
                // reply keeps them.
                if (mncFlag) mncAdapter.clear();
                if (result.result.Result.Data != null) {
                	if(result.result.Result.Data.size() > 0) {
                		mncAdapter.addAll(result.result.Result.Data);
                	} else {
                		// An empty page after the first means the data has run out; an empty first
                		// page just leaves the list empty.
                		if (mncPage > 1) {
                			Toast.makeText(MncActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                		}
        			}
                }
            }
            // A pull-up that failed or brought no rows gives its page back, so the next one asks for
            // it again.
            if (!mncFlag && (result.result == null || !result.result.Success
                    || result.result.Result.Data == null || result.result.Result.Data.isEmpty())) {
                mncPage--;
            }

            // The empty-state block and the list block are swapped by what the adapter holds after
            // this reply, not by what the reply itself held.
            if (mncAdapter.isEmpty()) {
                mnc_n_item.setVisibility(View.VISIBLE);
                mnc_y_item.setVisibility(View.GONE);
            } else {
                mnc_n_item.setVisibility(View.GONE);
                mnc_y_item.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // A reply after this would reach a closed window, so the requests are dropped with the dialog.
        if (mncTask != null) {
            mncTask.cancel(false);
        }
        if (deleteTask != null) {
            deleteTask.cancel(false);
        }
        stopProgressDialog();
        super.onDestroy();
    }

    private class DeleteMnc implements  HttpHelper.OnAsynchPostResult<JsonResult.JsonResultBoolean>{
        @Override
        public void onAsynchPostResult(HttpHelper.AsyncPostResult<JsonResult.JsonResultBoolean> result) {
            // On a failed delete only the dialog is closed and the list stays as it was.
            stopProgressDialog();
            if (result.result != null && result.result.Success) {
            	mncFlag = true;
            	// Reloads every row seen so far in one replacing request: with mncPage at 3 it
            	// asks for page 1 with size 60. mncPage stays at 3, so the next pull-up asks for
            	// page 4 of 20, which starts after row 60.
            	getMnc(1, mncPage * 20);
            }
        }

    }
    
    /**
     * Backs the list with MaintainModel rows; the list starts empty, and rows arrive through clear
     * and addAll in GetMnc.
     */
    private class MncAdapter extends ArrayAdapter<MaintainModel> {
        public MncAdapter(Context context) {
            super(context, R.layout.mnc_list_item, new ArrayList<MaintainModel>());
        }

        @Override
        public long getItemId(int position) {
            // The row's position serves as its id, since the records carry a string Id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated and its three text views cached in a ViewHolder tag only when no
            // recycled view is given; recycled views reuse that tag.
            if (convertView == null) {
            	convertView = LayoutInflater.from(getContext()).inflate(R.layout.mnc_list_item, parent, false);
                viewHolder = new ViewHolder();
            	viewHolder.mnc_time = (TextView) convertView.findViewById(R.id.mnc_time);
                viewHolder.mnc_fee = (TextView) convertView.findViewById(R.id.mnc_fee);
                viewHolder.mnc_mile = (TextView) convertView.findViewById(R.id.mnc_mile);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final MaintainModel item = getItem(position);
            viewHolder.mnc_fee.setText(item.MaintainFee);
            viewHolder.mnc_mile.setText(item.MaintainMile);
            // The pattern gives a two-digit year, then month and day, separated by dashes.
            viewHolder.mnc_time.setText(DateFormat.format("yy-MM-dd", item.MaintainDate));

            return convertView;
        }
        private class ViewHolder {
        	TextView mnc_fee;
            TextView mnc_mile;
            TextView mnc_time;
        }
    }
    
    private void startProgressDialog() {
    	// Does nothing while a dialog is already up, so overlapping requests share one dialog; the
    	// dialog is indeterminate and can be cancelled with the back key.
    	if (mProDialog == null)
    		mProDialog = ProgressDialog.show(this,null, "加载中，请稍后...",true,true);
    }
    private void stopProgressDialog() {
    	if (mProDialog != null) {
    		mProDialog.dismiss();
    		// Cleared so the next startProgressDialog opens a fresh dialog.
    		mProDialog = null;
    	}
    }
}
