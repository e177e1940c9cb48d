/*
 * Shows one recorded trip of a vehicle on a Baidu map with a summary of its time, length, fuel and
 * average speed. onCreate wires the views, hides the map's own logo and zoom children, sets zoom
 * 15 and registers listeners, then either sends the trip query through WebApi.queryLoc with this
 * activity as callback or, when offline, shows a network dialog. The answer arrives in
 * onAsynchPostResult, which closes the progress dialog, hands the logs to route for drawing and
 * fills the summary fields. The pending task, the geocoders and the MapView are released in
 * onDestroy, and MapView also follows onResume and onPause.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;
import cn.bridabex.vehicle.bean.trip.TripModel;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.view.CustomProgressDialog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class VehicleRouteActivity extends BaseActivity implements
		HttpHelper.OnAsynchPostResult<TripModel.TripResult> {
	private String url = "http://203.0.113.10:8011/api/location/trip/";
	boolean flag = true;
	private ScheduledExecutorService pool = Executors
			.newScheduledThreadPool(1);
	public static final int MOVE_OK = 0;
	private String id;
	/**
	 * Car icon that route puts at the last logged point of the trip.
	 */
	private BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.map_car);
	/**
	 * Start icon that route puts at the first logged point.
	 */
	private BitmapDescriptor begin = BitmapDescriptorFactory
			.fromResource(R.drawable.map_record_start);
	private BitmapDescriptor last = BitmapDescriptorFactory
			.fromResource(R.drawable.map_route_end);
	private MapStatus mMapStatus;
	private MapStatusUpdate mMapStatusUpdate;
	private Marker mar;
	private Iterator<LocationLogLiteItem> iterator;
	private LatLng latLng;
	private Button map_pause, map_play_back, map_play_fast;
	private LinearLayout record_play_l;
	private InfoWindow.OnInfoWindowClickListener listener = null;
	private GeoCoder mSearch;
	private GeoCoder mSearchLast;
	private LatLng p1;
	private LatLng p2;
	private LocationLogLiteItem one;
	private OverlayOptions ov;
	private TextView speed,date;
	private List<Runnable> listRunnable;
	private CustomProgressDialog progressDialog = null;
	private TextView   tm,time_text;
	private Calendar c = Calendar.getInstance();
	private SharedVariables config;
	private TextView time,time_cost,rode_long,oil,speed_avg;
	private LinearLayout data_button;
	/**
	 * Number of log entries in the last trip passed to route; it decides whether a start marker, a
	 * polyline or both are drawn.
	 */
	private int size;
	/**
	 * Polyline coordinates, rebuilt on each route call that has at least two logs.
	 */
	private List<LatLng> points;
	private List<LatLng> point;


	private ImageButton zoomin;
	private ImageButton zoomout;

	private BitmapDescriptor car_normal = BitmapDescriptorFactory
			.fromResource(R.drawable.normal);

	private BitmapDescriptor car_off = BitmapDescriptorFactory
			.fromResource(R.drawable.off);

	private BitmapDescriptor car_alarm = BitmapDescriptorFactory
			.fromResource(R.drawable.alarm);

	private BitmapDescriptor car_static = BitmapDescriptorFactory
			.fromResource(R.drawable.car_static);

	/**
	 * Pending trip query, kept so a new doQuery or onDestroy can cancel it.
	 */
	private HttpHelper.PostTask<TripModel.TripResult> task;

	private BaiduMap mBaiduMap;
	private MapView route_bmapView;
	/**
	 * Two fixed decimals, e.g. 3.456 is shown as 3.46.
	 */
	private DecimalFormat df = new DecimalFormat("#.00"); 
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		config = SharedVariables.getInstance();
		route_bmapView = (MapView) findViewById(R.id.route_bmapView);
		// Hide the map's logo and built-in zoom controls
		int count = route_bmapView.getChildCount();
		// Only direct children are checked; they are made INVISIBLE, so they keep their layout
		// space.
		for (int i = 0; i < count; i++) {
			View child = route_bmapView.getChildAt(i);
			if (child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		zoomout = (ImageButton) findViewById(R.id.zoomout);
		zoomin = (ImageButton) findViewById(R.id.zoomin);
		data_button=(LinearLayout) findViewById(R.id.data_button);
		time=(TextView) findViewById(R.id.time);
		time_text=(TextView)findViewById(R.id.time_text);
		// Placeholder until a successful answer replaces it with the trip's start date.
		time_text.setText("开始--");
		time_cost=(TextView)findViewById(R.id.time_cost);
		rode_long=(TextView)findViewById(R.id.rode_long);
		oil=(TextView) findViewById(R.id.oil);
		speed_avg=(TextView) findViewById(R.id.speed_avg);
		record_play_l = (LinearLayout) findViewById(R.id.record_play_l);
		listRunnable = new ArrayList<Runnable>();
		// Trip id from the intent extra "id"; it is sent to queryLoc and passed on to
		// MapRecordActivity.
		id = getIntent().getStringExtra("id");
		mBaiduMap = route_bmapView.getMap();
		// Zoom 15 is set before any trip point is known; route later only moves the center, so
		// this zoom stays.
		mMapStatus = new MapStatus.Builder().zoom(15).build();
		mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		point = new ArrayList<LatLng>();
		mSearch = GeoCoder.newInstance();
		mSearchLast = GeoCoder.newInstance();
		setListener();
		locationSearch();
		// With no network the query is not sent at all and only the dialog appears.
		if (config.isNetworkConnected()) {
			doQuery();
		} else {
			dialog();
		}
	}

	private void doQuery() {
		// A query still pending is cancelled without interrupting it, so only the newest task is
		// tracked.
		if (task != null) {
			task.cancel(false);
		}
		try {
			// Shown before the request starts. onAsynchPostResult dismisses it, or the catch below.
			startProgressDialog();
			// Results come back through onAsynchPostResult because this activity is passed as the
			// callback.
			task = WebApi.queryLoc(this, id);
		} catch (Exception e) {
			stopProgressDialog();
			Toast.makeText(VehicleRouteActivity.this, e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private void setListener() {
		zoomout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The zoomout button raises the zoom level by one while it is below 19, e.g. 15
				// becomes 16; at 19 or more nothing happens.
				float zoom = mBaiduMap.getMapStatus().zoom;
				if (zoom < 19){
					mMapStatus = new MapStatus.Builder()
					.zoom(zoom+1).build();
					mMapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
			}
		});

		zoomin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The zoomin button lowers the zoom level by one while it is above 3, e.g. 4
				// becomes 3; at 3 or less nothing happens.
				if (mBaiduMap.getMapStatus().zoom > 3){
					mMapStatus = new MapStatus.Builder()
					.zoom(mBaiduMap.getMapStatus().zoom -1).build();
					mMapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				}
			}
		});

		record_play_l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens MapRecordActivity for the same trip id.
				Intent intent = new Intent(VehicleRouteActivity.this,
						MapRecordActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}

	private void locationSearch() {
		// Each reverse geocode answer is drawn as blue text at p1, over other overlays with
		// z-index 9.
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				String address = result.getAddress();

				OverlayOptions ooText = new TextOptions()
						.position(p1)
						.text(address)
						.zIndex(9)
						.fontSize(30)
						.fontColor(Color.BLUE);
				mBaiduMap.addOverlay(ooText);
			}
		});
		// Same as above, but the label is placed at p2.
		mSearchLast.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				String address = result.getAddress();
				OverlayOptions ooText = new TextOptions()
						.position(p2)
						.text(address)
						.zIndex(9)
						.fontSize(30)
						.fontColor(Color.BLUE);
				mBaiduMap.addOverlay(ooText);
			}
		});
	}

	/**
	 * Draws a trip from tripData.logs, which must not be null. With one log only the start marker
	 * is drawn and the map centers on it; with three logs it adds a blue polyline through all
	 * three and the car marker on the third, kept in mar.
	 */
	public void route(TripModel tripData) {
		List<LocationLogLiteItem> rec = tripData.logs;
		size = rec.size();
		if (size > 0) {
			LocationLogLiteItem item0 = rec.get(0);
			LatLng first = new LatLng(item0.lat, item0.lng);
			OverlayOptions mOverlayOptions = new MarkerOptions().position(first)
					.icon(begin).anchor(0.5f, 0.85f);
			mBaiduMap.addOverlay(mOverlayOptions);
			mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(first);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
		}
		// A polyline needs at least two points, so the line and the car marker need size above 1.
		if (size > 1) {
			points = new ArrayList<LatLng>();
			for (LocationLogLiteItem oneVehicle : rec) {
				LatLng pnt = new LatLng(oneVehicle.lat,
						oneVehicle.lng);
				points.add(pnt);
			}
			OverlayOptions mOverlayOptions1 = new PolylineOptions().width(6)
					.color(Color.BLUE).points(points).zIndex(9);
			mBaiduMap.addOverlay(mOverlayOptions1);
			LocationLogLiteItem item = rec.get(rec.size() - 1);
			LatLng last = new LatLng(item.lat, item.lng);
			OverlayOptions mOverlayOptions2 = new MarkerOptions().position(last)
					.icon(bdA).anchor(0.5f, 0.85f);
			// addOverlay returns a generic overlay; it is a Marker because MarkerOptions were
			// passed.
			mar = (Marker) mBaiduMap.addOverlay(mOverlayOptions2);
		}
	}

	@Override
	public void onAsynchPostResult(HttpHelper.AsyncPostResult<TripModel.TripResult> data) {
		// Closed first so the dialog goes away on success, on error and on a null result alike.
		stopProgressDialog();
		if (data.result != null && data.result.Success) {
			// Null logs skip the drawing only; the summary fields below are still filled.
			if (data.result.Result.logs != null) {
				route(data.result.Result);
			}
			
			
			// "kk" is the hour from 1 to 24, so 14:05 shows as 14:05 and midnight as 24:xx.
			time.setText(DateFormat.format("kk:mm",data.result.Result.AcquisitionTimeBegin));
			time_text.setText("开始"+DateFormat.format("MM-dd",data.result.Result.AcquisitionTimeBegin));
			// Whole minutes by integer division of the millisecond difference, e.g. 150000 ms
			// gives 150 s, then 2 minutes.
			time_cost.setText(""+(data.result.Result.AcquisitionTimeEnd.getTime()-data.result.Result.AcquisitionTimeBegin.getTime())/1000/60);
			rode_long.setText(df.format(data.result.Result.Mileage)+"");
			oil.setText(df.format(data.result.Result.Oil)+"");
			speed_avg.setText(df.format(data.result.Result.SpeedAvg)+"");
		} else if (data.result != null) {
			String errorString = data.result.Error;
			Toast.makeText(getApplicationContext(), errorString,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private class RunThread implements Runnable {
		@Override
		public void run() {
		}
	}

	/**
	 * Offered when there is no network at startup. Confirm opens the airplane-mode settings and
	 * cancel only closes the dialog; neither button sends the query.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前网络不可用，请检查网络设置。");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(
								Settings.ACTION_AIRPLANE_MODE_SETTINGS));
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void startProgressDialog() {
		// Created once with a loading message, then reused until stopProgressDialog drops it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next startProgressDialog builds a new dialog.
			progressDialog = null;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		switch (item.getItemId()) {

		// The up button closes the activity with a fade-out and no enter animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to receive the activity's resume, pause and destroy calls to manage its
		// rendering.
		route_bmapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		route_bmapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// A late trip answer would draw on the destroyed map, so the query is dropped too.
		if (task != null) {
			task.cancel(false);
		}
		stopProgressDialog();
		// Geocoders are released before the map view is destroyed, and super.onDestroy runs last.
		mSearch.destroy();
		mSearchLast.destroy();
		route_bmapView.onDestroy();
		super.onDestroy();
	}
}
