/*
 * Shows one vehicle, identified by the "tid" extra, on a Baidu map and keeps it current by polling
 * the server. A scheduled task on locPool posts message 0 to the main-thread handler every 5
 * seconds. The handler calls getLoc, and the reply reaches onAsynchPostResult, which fills the
 * detail panel through slidContent and moves the marker and track through initMap. Meanwhile
 * AlarmThread loads the alarm and terminal-type maps into the shared config, which both drawing
 * methods read to pick badges and icons, and then asks the handler for one more polling schedule.
 * The car_person_location checkbox switches between following the phone's own position with the
 * location client and polling the vehicle.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.util.AlarmState;
import cn.bridabex.vehicle.view.CustomProgressDialog;
import cn.bridabex.vehicle.view.MySlidingDrawer;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 实时定位
 */
public class RealTimeActivity extends BaseActivity implements
		HttpHelper.OnAsynchPostResult<LocationLogLiteItem.LocationItemList> {

	/**
	 * Receives phone positions from mLocClient, which is only started when the car_person_location
	 * box is checked.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	/**
	 * The latest position request; getLoc asks it to cancel before starting the next one.
	 */
	private HttpHelper.PostTask<LocationLogLiteItem.LocationItemList> locTask;
	/**
	 * 地图控件
	 */
	private MapView mapView;
	/**
	 * 百度地图对象
	 */
	private BaiduMap mBaiduMap;
	/**
	 * MapA 标记覆盖物位置坐标
	 */
	private LatLng llA;
	/**
	 * 定位按钮
	 */
	private LinearLayout btn_loc;
	/**
	 * 速度
	 */
	private TextView speed;

	/**
	 * 终端编号
	 */
	private TextView num_text;

	private TextView time_text;

	/**
	 * sim卡号码
	 */
	private TextView num_sim;

	private LinearLayout statistics;

	/**
	 * 编号
	 */
	private TextView code_text;

	private LayoutInflater inflater;

	/**
	 * Terminal id taken from the launching intent; it is sent with each position request and
	 * passed on to TripActivity.
	 */
	private String tid;

	/**
	 * 剩余油
	 */
	private TextView oil;

	private TextView voltage;

	/**
	 * 终端类型
	 */
	private LinearLayout obd_type;

	/**
	 * 故障信息
	 */
	private LinearLayout obd_alarm;

	/**
	 * 转数
	 */
	private TextView engine_speed;

	/**
	 * 水温
	 */
	private TextView watertemp_value;

	/**
	 * 负载
	 */
	private TextView car_rotate_value;

	/**
	 * 电瓶电压
	 */
	private TextView monvoltage;

	/**
	 * 行驶里程
	 */
	private TextView rode_long;

	private LinearLayout condition;

	private ImageView imageview01;

	/**
	 * 故障诊断
	 */
	private LinearLayout diagnosis;

	/**
	 * 定位按钮
	 */
	private LinearLayout btn_quick_loc;

	private LinearLayout remainoilayout;

	private LinearLayout watertemplayout;

	private LinearLayout carrotatelayout;

	private LinearLayout voltagelayout;

	private LinearLayout btn_default;

	private CheckBox car_person_location;

	/**
	 * 绘制点
	 */
	private OverlayOptions ooA;
	/**
	 * Shared singleton holding the alarm, terminal-type and OBD maps that AlarmThread fills and
	 * the drawing code reads.
	 */
	private SharedVariables config;

	private Marker mMarkerA;

	/**
	 * 汽车正常
	 */
	private BitmapDescriptor car_normal = BitmapDescriptorFactory
			.fromResource(R.drawable.normal);

	/**
	 * 汽车离线
	 */
	private BitmapDescriptor car_off = BitmapDescriptorFactory
			.fromResource(R.drawable.off);

	/**
	 * 汽车报警
	 */
	private BitmapDescriptor car_alarm = BitmapDescriptorFactory
			.fromResource(R.drawable.alarm);

	/**
	 * Icon for an online car that has an alarm flagged but a speed of zero; see initMap.
	 */
	private BitmapDescriptor car_static = BitmapDescriptorFactory
			.fromResource(R.drawable.car_static);

	private boolean flag = true;

	private String id = "";
	/**
	 * 轨迹线程
	 */
	private ScheduledExecutorService locPool = Executors
			.newScheduledThreadPool(3);

	/**
	 * Current vehicle marker; it is removed before each new one is added, so one car marker is on
	 * the map at a time.
	 */
	private Marker marker = null;

	/**
	 * Message code sent by AlarmThread once the state maps are loaded; code 0 means fetch a
	 * position.
	 */
	public static final int GET_THREAD_OK = 1;

	/**
	 * Current track overlay, replaced as a whole each time a reply arrives with two or more points
	 * collected.
	 */
	private Polyline polyline = null;
	/**
	 * 定位标识
	 */
	private boolean locFlag = true;

	private MySlidingDrawer slidingdraw;

	/**
	 * Created lazily by startProgressDialog and set back to null on dismiss, so a later start
	 * builds a new dialog.
	 */
	private CustomProgressDialog progressDialog = null;

	/**
	 * Runs the one-off AlarmThread so loading the state maps stays off the main thread.
	 */
	private ScheduledExecutorService pool = Executors.newScheduledThreadPool(2);

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_time);
		SDKInitializer.initialize(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		init();
		startProgressDialog();
		pool.execute(new AlarmThread());
		// First tick after 5 ms, then every 5000 ms; the timer thread only posts a message,
		// leaving the request and map work to the main thread.
		locPool.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 5, 5000, TimeUnit.MILLISECONDS);

	}

	private void init() {
		config = SharedVariables.getInstance();
		tid = getIntent().getStringExtra("tid");
		inflater = LayoutInflater.from(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mapView.getMap();
		// Enables the my-location layer that MyLocationListener feeds with phone fixes.
		mBaiduMap.setMyLocationEnabled(true);
		/**
		 * 定位
		 */
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for Baidu's BD-09 latitude/longitude so phone fixes line up with the map; once
		// started, the client reports every 1000 ms.
		option.setCoorType("bd09ll"); 
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		// Hides the map's built-in zoom buttons by finding the ZoomControls child among the
		// MapView's children.
		int count = mapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		voltage = (TextView) findViewById(R.id.voltage);
		engine_speed = (TextView) findViewById(R.id.engine_speed);
		rode_long = (TextView) findViewById(R.id.rode_long);
		speed = (TextView) findViewById(R.id.speed);
		code_text = (TextView) findViewById(R.id.code_text);
		time_text = (TextView) findViewById(R.id.time_text);
		oil = (TextView) findViewById(R.id.oil);
		watertemp_value = (TextView) findViewById(R.id.watertemp_value);
		car_rotate_value = (TextView) findViewById(R.id.car_rotate_value);
		monvoltage = (TextView) findViewById(R.id.monvoltage);
		obd_type = (LinearLayout) findViewById(R.id.obd_type);
		obd_alarm = (LinearLayout) findViewById(R.id.obd_alarm);
		remainoilayout = (LinearLayout) findViewById(R.id.remainoilayout);
		watertemplayout = (LinearLayout) findViewById(R.id.watertemplayout);
		carrotatelayout = (LinearLayout) findViewById(R.id.carrotatelayout);
		voltagelayout = (LinearLayout) findViewById(R.id.voltagelayout);
		imageview01 = (ImageView) findViewById(R.id.imageview01);
		statistics = (LinearLayout) findViewById(R.id.statistics);
		diagnosis = (LinearLayout) findViewById(R.id.diagnosis);
		num_text = (TextView) findViewById(R.id.num_text);
		num_sim = (TextView) findViewById(R.id.num_sim);
		condition = (LinearLayout) findViewById(R.id.condition);

		statistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sIntent = new Intent(RealTimeActivity.this,
						StatisticsAcitivity.class);
				startActivity(sIntent);
			}
		});

		diagnosis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(RealTimeActivity.this,
						ExamActivity.class);
				startActivity(intent2);
			}
		});

		condition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(RealTimeActivity.this,
						ChartActivity.class);
				// Passes the item from the latest successful reply; before any reply it is the
				// empty LocationLogLiteItem set at construction.
				intent1.putExtra("item", locationLogLiteItem);
				startActivity(intent1);
			}
		});

		car_person_location = (CheckBox) findViewById(R.id.car_person_location);

		car_person_location
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked means follow the phone: locFlag lets the next fix recentre the
						// map once, and shutting locPool stops vehicle polling. The handler's
						// isShutdown test then also keeps GET_THREAD_OK from adding a schedule.
						if (isChecked) {
							locFlag = true;
							mLocClient.start();
							locPool.shutdown();
						} else {
							mLocClient.stop();
							// A shut-down executor accepts no tasks, so a new pool is built to
							// resume the 5-second polling.
							locPool = Executors.newScheduledThreadPool(3);
							locPool.scheduleAtFixedRate(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(0);
								}
							}, 5, 5000, TimeUnit.MILLISECONDS);
							// Recentres on the last vehicle position, if any reply has arrived
							// yet.
							if (llA != null) {
								MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
										.newLatLng(llA);
								mBaiduMap.animateMapStatus(mMapStatusUpdate);
							}

						}
					}
				});
	}

	/**
	 * 得到位置坐标点
	 */
	private void initMap(LocationLogLiteItem item) {
		// A null item leaves the panel, marker and track unchanged.
		if (item != null) {
			slidContent(item);
			llA = new LatLng(item.lat, item.lng);
			// points keeps every reported position for the life of the activity, so the track
			// grows by one point per reply.
			points.add(llA);
			if (item.ol) {
				// Decides which icon an online car gets: alarm or static for a flagged alarm
				// depending on speed, normal otherwise.
				boolean alarmFlag = false;
				// A key matches when all of its bits are set in item.alarm: with alarm 0b0110, key
				// 0b0100 matches (0b0110 & 0b0100 = 0b0100), but key 0b0011 does not (the result
				// is 0b0010).
				for (Long l : config.alarmMap.keySet()) {
					if ((item.alarm & l) == l) {
						alarmFlag = true;
					}
				}
				if (alarmFlag) {
					// A moving car (v > 0) with an alarm gets the alarm icon and a stopped one the
					// static icon; every marker is rotated by item.r.
					if (item.v > 0)
						ooA = new MarkerOptions().position(llA)
								.icon(car_alarm).zIndex(9)
								.rotate(item.r);
					else
						ooA = new MarkerOptions().position(llA)
								.icon(car_static).zIndex(9)
								.rotate(item.r);
				} else
					ooA = new MarkerOptions().position(llA)
							.icon(car_normal).zIndex(9)
							.rotate(item.r);

			} else {
				// An offline car gets the offline icon whatever its alarm bits are.
				ooA = new MarkerOptions().position(llA).icon(car_off)
						.zIndex(9).rotate(item.r);
			}
			if (marker != null) {
				marker.remove();
			}
			// Each reply replaces the marker and pans the map to the new position.
			marker = (Marker) mBaiduMap.addOverlay(ooA);
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(llA);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);

			/**
			 * 轨迹
			 */
			if (points.size() > 1) {
				if (polyline != null)
					polyline.remove();
				ooPolyline = new PolylineOptions().width(6)
						.color(Color.BLUE).points(points).zIndex(9);
				polyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
			}
		}

	}

	private OverlayOptions ooPolyline = null;
	/**
	 * 车辆位置列表
	 */
	private List<LatLng> points = new ArrayList<LatLng>();

	/**
	 * 位置客户端
	 */
	private LocationClient mLocClient;

	/**
	 * Runs on the main thread through the handler on each tick. If starting the new request
	 * throws, its message is shown as a toast and the next tick tries again.
	 */
	private void getLoc() {
		if (locTask != null)
			locTask.cancel(false);
		try {
			locTask = WebApi.getLocation(this, tid);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_real_time, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up button: returns an empty tid with result code 0, then finishes with a fade-out
		// instead of the default transition.
		case android.R.id.home:
			Intent intentBack = new Intent();
			intentBack.putExtra("tid", "");
			setResult(0, intentBack);
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			break;
		// Opens the route screen for the same terminal.
		case R.id.action_route:
			Intent intent = new Intent(RealTimeActivity.this,
					TripActivity.class);
			intent.putExtra("tid", tid);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private LocationLogLiteItem locationLogLiteItem = new LocationLogLiteItem();

	/**
	 * Every reply dismisses the loading dialog. On success the item is kept for the condition
	 * screen and drawn; a failed reply shows its Error text; when result.result is null nothing is
	 * shown and the next tick retries.
	 */
	@Override
	public void onAsynchPostResult(
			HttpHelper.AsyncPostResult<LocationLogLiteItem.LocationItemList> result) {
		stopProgressDialog();
		if (result.result != null && result.result.Success) {
			locationLogLiteItem = result.result.Result;
			initMap(result.result.Result);
		} else if (result.result != null) {
			String errorString = result.result.Error;
			Toast.makeText(getApplicationContext(), errorString,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// mapView is cleared so that late location callbacks and poll messages return early
		// instead of touching a destroyed map; a pending position request is dropped.
		mapView.onDestroy();
		mapView = null;
		locPool.shutdown();
		if (locTask != null)
			locTask.cancel(false);
		// The dialog can still be showing here if no reply arrived before the screen closed.
		stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * Fills the drawer panel from one reply and rebuilds its badge rows. Views are filled by what
	 * the code puts in them, not by their names; for example, voltage receives the report time.
	 */
	private void slidContent(LocationLogLiteItem logLiteItem) {
		num_text.setText(logLiteItem.l);
		num_sim.setText("" + logLiteItem.tid);
		// The voltage view shows the hour and minute of t, and time_text shows its month and day.
		voltage.setText(DateFormat.format("kk:mm", logLiteItem.t));
		time_text.setText("开始 "
				+ DateFormat.format("MM-dd", logLiteItem.t));
		speed.setText(logLiteItem.v + "");
		// When obd is null, the OBD views keep whatever the previous reply set.
		if (logLiteItem.obd != null) {
			// Rounded to one decimal: rpm 1234.56 becomes 12345.6, rounds to 12346, and divides
			// back to 1234.6.
			engine_speed.setText(Math.round(logLiteItem.obd.rpm * 10) / 10.0
					+ "");
			rode_long.setText(logLiteItem.obd.mt + "");
			watertemp_value.setText(logLiteItem.obd.t + "");
			if (logLiteItem.obd.t > 0) // 水温
				watertemplayout.setVisibility(View.VISIBLE);
			else
				watertemplayout.setVisibility(View.GONE);

			car_rotate_value.setText(logLiteItem.obd.l + "");
			carrotatelayout.setVisibility(View.VISIBLE);// 负载

			monvoltage.setText(Math.round(logLiteItem.obd.bv * 10)
					/ 10.0 + "");
			if (logLiteItem.obd.bv > 0.0F) // 电瓶电压
				voltagelayout.setVisibility(View.VISIBLE);
			else
				voltagelayout.setVisibility(View.GONE);
			oil.setText(Math.round(logLiteItem.obd.fi * 10) / 10.0
					+ "");

			if (logLiteItem.obd.fi > 0.0F) {// 剩余油
				remainoilayout.setVisibility(View.VISIBLE);
			} else {
				remainoilayout.setVisibility(View.GONE);
			}

		}

		// Both badge rows are cleared first so badges from the previous reply do not pile up.
		obd_alarm.removeAllViews();
		obd_type.removeAllViews();

		// Uses the same all-bits test as the alarms, here on the status word s; each badge is
		// followed by an empty TextView 5 pixels wide as a spacer.
		for (Long l : config.typeMap.keySet()) { // 终端类型
			if ((logLiteItem.s & l) == l) {
				TextView textView = new TextView(this);
				textView.setText(config.typeMap.get(l));
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(16);
				textView.setBackgroundResource(R.drawable.type_shape);
				textView.setPadding(3, 3, 3, 3);
				TextView textViewNext = new TextView(this);
				textViewNext.setWidth(5);
				obd_type.addView(textView);
				obd_type.addView(textViewNext);
			}
		}

		boolean alarmFlag = false;
		for (Long l : config.alarmMap.keySet()) { // 报警
			if ((logLiteItem.alarm & l) == l) {
				TextView textView = new TextView(this);
				textView.setText(config.alarmMap.get(l));
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(16);
				textView.setBackgroundResource(R.drawable.alarm_type);
				textView.setPadding(3, 3, 3, 3);
				TextView textViewNext = new TextView(this);
				textViewNext.setWidth(5);
				obd_alarm.addView(textView);
				obd_alarm.addView(textViewNext);
				alarmFlag = true;
			}
		}

		// Mirrors the marker choice in initMap, using the panel's own car images.
		if (logLiteItem.ol) {
			if (alarmFlag) {
				if (logLiteItem.v > 0)
					imageview01
							.setBackgroundResource(R.drawable.activity_car_alarm);
				else
					imageview01
							.setBackgroundResource(R.drawable.activity_car_static);
			} else {
				imageview01.setBackgroundResource(R.drawable.main_car_icon);
			}

		} else {
			imageview01
					.setBackgroundResource(R.drawable.activity_car_offline);

		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mapView == null)
				return;
			// Direction is fixed at 100 degrees, so the my-location arrow does not follow the
			// phone's heading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix after following is switched on pans the map; later fixes move the
			// dot but leave the view where the user put it.
			if (locFlag) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				locFlag = false;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Messages are handled on the main thread, so getLoc and the map updates run there even though
	 * the timer fires on a pool thread. GET_THREAD_OK adds one more 5-second polling schedule to
	 * locPool each time it is received, unless following the phone has shut locPool down.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After onDestroy locPool is shut down and the map destroyed.
			if (mapView == null)
				return;
			if (msg.what == GET_THREAD_OK && !locPool.isShutdown()) {// 开始定时获取位置
				locPool.scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}, 5, 5000, TimeUnit.MILLISECONDS);
			}
			// A code-0 message from any of the schedules starts a request.
			if (msg.what == 0) {// 获取地址信息
				getLoc();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the empty-tid result for every key, not only Back, then leaves the key to the
		// default handling.
		Intent intent = new Intent();
		intent.putExtra("tid", "");
		setResult(0, intent);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the alarm, terminal-type and OBD alarm maps used for the badges, icon and message
	 * settings, then asks the
	 * handler to start another polling schedule.
	 */
	private class AlarmThread implements Runnable {
		@Override
		public void run() {
			// Runs on a pool thread; the maps are stored in the shared config before the message
			// is sent, so they are already set when the handler receives GET_THREAD_OK.
			AlarmState.getResult();
			config.alarmMap = AlarmState.getAlarmStateMap();
			config.typeMap = AlarmState.getTerminalStateMap();
			config.obdEnumMap = AlarmState.getObdEnumType();
			handler.sendEmptyMessage(GET_THREAD_OK);
		}
	}

	/**
	 * Reuses a dialog that is still showing, otherwise creates one with the loading message.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/**
	 * Safe to call repeatedly: after the first call progressDialog is null and later calls do
	 * nothing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
