/*
 * Builds dialogs in the bg_null style from the library's layouts: a one-button message dialog and
 * a wait dialog with one line of text. The int overloads resolve a string resource and forward to
 * the CharSequence form. That form is protected, so code outside this package reaches it through a
 * subclass or the int overloads.
 */
package com.wt.corelib.help;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.wt.wtcorelib.R;

/**
 * Message and wait dialogs, handed back not yet shown.
 */
public class AlertDialogService {

	/**
	 * The OK button dismisses the dialog, then calls okListener when there is one.
	 */
	protected static Dialog getMsg(Activity activity, CharSequence message,
			final View.OnClickListener okListener) {
		// A new dialog is built on every call; nothing is cached or shown here.
		final Dialog dialog = new Dialog(activity, R.style.bg_null);
		dialog.setContentView(R.layout.alert_msg);
		((TextView) dialog.findViewById(R.id.textView)).setText(message);
		// The click handler captures the final dialog so it can dismiss it.
		dialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});
		return dialog;
	}

	public static Dialog getMsg(Activity activity, int message, View.OnClickListener okListener) {
		return getMsg(activity, activity.getString(message), okListener);
	}

	public static Dialog getMsg(Activity activity, int message) {
		return getMsg(activity, message, null);
	}

	/**
	 * The wait dialog has no button, so the caller must dismiss it, as ConfigAPActivity's handler
	 * does.
	 */
	public static Dialog getWait(Activity activity, String message) {
		Dialog dialog = new Dialog(activity, R.style.bg_null);
		dialog.setContentView(R.layout.alert_wait);
		((TextView) dialog.findViewById(R.id.textView_message)).setText(message);
		return dialog;
	}
}
