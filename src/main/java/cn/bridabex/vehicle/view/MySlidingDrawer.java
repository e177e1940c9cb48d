/*
 * Adds nothing to the platform SlidingDrawer except its constructors; layout inflation calls the
 * two-argument one, and the three-argument one passes a default style attribute through.
 */
package cn.bridabex.vehicle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * RealTimeActivity's drawer. Like any SlidingDrawer it is declared in a layout with
 * android:handle and android:content naming two of its children.
 */
@SuppressWarnings("deprecation")
public class MySlidingDrawer extends SlidingDrawer {

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
