/*
 * Concrete pull-to-refresh list. An anonymous ListView forwards every touch to the base class
 * before handling it, and a text header at the top shows the pull state. Top and bottom are judged
 * from the first and last visible children. Only a pull down shows the indicator; a pull up
 * refreshes with no visible change here.
 */
package cn.bridabex.vehicle.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull to refresh. The list carries exactly one header view, the pull indicator,
 * so list positions are adapter positions + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView mIndicator;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = new ListView(context) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// Forwarding first lets the base class see the down event even when the list then
				// scrolls.
				onRefreshableViewTouch(ev);
				return super.dispatchTouchEvent(ev);
			}
		};
		// The indicator sits in a wrapper so that hiding it leaves a header of no height.
		LinearLayout header = new LinearLayout(context);
		mIndicator = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mIndicator.setPadding(padding, padding, padding, padding);
		mIndicator.setGravity(Gravity.CENTER);
		mIndicator.setText("下拉刷新");
		mIndicator.setVisibility(View.GONE);
		header.addView(mIndicator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The header has null data and is not selectable, so it never acts as a clickable item.
		listView.addHeaderView(header, null, false);
		setRefreshableView(listView);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		// With no children, as in an empty list or one not yet laid out, both edges count as
		// reached, so any long enough drag refreshes.
		if (list.getChildCount() == 0) {
			return true;
		}
		// Position 0 is the header, so the top counts as reached only when the header itself is
		// fully in view.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		int count = list.getChildCount();
		if (count == 0) {
			return true;
		}
		// getCount includes the header, so count - 1 is the last item. That item's child must also
		// end above the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	protected void onPullDown(boolean farEnough) {
		mIndicator.setText(farEnough ? "松开刷新" : "下拉刷新");
		mIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRefreshing(int type) {
		// A pull up (type 2) leaves the indicator hidden.
		if (type == 1) {
			mIndicator.setText("正在刷新...");
			mIndicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onReset() {
		mIndicator.setText("下拉刷新");
		mIndicator.setVisibility(View.GONE);
	}
}
