/*
 * Hosts a Cordova web view that shows the statistics page for the current terminal, and acts as
 * the CordovaInterface its plugins call back into. onCreate initializes Cordova's Config, loads
 * the start URL with the terminal tid appended, then mounts a CordovaFragment into content_frame.
 * Plugins that launch other activities register through startActivityForResult or
 * setActivityResultCallback, and onActivityResult forwards the outcome to the last one registered.
 * Plugin background work runs on the single cached pool that getThreadPool returns.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.view.CordovaFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * 统计界面类
 */
public class StatisticsAcitivity extends Activity implements CordovaInterface {

	private CordovaWebView webView;

	private Intent intent;

	private String tid = "";

	private CordovaFragment fragment;
	private LinearLayout contentFrame;
	/**
	 * Cached pool: threads are created on demand and reused when idle, shared by every plugin that
	 * asks this activity for it.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Only one plugin is remembered; a later registration replaces an earlier one even before its
	 * result arrives.
	 */
	protected CordovaPlugin activityResultCallback = null;
    protected boolean activityResultKeepRunning;

    protected boolean keepRunning = true;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_acitivity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		intent = getIntent();
		tid = intent.getStringExtra("tid");

		webView=(CordovaWebView)findViewById(R.id.webViewS);
		// Must run before getStartUrl, which reads the configuration loaded here.
		Config.init(this);
		// The tid comes from SharedVariables; for a tid of 42 the start URL gets "#/stat?tid=42"
		// appended.
		webView.loadUrl(Config.getStartUrl()+"#/stat?tid=" + SharedVariables.getInstance().terminal.tid);
		loadFragment();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_statistics_acitivity, menu);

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
	
	@Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;
        // The current keepRunning is saved, then a non-null plugin turns it off while the launched
        // activity is in front.
        this.activityResultKeepRunning = this.keepRunning;

        // If multitasking turned on, then disable it for activities that return results
        if (command != null) {
            this.keepRunning = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results for requests not made through a plugin also arrive here and go to whichever
		// plugin was registered last, if any.
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	@SuppressLint ("NewApi")  
	private void loadFragment(){
		// The fragment is committed into content_frame and the commit is run at once, so that its
		// view exists; then that view is placed into that layout directly, replacing any existing
		// children.
		fragment=CordovaFragment.newInstance();
        FragmentManager fm=getFragmentManager();
        fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
        fm.executePendingTransactions();
        contentFrame=(LinearLayout)findViewById(R.id.content_frame);       
        contentFrame.removeAllViews();
        contentFrame.addView(fragment.getView());
        
	}
	
	@SuppressLint ("NewApi")  
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // Runs after super.onDestroy and detaches the fragment view that loadFragment added to
        // content_frame.
        contentFrame.removeView(fragment.getView());  
    } 

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Every message is ignored and null is returned.
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		 this.activityResultCallback = plugin;
		
	}
}
