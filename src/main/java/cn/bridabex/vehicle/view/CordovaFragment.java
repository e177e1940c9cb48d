/*
 * Hosts a Cordova web view in a platform fragment. onCreate builds the view, registers an
 * AndroidPlugin bound to the activity and starts loading the start URL; onCreateView and getView
 * both hand back that same instance. Because the view lives in a field, it outlives view
 * recreation, and it is detached from any old parent before being returned.
 */
package cn.bridabex.vehicle.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bridabex.vehicle.util.AndroidPlugin;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * A CordovaWebView showing the start page of config.xml, with AndroidPlugin
 * callable from it. The host activity must be a CordovaInterface and must have called
 * Config.init.
 */
public class CordovaFragment extends Fragment {

	private CordovaWebView webView;

	public static CordovaFragment newInstance() {
		return new CordovaFragment();
	}

	/**
	 * The view is made as soon as the fragment is created, so that StatisticsAcitivity, whose
	 * onCreate runs the commit at once, can put it into content_frame itself.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		webView = new CordovaWebView(activity);
		AndroidPlugin plugin = new AndroidPlugin();
		// The cast throws ClassCastException when the host activity is not a CordovaInterface.
		plugin.cordova = (CordovaInterface) activity;
		webView.registerPlugin("AndroidPlugin", plugin);
		webView.loadUrl(Config.getStartUrl());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment manager adds the view to its container again.
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		return webView;
	}

	/**
	 * Returns the field, so callers get the web view even before onCreateView has run.
	 */
	@Override
	public View getView() {
		return webView;
	}
}
