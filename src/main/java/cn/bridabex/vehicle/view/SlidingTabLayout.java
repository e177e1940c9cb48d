/*
 * A HorizontalScrollView with only the code and inflation constructors, so its tabs scroll
 * sideways just as the platform view scrolls its children.
 */
package cn.bridabex.vehicle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The tab strip above MsgSetActivity's pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public SlidingTabLayout(Context context) {
		super(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
