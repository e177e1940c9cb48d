/*
 * Shows three tappable rows that each open another screen: a fence screen, MncActivity and
 * SosPhoneActivity. Only the fence row passes data, the current terminal's tid, read from the
 * SharedVariables instance at tap time. The up button closes the page with a fade-out.
 */
package cn.bridabex.vehicle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.http.SharedVariables;

/**
 * 一体化预警管理页面
 */
public class SaveManagerActivity extends BaseActivity {

	private LinearLayout fence_item;// 地理围栏项
	private LinearLayout mnc_item;// 越界报警项
	private LinearLayout phone_item;// 报警电话项

	/**
	 * Fetched once in onCreate; its terminal is dereferenced only when the fence row is tapped, so
	 * it must be set by then.
	 */
	private SharedVariables config; // 共享变量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_manager);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		config = SharedVariables.getInstance();

		fence_item = (LinearLayout) findViewById(R.id.fence_item);
		mnc_item = (LinearLayout) findViewById(R.id.mnc_item);
		phone_item = (LinearLayout) findViewById(R.id.phone_item);

		fence_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fenceIntent = new Intent(SaveManagerActivity.this,
						FenceActivity.class);
				// Concatenating with an empty string turns tid into text whatever its type, so
				// FenceActivity receives it as a string extra.
				fenceIntent.putExtra("tid", config.terminal.tid + "");// 车辆tid
				startActivity(fenceIntent);
			}
		});

		mnc_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mncIntent = new Intent(SaveManagerActivity.this,
						MncActivity.class);
				startActivity(mncIntent);
			}
		});

		phone_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent(SaveManagerActivity.this,
						SosPhoneActivity.class);
				startActivity(phoneIntent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated; home clicks still reach onOptionsItemSelected.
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
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
