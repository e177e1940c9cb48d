/*
 * Subclass of SwipeRefreshLayout holding a foreground drawable field and a Context constructor.
 */
package cn.bridabex.vehicle.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 多竖直下拉刷新
 */

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

	private Drawable mForegroundDrawable;

	public MultiSwipeRefreshLayout(Context context) {

	}


}
