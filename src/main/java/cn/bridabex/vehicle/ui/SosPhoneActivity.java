/*
 * Lists two emergency contact rows; tapping one opens the phone dialer prefilled with the number
 * shown in that row's text view. The number is read at tap time, and no call is placed until the
 * user confirms in the dialer. The up button closes the page with a fade-out.
 */
package cn.bridabex.vehicle.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridabex.vehicle.R;

/**
 * 报警电话页面
 */
public class SosPhoneActivity extends BaseActivity {

	private RelativeLayout phone_item1;// 联系电话1项
	private RelativeLayout phone_item2;// 联系电话2项
	/**
	 * Nothing in this class writes these texts; they hold whatever the layout gives them and are
	 * read only to build the dial URI.
	 */
	private TextView phone_text1;
	private TextView phone_text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sos_phone);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		phone_item1 = (RelativeLayout) findViewById(R.id.phone_item1);
		phone_text1 = (TextView) findViewById(R.id.phone_text1);
		phone_item2 = (RelativeLayout) findViewById(R.id.phone_item2);
		phone_text2 = (TextView) findViewById(R.id.phone_text2);

		phone_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is appended to a tel: URI as is; ACTION_DIAL only fills in the dialer,
				// so it needs no call permission.
				Intent myIntentDial = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone_text1.getText()));
				// Asks for the dialer to start in a separate task instead of on top of this page's
				// task.
				myIntentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntentDial);
			}
		});
		phone_item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntentDial = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone_text2.getText()));
				myIntentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntentDial);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
