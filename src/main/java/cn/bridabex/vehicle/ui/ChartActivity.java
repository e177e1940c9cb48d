/*
 * Shows one vehicle log record, passed in as the intent's "item" extra, as a dashboard of text
 * readouts for mileage, fuel, coolant, battery voltage and engine speed, plus four needle images
 * turned by one-second rotate animations. The speed needle always animates from item.v; the other
 * readouts and needles change only when the record carries OBD data. initView must run before
 * initData, which writes into the views it looks up.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;

public class ChartActivity extends Activity {

	private TextView txt_miles, txt_aveoil, txt_countoil, txt_voltage,
			txt_enginspeed, txt_coolliquid;
	private ImageView im_speed_indicator, im_voltage_indicator,
			im_engine_indicator, im_cooling_indicator;
	private LocationLogLiteItem item = null;
	/**
	 * Reused for each needle; each instance is started before the field is reassigned, so every
	 * view keeps its own animation.
	 */
	private RotateAnimation animation;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		item = (LocationLogLiteItem) getIntent().getSerializableExtra("item");
		initView();
		initData();
	}

	private void initView() {
		txt_miles = (TextView) findViewById(R.id.txt_miles);
		txt_aveoil = (TextView) findViewById(R.id.txt_aveoil);
		txt_countoil = (TextView) findViewById(R.id.txt_countoil);
		txt_voltage = (TextView) findViewById(R.id.txt_voltage);
		txt_enginspeed = (TextView) findViewById(R.id.txt_enginspeed);
		txt_coolliquid = (TextView) findViewById(R.id.txt_coolliquid);

		im_speed_indicator = (ImageView) findViewById(R.id.im_speed_indicator);
		im_voltage_indicator = (ImageView) findViewById(R.id.im_voltage_indicator);
		im_engine_indicator = (ImageView) findViewById(R.id.im_engine_indicator);
		im_cooling_indicator = (ImageView) findViewById(R.id.im_cooling_indicator);
	}

	private void initData() {
		// Gauge needles rotate around their bottom-left pivot
		animation = new RotateAnimation(-85, 0.708f * item.v - 85, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(1000);
		// setFillAfter keeps each needle at its end angle after the animation instead of snapping
		// back to the start.
		animation.setFillAfter(true);
		im_speed_indicator.startAnimation(animation);
		if (item.obd != null) {
			txt_miles.setText(item.obd.mt + "Km");
			txt_aveoil.setText(item.obd.fi + "L");
			// The displayed coolant value is t plus 40, so t = 50 shows 90℃.
			txt_coolliquid.setText((item.obd.t + 40) + "℃");
			txt_voltage.setText(item.obd.bv + "v");
			txt_enginspeed.setText(item.obd.rpm + "rpm");

			// Voltage needle is clamped to +/-68 degrees around 14v
			animation = new RotateAnimation(
					0,
					(item.obd.bv - 14f) * 34f < -68f ? -68f : ((item.obd.bv - 14f) * 34f > 68f ? 68f
							: (item.obd.bv - 14f) * 34f), Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			// The voltage needle turns 34 degrees per volt away from 14v: 13v ends at -34, 16v at
			// exactly 68, and 10v, which would give -136, stops at -68.
			im_voltage_indicator.startAnimation(animation);

			// Turns 24 degrees per 1000 rpm around 5000 rpm, pivoting at 37% across and 77% down
			// the image: 3000 rpm ends at -48, 5000 at 0, 7000 at 48; no clamp applies here.
			animation = new RotateAnimation(0, (item.obd.rpm / 1000f - 5f) * 24f,
					Animation.RELATIVE_TO_SELF, 0.37f, Animation.RELATIVE_TO_SELF, 0.77f);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			im_engine_indicator.startAnimation(animation);

			// The coolant needle always turns to 60 degrees, whatever the value of t.
			animation = new RotateAnimation(0, 60f, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			im_cooling_indicator.startAnimation(animation);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items inflated, so only the up button appears.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			// Called right after finish: no enter animation for the screen behind, and this one
			// fades out.
			overridePendingTransition(0, android.R.anim.fade_out);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
