/*
 * Shows the trips recorded for the configured terminal between a chosen start and end date-time,
 * loaded 20 rows at a time into a pull-to-refresh list. The date and time pickers rebuild the
 * start and end query strings and reload page 1, while pulling the list either reloads page 1 or
 * asks for the next page. Every list answer comes back through onAsynchPostResult, which uses
 * tripFlag to decide whether to replace the rows or append to them. A long press deletes a trip,
 * and the inner Delete callback then reloads every row loaded so far in one request. Tapping a row
 * opens VehicleRouteActivity with that trip's Id.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.bean.trip.TripModel;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.refresh.PullToRefreshBase;
import cn.bridabex.vehicle.refresh.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TripActivity extends BaseActivity implements HttpHelper.OnAsynchPostResult<TripModel.TripResultList> {

    /**
     * Holds the rows on screen; onAsynchPostResult clears or extends it and the click handlers
     * read Ids from it.
     */
    private TripAdapter tripAdapter;
    private PullToRefreshListView trip_list;
    /**
     * Shown in place of the list whenever the adapter is empty.
     */
    private LinearLayout layout;
    private TextView txt_timestart;
    private TextView txt_timeend;
    private TextView from_date;
    private TextView to_date;
    private LinearLayout from;
    private LinearLayout to;
    private LinearLayout record_play_l;
    /**
     * Query bounds sent to WebApi.getTrip, each built as date + "+" + time, such as startDate +
     * "+00:00:00"; every picker rebuilds the matching one.
     */
    private String start;
    private String end;
    private String startDate;
    private String endDate;
    /**
     * The defaults cover the whole day, so the first query returns all of today's trips.
     */
    private String startTime = "00:00:00";
    private String endTime = "23:59:59";
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Read once when the screen is created, so every picker opens at that moment rather than at
     * the value picked before.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * At most one list request is tracked; doQuery cancels the previous one before starting
     * another.
     */
    private HttpHelper.PostTask<TripModel.TripResultList> tripTask;
    private HttpHelper.PostTask<JsonResult.JsonResultBoolean> taskDelete;
    /**
     * One-based page of the last list request; pull-up raises it before asking, and a failed or
     * empty answer lowers it again.
     */
    private int tripPage = 1;
    /**
     * Null means no dialog is showing; startProgressDialog and stopProgressDialog keep to that
     * rule so only one dialog exists at a time.
     */
    private ProgressDialog mProDialog = null;
    /**
     * Always two decimals with an optional integer part, so 12.5 prints as "12.50" and 0.5 as
     * ".50".
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    private SharedVariables config;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        // Must be set before doQuery, which reads the terminal id from it.
        config = SharedVariables.getInstance();
        // Views must be found before setListener attaches handlers to them.
        init();
        setListener();
        // When offline, no request is made and the list keeps its empty initial state.
        if (config.isNetworkConnected()) {
            startProgressDialog();
            doQuery(tripPage, 20);
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_LONG).show();
        }

    }

    private void init() {
        trip_list = (PullToRefreshListView) findViewById(R.id.trip_list);
        tripAdapter = new TripAdapter(this);
        trip_list.getRefreshableView().setAdapter(tripAdapter);
        layout = (LinearLayout) findViewById(R.id.worn_layout);
        txt_timestart = (TextView) findViewById(R.id.txt_timestart);
        txt_timeend = (TextView) findViewById(R.id.txt_timeend);
        from_date = (TextView) findViewById(R.id.from_date);
        to_date = (TextView) findViewById(R.id.to_date);
        from = (LinearLayout) findViewById(R.id.from);
        to = (LinearLayout) findViewById(R.id.to);
        record_play_l = (LinearLayout) findViewById(R.id.record_play_l);
        // Both bounds start as today, giving a query from today 00:00:00 to today 23:59:59.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        startDate = formatter.format(curDate);
        endDate = formatter.format(curDate);
        from_date.setText(startDate);
        to_date.setText(endDate);
        start = startDate + "+" + startTime;
        end = endDate + "+" + endTime;
    }

    /**
     * True means the next answer replaces the list (fresh query or reload); false means it is
     * appended as a further page.
     */
    private boolean tripFlag = true;

    /**
     * The answer arrives at this activity's onAsynchPostResult because it passes itself as the
     * callback.
     */
    private void doQuery(int page, int pageSize) {
        if (tripTask != null) {
            // Passing false lets a request already underway finish, but it is marked cancelled.
            tripTask.cancel(false);
        }
        try {
            tripTask = WebApi.getTrip(this, config.terminal.tid, page, pageSize, start, end);
        } catch (Exception e) {
            // Any failure while starting the request is shown as a toast, and no callback will
            // then close a progress dialog opened by the caller.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void delete(String id) {
        if (taskDelete != null) {
            taskDelete.cancel(false);
        }
        try {
            // The answer goes to a new Delete callback rather than to this activity, so the list
            // handler never sees it.
            taskDelete = WebApi.deleteTrip(new Delete(), id);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void setListener() {
        trip_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TripActivity.this, VehicleRouteActivity.class);
                intent.putExtra("id", tripAdapter.getItem(position - 1).Id);//此处的减一，因为listview头部添加了一个refresh框
                startActivity(intent);
            }
        });
        trip_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Type 1 is treated as a pull-down that reloads from page 1, and type 2 as a
                // pull-up that fetches the next page; other values do nothing, leaving the spinner
                // until the next answer arrives.
                int pullType = trip_list.getRefreshType();
                if (pullType == 1) {
                    tripFlag = true;
                    tripPage = 1;
                    doQuery(tripPage, 20);
                } else if (pullType == 2) {
                    tripFlag = false;
                    // The page is raised before asking; if that page brings nothing,
                    // onAsynchPostResult lowers it again.
                    tripPage++;
                    doQuery(tripPage, 20);
                }
            }
        });
        trip_list.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TripActivity.this);
                builder.setTitle("确定删除该条历史记录?");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog stays open until the Delete callback closes it.
                        startProgressDialog();
                        // The same one-row header offset as on tap applies here.
                        TripActivity.this.delete(tripAdapter.getItem(position - 1).Id);
                    }
                });
                builder.create().show();
                return true;
            }
        });
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog = new DatePickerDialog(TripActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the + 1, and no zero padding is
                        // added, so month index 2 and day 5 become "-3-5".
                        startDate = new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();
                        from_date.setText(startDate);
                        start = startDate + "+" + startTime;
                        // A new bound starts over from page 1 and replaces the current rows.
                        tripFlag = true;
                        tripPage = 1;
                        startProgressDialog();
                        doQuery(tripPage, 20);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog = new DatePickerDialog(TripActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endDate = new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();
                        to_date.setText(endDate);
                        end = endDate + "+" + endTime;
                        tripFlag = true;
                        tripPage = 1;
                        startProgressDialog();
                        doQuery(tripPage, 20);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        txt_timestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog = new TimePickerDialog(TripActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hours and minutes are not padded, so 8:05 becomes "8:5:00" in the query
                        // and "8:5" on screen.
                        startTime = new StringBuilder().append(hourOfDay).append(":").append(minute).append(":").append("00").toString();
                        txt_timestart.setText(new StringBuilder().append(hourOfDay).append(":").append(minute).toString());
                        start = startDate + "+" + startTime;
                        tripFlag = true;
                        tripPage = 1;
                        startProgressDialog();
                        doQuery(tripPage, 20);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);//Yes 24 hour time
                timePickerDialog.show();
            }
        });
        txt_timeend.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  timePickerDialog = new TimePickerDialog(TripActivity.this, new TimePickerDialog.OnTimeSetListener() {
                      @Override
                      public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                          // Changing only the time keeps the chosen end date and resets paging
                          // just like a date change.
                          endTime = new StringBuilder().append(hourOfDay).append(":").append(minute).append(":").append("00").toString();
                          txt_timeend.setText(new StringBuilder().append(hourOfDay).append(":").append(minute).toString());
                          end = endDate + "+" + endTime;
                          tripFlag = true;
                          tripPage = 1;
                          startProgressDialog();
                          doQuery(tripPage, 20);
                      }
                  }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);//Yes 24 hour time
                  timePickerDialog.show();
              }
          }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_trip, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up button closes the screen and fades it out instead of using the default
            // transition.
            case android.R.id.home:
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Queries still running end with the screen, so no answer reaches it or its dialog.
        if (tripTask != null) {
            tripTask.cancel(false);
        }
        if (taskDelete != null) {
            taskDelete.cancel(false);
        }
        // Closing the dialog before the activity goes away keeps its window from outliving the
        // screen.
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onAsynchPostResult(HttpHelper.AsyncPostResult<TripModel.TripResultList> result) {
        // Stops the pull spinner for either pull direction, even when the request failed.
        trip_list.onRefreshComplete();
        stopProgressDialog();
        if (result.result != null && result.result.Success) {
            // Only replacing answers clear the list; pull-up pages are added after the existing
            // rows.
            if (tripFlag) {
                tripAdapter.clear();
            }
            if (result.result.Result.Data.size() > 0) {
                tripAdapter.addAll(result.result.Result.Data);
            } else {
                // An empty page 1 gets no toast; the empty layout below is shown instead.
                if (tripPage > 1) {
                    Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (result.result == null) {
            String error = getResources().getString(R.string.get_failed);
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        } else {
            String error = result.result.Error;
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        }
        // A pull-up that brought no rows leaves the page where it was.
        if (!tripFlag && (result.result == null || !result.result.Success || result.result.Result.Data.size() == 0)) {
            // For example, an empty third page sets tripPage back to 2, so the next pull-up asks
            // for page 3 again.
            tripPage--;
        }
        // The empty layout and the list are swapped so exactly one of them is visible after each
        // answer.
        if (tripAdapter.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
            trip_list.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
            trip_list.setVisibility(View.VISIBLE);
        }

    }

    private void startProgressDialog() {
        if (mProDialog == null) {
            // Indeterminate and cancelable, so the user can dismiss it with back while the request
            // runs.
            mProDialog = ProgressDialog.show(this, null, "加载中，请稍后...", true, true);
        }
    }

    /**
     * 隐藏进度条
     */
    private void stopProgressDialog() {
        if (mProDialog != null) {
            mProDialog.dismiss();
            mProDialog = null;
        }
    }

    /**
     * Backed by its own empty list so clear and addAll can change the rows.
     */
    private class TripAdapter extends ArrayAdapter<TripModel> {
        public TripAdapter(Context context) {
            super(context, R.layout.trip_list_item, new ArrayList<TripModel>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row view is inflated only when none is recycled; the holder keeps its child
            // views so later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.trip_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.e_time = (TextView) convertView.findViewById(R.id.e_time);
                viewHolder.destination = (TextView) convertView.findViewById(R.id.destination);
                viewHolder.mileage = (TextView) convertView.findViewById(R.id.mileage);
                viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
                viewHolder.fuel = (TextView) convertView.findViewById(R.id.fuel);
                viewHolder.avgSpeed = (TextView) convertView.findViewById(R.id.avgSpeed);
                viewHolder.s_time = (TextView) convertView.findViewById(R.id.s_time);
                viewHolder.departure = (TextView) convertView.findViewById(R.id.departure);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TripModel item = getItem(position);
            viewHolder.s_time.setText(DateFormat.format("MM-dd kk:mm", item.AcquisitionTimeBegin));
            viewHolder.e_time.setText(DateFormat.format("MM-dd kk:mm", item.AcquisitionTimeEnd));
            viewHolder.departure.setText(item.AddressBegin);
            viewHolder.destination.setText(item.AddressEnd);
            viewHolder.mileage.setText("里程 : " + df.format(item.Mileage) + "km");
            // Duration is the millisecond gap divided by 60000 with integer division, so 150000 ms
            // shows as "2min".
            viewHolder.duration.setText("时长 : " + (item.AcquisitionTimeEnd.getTime() - item.AcquisitionTimeBegin.getTime()) / (60 * 1000) + "min");
            viewHolder.fuel.setText("耗油 : " + df.format(item.Oil) + "L");
            viewHolder.avgSpeed.setText("平均速度 : " + df.format(item.SpeedAvg) + "km/h");
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever rows are cleared or reloaded.
            return position;
        }

        private class ViewHolder {
            TextView e_time;
            TextView destination;
            TextView mileage;
            TextView duration;
            TextView fuel;
            TextView avgSpeed;
            TextView s_time;
            TextView departure;
        }
    }

    /**
     * Handles the answer to a delete request; on failure it only closes the dialog and leaves the
     * list as it was.
     */
    private class Delete implements HttpHelper.OnAsynchPostResult<JsonResult.JsonResultBoolean> {
        @Override
        public void onAsynchPostResult(HttpHelper.AsyncPostResult<JsonResult.JsonResultBoolean> result) {
            TripActivity.this.stopProgressDialog();
            //todo 处理回调，failed、found、notauthed、notpowered等等
            if (result.result != null && result.result.Success) {
                TripActivity.this.tripFlag = true;
                // Reloads every row shown so far in one request, such as 60 rows from page 1 when
                // tripPage is 3, so the list keeps its length and the next pull-up still asks for
                // page 4 of 20.
                TripActivity.this.doQuery(1, tripPage * 20);
            }
        }
    }
}
