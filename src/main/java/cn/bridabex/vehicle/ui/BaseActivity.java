/*
 * Registers each screen with AppManager in onCreate and unregisters it in onDestroy, before the
 * platform teardown, so AppExit sees only screens that are not yet destroyed.
 */
package cn.bridabex.vehicle.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.bridabex.vehicle.util.AppManager;

/**
 * Base of the screens: each one is known to AppManager while it lives, so that the app can close
 * them all on exit.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
