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

	public static CordovaFragment newInstance() {
		return new CordovaFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		CordovaWebView webView = new CordovaWebView(activity);
		AndroidPlugin plugin = new AndroidPlugin();
		plugin.cordova = (CordovaInterface) activity;
		webView.registerPlugin("AndroidPlugin", plugin);
		webView.loadUrl(Config.getStartUrl());
		return webView;
	}
}
