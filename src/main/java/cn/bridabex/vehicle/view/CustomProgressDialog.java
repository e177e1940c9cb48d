/*
 * Builds the app's loading dialog: createDialog wraps the platform ProgressDialog in spinner style
 * with indeterminate progress, so callers never have to set a maximum or a progress value.
 */
package cn.bridabex.vehicle.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message (setMessage, show and dismiss are ProgressDialog's).
 */
@SuppressWarnings("deprecation")
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		return dialog;
	}
}
