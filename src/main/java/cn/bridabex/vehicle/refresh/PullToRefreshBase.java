/*
 * Detects pull gestures from the raw touch stream of its single child. On down it records the
 * position and whether the child was at its top or bottom; moves report pull progress; the release
 * decides whether to start a refresh. Subclasses supply the edge checks and the indicator updates
 * through the abstract hooks, and they must call setRefreshableView and forward every touch. While
 * a refresh is running, moves show no new progress until onRefreshComplete.
 */
package cn.bridabex.vehicle.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a scrollable view and turns a drag past its top or bottom into a refresh: a pull down
 * while at the top sets the refresh type to 1 (reload), a pull up while at the bottom sets it to 2
 * (next page); then the listener is called. onRefreshComplete sets the type back to 0.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {

		void onRefresh();
	}

	/** Drag distance, in dp, that counts as a pull. */
	private static final int PULL_DISTANCE_DP = 50;

	private T mRefreshableView;
	private OnRefreshListener mOnRefreshListener;
	private int mRefreshType = 0;
	private float mDownY;
	private boolean mDownAtTop;
	private boolean mDownAtBottom;
	private final float mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// The threshold is computed once in pixels from the screen density: 50 dp at density 2.0
		// is 100 px.
		mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Called once by the subclass's constructor.
	 */
	protected void setRefreshableView(T view) {
		mRefreshableView = view;
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 0 idle, 1 pulled down at the top, 2 pulled up at the bottom.
	 */
	public int getRefreshType() {
		return mRefreshType;
	}

	public void onRefreshComplete() {
		mRefreshType = 0;
		onReset();
	}

	/**
	 * The refreshable view hands every touch event here before handling it itself.
	 */
	protected void onRefreshableViewTouch(MotionEvent ev) {
		// getActionMasked strips the pointer index, so secondary pointer events match no case and
		// are ignored.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownAtTop = isReadyForPullDown();
			mDownAtBottom = isReadyForPullUp();
			break;
		case MotionEvent.ACTION_MOVE:
			// Progress shows only when idle, when the gesture began at the top and while the
			// finger is below its start point. The edge is not checked again until release.
			if (mRefreshType == 0 && mDownAtTop && ev.getY() > mDownY) {
				onPullDown(ev.getY() - mDownY >= mPullDistance);
			}
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			// The edge is checked both at down and at release, so a list that scrolled away from
			// it during the drag does not refresh. With a 100 px threshold, a release 120 px below
			// the down point starts type 1, while 80 px only resets.
			if (dy >= mPullDistance && mDownAtTop && isReadyForPullDown()) {
				startRefresh(1);
			} else if (-dy >= mPullDistance && mDownAtBottom && isReadyForPullUp()) {
				startRefresh(2);
			} else if (mRefreshType == 0) {
				onReset();
			}
			// Cleared so that moves arriving without a new down event cannot show pull progress.
			mDownAtTop = false;
			mDownAtBottom = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mRefreshType == 0) {
				onReset();
			}
			mDownAtTop = false;
			mDownAtBottom = false;
			break;
		}
	}

	/**
	 * The type is set before the hooks run, so getRefreshType already reports it inside
	 * onRefreshing and inside the listener.
	 */
	private void startRefresh(int type) {
		mRefreshType = type;
		onRefreshing(type);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/** True when the view shows its first item at the top. */
	protected abstract boolean isReadyForPullDown();

	/** True when the view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullUp();

	/** A pull down is in progress; far enough means releasing now refreshes. */
	protected abstract void onPullDown(boolean farEnough);

	protected abstract void onRefreshing(int type);

	/** Back to idle. */
	protected abstract void onReset();
}
