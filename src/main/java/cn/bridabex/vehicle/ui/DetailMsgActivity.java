/*
 * Shows one message, passed in as the intent's "item" extra, as text fields plus a Baidu map. When
 * the message carries a location log, a car marker is placed at its coordinates, rotated by the
 * log's r value, and the map animates to centre on it. The MapView's lifecycle is forwarded from
 * onResume, onPause and onDestroy.
 */
package cn.bridabex.vehicle.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.MsgItem;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

public class DetailMsgActivity extends BaseActivity {

	private TextView msg_num, msg_type, msg_time, msg_title, msg_content,
			msg_address;
	/**
	 * Replaced in onCreate by the intent extra before init reads it.
	 */
	private MsgItem msgItem = new MsgItem();
	private MapView bmapView;
	private BaiduMap mBaiduMap = null;
	private MapStatusUpdate mMapStatusUpdate;

	// 点覆盖物
	private BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.map_car);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_msg);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		msgItem = (MsgItem) getIntent().getSerializableExtra("item");
		init();
	}

	private void init() {
		msg_num = (TextView) findViewById(R.id.msg_num);
		msg_type = (TextView) findViewById(R.id.msg_type);
		msg_time = (TextView) findViewById(R.id.msg_time);
		msg_title = (TextView) findViewById(R.id.msg_title);
		msg_content = (TextView) findViewById(R.id.msg_content);
		msg_address = (TextView) findViewById(R.id.msg_address);
		bmapView = (MapView) findViewById(R.id.bmapView);
		// Every overlay and camera move below goes through this map object, so it must be taken
		// from the view first.
		mBaiduMap = bmapView.getMap();
		msg_num.setText(msgItem.l);
		// Type 1 gets the alarm label; every other value gets the system label.
		msg_type.setText(msgItem.type == 1 ? "报警" : "系统");
		msg_time.setText(DateFormat.format("yy-MM-dd kk:mm", msgItem.created));
		// When a fence is attached, its Name is appended in parentheses, so title "A" with fence
		// "B" shows "A(B)".
		if (msgItem.fence != null) {
			msg_title.setText(msgItem.title + "(" + msgItem.fence.Name + ")");
		} else {
			msg_title.setText(msgItem.title);
		}
		msg_content.setText(msgItem.content);
		msg_address.setText(msgItem.address);
		// Without a log, no marker is added and the map keeps its starting view.
		if (msgItem.log != null) {
			LatLng posLat = new LatLng(msgItem.log.lat, msgItem.log.lng);
			// 添加图层
			MarkerOptions option = new MarkerOptions().position(posLat)
					.icon(bdA).rotate(msgItem.log.r)
					.anchor(0.5f, 0.85f);
			// Anchor (0.5, 0.85) places the point that is horizontally centred and 85% of the way
			// down the icon on the coordinate.
			mBaiduMap.addOverlay(option);
			mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(posLat);
			// Recentres on the marker with an animation rather than a jump.
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items inflated, leaving only the up button.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are passed on so the map view follows the activity's lifecycle.
		bmapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bmapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before super.onDestroy, while the activity is still alive.
		bmapView.onDestroy();
		super.onDestroy();
	}
}
