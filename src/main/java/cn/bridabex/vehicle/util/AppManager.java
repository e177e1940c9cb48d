/*
 * Process-wide list of live activities, created lazily by the synchronized getAppManager.
 * BaseActivity adds each screen on create and removes it on destroy, and AppExit finishes every
 * screen still listed.
 */
package cn.bridabex.vehicle.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens (BaseActivity registers itself) so that AppExit can close them all.
 */
public class AppManager {

	private static AppManager instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every open screen, and the calling one when it is an Activity.
	 */
	public void AppExit(Context context) {
		// The list is copied and then cleared, so later removeActivity calls from the finishing
		// screens' onDestroy find nothing and cannot change the copy being walked.
		List<Activity> open = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}
}
