/*
 * Lets the user type a VIN code and returns it to the activity that started this one. The
 * action_vin menu item puts the text in extra "vin", sets result code 10 and finishes; the up
 * button finishes without setting a result.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.bridabex.vehicle.R;

public class VinActivity extends BaseActivity {
	private EditText editVinCode;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vin);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        
		editVinCode = (EditText) findViewById(R.id.editVinCode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_vin, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			retValue = true;
			break;
		case R.id.action_vin:			
			// The text is sent as typed; an empty field gives an empty string.
			String vinCode = editVinCode.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("vin", vinCode);
			// The caller has to check for code 10 to find the "vin" extra.
			setResult(10, intent);
			finish();
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		
		return retValue;
	}
}
