/*
 * Builder collects the titles, the outside-touch flag and the listener, puts all but the listener
 * into the fragment's arguments, and adds the fragment over android.R.id.content. onCreateView
 * then builds the whole view in code. Every other button, the cancel button and, when allowed, the
 * dimmed background end in dismiss, which reports to the listener and removes the fragment;
 * mDismissed lets only the first of these take effect.
 */
package cn.bridabex.vehicle.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A sheet of buttons over the bottom of the screen: one per other title, then the cancel button.
 * It is a fragment placed over the activity's content and removed again when closed.
 */
public class ActionSheet extends Fragment {

	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

	public static interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	/**
	 * Not kept in the arguments; Builder.show sets it directly.
	 */
	private ActionSheetListener mListener;
	/**
	 * Set by the first dismiss, so taps that arrive during the removal do nothing.
	 */
	private boolean mDismissed = false;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		Bundle args = getArguments();
		String cancelTitle = args.getString(ARG_CANCEL_TITLE);
		String[] otherTitles = args.getStringArray(ARG_OTHER_TITLES);
		final boolean cancelableOnTouchOutside = args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);

		// The dimmed background covers the screen and takes every touch outside the buttons.
		FrameLayout root = new FrameLayout(context);
		// Alpha 136 of 255 gives black at a little over half opacity.
		root.setBackgroundColor(Color.argb(136, 0, 0, 0));
		// The root is clickable either way, so touches outside the panel never reach the views
		// below, even when outside cancelling is off.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelableOnTouchOutside) {
					cancel();
				}
			}
		});

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		int padding = dp(context, 8);
		panel.setPadding(padding, padding, padding, padding);
		// Clickable so that taps on the panel's padding stop here instead of reaching the root and
		// cancelling the sheet.
		panel.setClickable(true);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		if (otherTitles != null) {
			for (int i = 0; i < otherTitles.length; i++) {
				// Captured for each button: the position in the titles passed to
				// setOtherButtonTitles, starting at 0.
				final int index = i;
				Button button = new Button(context);
				button.setText(otherTitles[i]);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mDismissed) {
							return;
						}
						if (mListener != null) {
							// The listener hears the click first, then onDismiss with isCancel
							// false.
							mListener.onOtherButtonClick(ActionSheet.this, index);
						}
						dismiss(false);
					}
				});
				panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		Button cancelButton = new Button(context);
		cancelButton.setText(cancelTitle);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Separates cancel from the other buttons by the same 8 dp as the padding.
		cancelParams.topMargin = padding;
		panel.addView(cancelButton, cancelParams);
		return root;
	}

	private void cancel() {
		if (!mDismissed) {
			dismiss(true);
		}
	}

	/**
	 * Tells the listener and removes the sheet.
	 */
	private void dismiss(boolean isCancel) {
		// Marked before the listener runs, so a click it triggers cannot dismiss a second time.
		mDismissed = true;
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			// Allowing state loss lets the sheet close even after the activity has saved its
			// state.
			fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	private static int dp(Context context, int value) {
		// Rounds to the nearest pixel: 8 dp at density 1.33 is 10.64, and adding 0.5 gives 11.14,
		// which truncates to 11.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		/**
		 * Defaults to false, so by default touches outside the panel do not close the sheet.
		 */
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(int resId) {
			// Resolved at once, so the builder holds the text, not the id.
			mCancelButtonTitle = mContext.getString(resId);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Adds the sheet over the activity's content.
		 */
		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet sheet = new ActionSheet();
			sheet.setArguments(args);
			sheet.mListener = mListener;
			// Added, not replaced, so the sheet lies on top of the existing content. commit is
			// asynchronous, so the view appears after this returns.
			mFragmentManager.beginTransaction().add(android.R.id.content, sheet, "actionSheet").commit();
			return sheet;
		}
	}
}
