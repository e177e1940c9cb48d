/*
 * Replays a vehicle's recorded trip on a Baidu map. The trip id from the launching Intent is
 * queried asynchronously, and the result callback stores the location log, marks the start point
 * and draws the whole route with a car at its end. Playback uses a java.util.Timer on a background
 * thread that only posts MOVE_OK messages. The main-thread Handler then advances index and redraws
 * the car, the partial route, the labels and the seek bar. The pause, speed and seek controls do
 * nothing until the query returns at least two points (size > 1), because points, lineMarker and
 * carMarker exist only then.
 */
package cn.bridabex.vehicle.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;
import cn.bridabex.vehicle.bean.trip.TripModel;
import cn.bridabex.vehicle.bean.trip.TripModel.TripResult;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.HttpHelper.AsyncPostResult;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.view.CustomProgressDialog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示车辆的历史轨迹
 */
public class MapRecordActivity extends Activity implements HttpHelper.OnAsynchPostResult<TripModel.TripResult> {
	//私有字段
	private BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_car);
	private BitmapDescriptor begin = BitmapDescriptorFactory.fromResource(R.drawable.map_record_start);
	private BaiduMap mBaiduMap;
	private LatLng latLng;
	private MapStatus mMapStatus;
	private MapStatusUpdate mMapStatusUpdate;
	private OverlayOptions markerOptions;
	public static final int MOVE_OK = 0;
	/**
	 * Holds the coordinates of every log entry in order; it is built only when there are two or
	 * more entries, and each tick draws its prefix.
	 */
	private List<LatLng> points;
	private TextView date;//日期
	private TextView tm;//时间
	private TextView v;
	private Button map_play_back;
	private Button map_pause;
	private Button map_play_fast;
	private SeekBar seek;
	/**
	 * Replaced, not reassigned, on each query result, so the Handler always reads the latest log.
	 */
	private List<LocationLogLiteItem> list = new ArrayList<LocationLogLiteItem>();
	/**
	 * True while a timer is ticking; the speed buttons ignore clicks unless it is set.
	 */
	boolean playing = false;
	private CustomProgressDialog progressDialog = null;
	private MapView route_bmapView;
	/**
	 * Cached list size; the playback controls check it so they cannot act on an empty or
	 * single-point log.
	 */
	private int size;
	/**
	 * The Handler increments index before it reads the log, so -1 means the next tick shows entry
	 * 0.
	 */
	private int index = -1;
	private Timer timer = new Timer();
	private Overlay lineMarker;
	private Marker carMarker;
	/**
	 * Milliseconds between ticks, kept between 125 and 4000 by the speed buttons (1000 → 2000 →
	 * 4000, or 1000 → 500 → 250 → 125).
	 */
	private int interval = 1000;
	private ImageButton zoomout;
	private ImageButton zoomin;
	private String id;
	private String start;
	private String end;
	private HttpHelper.PostTask<TripModel.TripResult> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_record);
		getActionBar().setDisplayHomeAsUpEnabled(true); // 添加返回按钮
		getActionBar().setHomeButtonEnabled(true); // 返回按钮可点击
		getActionBar().setDisplayShowHomeEnabled(false); // 使灰色图片不被显示
		init();
	}

	//初始化
	private void init() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		start = intent.getStringExtra("start");
		end = intent.getStringExtra("end");
		// The query starts before the views and the map are looked up; its result arrives later
		// through onAsynchPostResult.
		doQuery();
		date = (TextView) findViewById(R.id.date);
		tm = (TextView) findViewById(R.id.tm);
		v = (TextView) findViewById(R.id.v);

		map_play_back = (Button) findViewById(R.id.map_play_back);
		map_play_back.setClickable(false);
		map_pause = (Button) findViewById(R.id.map_pause);
		map_play_fast = (Button) findViewById(R.id.map_play_fast);
		seek = (SeekBar) findViewById(R.id.seek);

		route_bmapView = (MapView) findViewById(R.id.route_bmapView);
		mBaiduMap = route_bmapView.getMap();
		mMapStatus = new MapStatus.Builder().zoom(15f).build();
		mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		// Hides the map's built-in zoom controls, because the zoomin and zoomout image buttons
		// replace them.
		int count = route_bmapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = route_bmapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		zoomout = (ImageButton) findViewById(R.id.zoomout);
		zoomin = (ImageButton) findViewById(R.id.zoomin);
		initListener();
	}

	//初始化监听器
	private void initListener() {
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (size > 1) {
					// 获取进行到的日志的序号
					index = seekBar.getProgress() * size / 100;
					index--;
					// A cancelled java.util.Timer cannot be scheduled again, so run() creates a
					// new one each time. Dragging the bar always resumes playback, even from
					// pause.
					timer.cancel();
					run(interval);
					map_pause.setBackgroundResource(R.drawable.map_pause_select);
					playing = true;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

		map_pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (size > 1) {
					if (playing) {
						timer.cancel();
						map_pause.setBackgroundResource(R.drawable.map_play_select);
						playing = false;
					} else {
						map_pause.setBackgroundResource(R.drawable.map_pause_select);
						run(interval);
						playing = true;
					}
				}
			}
		});

		map_play_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!playing) {
					return;
				}
				// Doubling stops once interval reaches 4000, so the slowest rate is one point
				// every four seconds.
				if (interval < 4000) {
					interval = interval * 2;
					timer.cancel();
					run(interval);
				} else {
					Toast.makeText(MapRecordActivity.this, "已为最小回放速度", Toast.LENGTH_SHORT).show();
				}
			}
		});

		map_play_fast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!playing) {
					return;
				}
				// Halving stops at 125, so the fastest rate is eight points per second.
				if (interval > 125) {
					interval = interval / 2;
					timer.cancel();
					run(interval);
				} else {
					Toast.makeText(MapRecordActivity.this, "已为最大回放速度", Toast.LENGTH_SHORT).show();
				}
			}
		});

		zoomout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps the current zoom level up by one, to at most 19; the zoomin button below
				// steps it down, to at least 3.
				float zoom = mBaiduMap.getMapStatus().zoom;
				if (zoom < 19) {
					zoom++;
					mMapStatus = new MapStatus.Builder().zoom(zoom).build();
					mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					mBaiduMap.animateMapStatus(mMapStatusUpdate);
				}
			}
		});
		zoomin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float zoom = mBaiduMap.getMapStatus().zoom;
				if (zoom > 3) {
					zoom--;
					mMapStatus = new MapStatus.Builder().zoom(zoom).build();
					mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					mBaiduMap.animateMapStatus(mMapStatusUpdate);
				}
			}
		});
	}

	//查询数据
	private void doQuery() {
		// Cancels an earlier request without interrupting it, so only the new task stays
		// referenced.
		if (task != null) {
			task.cancel(false);
		}
		try {
			startProgressDialog();
			task = WebApi.queryLoc(this, id);
		} catch (Exception e) {
			stopProgressDialog();
			Toast.makeText(MapRecordActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items keeps the action bar menu, whose home button is handled
		// below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//查询数据完成后的回调
	@Override
	public void onAsynchPostResult(AsyncPostResult<TripResult> result) {
		stopProgressDialog();
		// A null result only dismisses the dialog; a failed result shows its Error text.
		if (result.result != null && result.result.Success) {
			//拿到轨迹结果集合
			list.clear();
			if (result.result.Result.logs != null) {
				list.addAll(result.result.Result.logs);
			}
			size = list.size();
			if (size > 0) {
				LocationLogLiteItem liteItem = list.get(0);
				// The first entry gets the start marker and the camera centres on it, even when
				// there is only one point.
				LatLng latLng = new LatLng(liteItem.lat, liteItem.lng);
				OverlayOptions ooA = new MarkerOptions().position(latLng).icon(begin).zIndex(9).anchor(0.5f, 0.85f);
				mBaiduMap.addOverlay(ooA);
				mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(mMapStatusUpdate);
			}
			if (size > 1) {
				//绘制轨迹图
				points = new ArrayList<LatLng>();
				for (LocationLogLiteItem oneVehicle : list) {
					LatLng point = new LatLng(oneVehicle.lat, oneVehicle.lng);
					points.add(point);
				}
				OverlayOptions ooPolyline = new PolylineOptions().width(6).color(Color.BLUE).points(points);
				lineMarker = mBaiduMap.addOverlay(ooPolyline);
				// The car marker starts on the last entry, so the full route appears finished
				// until playback begins. The cast is needed because addOverlay returns an Overlay.
				LocationLogLiteItem liteItemL = list.get(list.size() - 1);
				LatLng latLng = new LatLng(liteItemL.lat, liteItemL.lng);
				OverlayOptions ooB = new MarkerOptions().position(latLng).icon(carIcon).zIndex(9).anchor(0.5f, 0.85f);
				carMarker = (Marker) mBaiduMap.addOverlay(ooB);
			}
		} else if (result.result != null) {
			String errorString = result.result.Error;
			Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
		}
	}

	//显示进度对话框
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("玩命加载中...");
		}
		progressDialog.show();
	}

	//取消显示进度对话框
	private void stopProgressDialog() {
		// Clearing the reference makes the next startProgressDialog build a fresh dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MOVE_OK:
				index = index + 1;
				if (index < size) {
					// Shows the share of the log played so far; with size 50 and index 20 the
					// progress is 40.
					seek.setProgress(index * 100 / size);
					LocationLogLiteItem one = list.get(index);
					latLng = new LatLng(one.lat, one.lng);
					markerOptions = new MarkerOptions().position(latLng).icon(carIcon).rotate(one.r).anchor(0.5f, 0.85f);
					// The old route and car overlays are removed before the new ones are added, so
					// only one of each stays on the map.
					lineMarker.remove();
					carMarker.remove();
					carMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
					// At index 0 the prefix would hold a single coordinate, so no line is drawn
					// until the second point.
					if (index > 0) {
						OverlayOptions ooPolyline = new PolylineOptions().width(6).color(Color.BLUE).points((points.subList(0, index + 1))).zIndex(9);
						lineMarker = mBaiduMap.addOverlay(ooPolyline);
					}
					date.setText(DateFormat.format("yyyy-MM-dd", one.t));
					tm.setText(DateFormat.format("HH:mm", one.t));
					// Shows v2 when it is nonzero and falls back to v otherwise.
					v.setText(one.v2 != 0 ? one.v2 + "" : one.v + "");
					mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
					mBaiduMap.animateMapStatus(mMapStatusUpdate);
				} else {
					timer.cancel();
					// Ticks queued before the cancel would start the replay over.
					removeMessages(MOVE_OK);
					seek.setProgress(100);
					Toast.makeText(MapRecordActivity.this, "终于跑完了!", Toast.LENGTH_SHORT).show();
					map_pause.setBackgroundResource(R.drawable.map_play_select);
					playing = false;
					// Resetting to -1 makes the next play start again from the first entry.
					index = -1;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the Timer thread; it only posts a message, and the handler moves the index.
	 */
	private class RunThread extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(MOVE_OK);
		}
	}

	/**
	 * Takes a list and a progress value but has no body.
	 */
	private void route(List<LocationLogLiteItem> list, int pro) {
	}

	private void run(int interval) {
		timer = new Timer();
		// The first tick fires at once, then every interval milliseconds.
		timer.schedule(new RunThread(), new Date(), interval);
	}

	//销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks and the query's answer from updating the map after the activity is gone.
		timer.cancel();
		handler.removeMessages(MOVE_OK);
		if (task != null) {
			task.cancel(false);
		}
		stopProgressDialog();
		// The Baidu MapView has to be told of each lifecycle end so it can release its map
		// resources.
		route_bmapView.onDestroy();
	}
}
