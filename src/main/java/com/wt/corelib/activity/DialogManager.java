/*
 * Static helpers that build dialogs. Both showAlertDialog overloads show a system alert with one
 * negative button, labelled with the upper-cased R.string.ok text, that dismisses it; the int
 * overload first resolves title and message from resources. getDialog builds a custom dialog from
 * dialog_normal_layout and returns it without showing it. Its confirm button runs the caller's
 * listener and its cancel button dismisses the dialog.
 */
package com.wt.corelib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wt.wtcorelib.R;

public class DialogManager {

	/**
	 * Replaced on every showAlertDialog call, so it only ever holds the builder of the latest
	 * alert.
	 */
	private static AlertDialog.Builder mAlertDialog = null;
	/**
	 * Shared by every alert; it dismisses only for the negative button, which is the only button
	 * these alerts add.
	 */
	private static DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
			}
		}
	};


	public static void showAlertDialog(Context mContext, String title, String message) {
		mAlertDialog = new AlertDialog.Builder(mContext);
		mAlertDialog.setTitle(title);
		mAlertDialog.setMessage(message);
		mAlertDialog.setNegativeButton(mContext.getResources().getString(R.string.ok).toUpperCase(), negativeListener);
		mAlertDialog.show();
	}

	public static void showAlertDialog(Context mContext, int title, int message) {
		mAlertDialog = new AlertDialog.Builder(mContext);
		mAlertDialog.setTitle(mContext.getResources().getString(title));
		mAlertDialog.setMessage(mContext.getResources().getString(message));
		mAlertDialog.setNegativeButton(mContext.getResources().getString(R.string.ok).toUpperCase(), negativeListener);
		mAlertDialog.show();
	}


	/**
	 * Holds the last dialog built by getDialog; each call overwrites it.
	 */
	private static Dialog d;

	public static Dialog getDialog(Context context, View.OnClickListener confirm_listener, String title, String message,
			Boolean hasCancel) {

		// The final local lets the cancel listener dismiss this exact dialog, even after a later
		// call has replaced d.
		final Dialog dialog = d = new Dialog(context, R.style.bg_null);
		d.getWindow().setFlags(4, 4);
		WindowManager.LayoutParams lp2 = d.getWindow().getAttributes();

		lp2.dimAmount = 0.5f;

		d.getWindow().setAttributes(lp2);
		d.getWindow().addFlags(2);
		d.getWindow().setSoftInputMode(2);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		d.setContentView(v);

		Button confirm_btn = (Button) v.findViewById(R.id.btn_positiveButton);
		Button cancel_btn = (Button) v.findViewById(R.id.btn_negativeButton);
		TextView title_textView = (TextView) v.findViewById(R.id.tv_title);
		TextView message_textView = (TextView) v.findViewById(R.id.tv_message);
		title_textView.setText(title);
		message_textView.setText(message);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// The confirm listener is set as given, so the dialog stays open unless the caller's
		// listener dismisses it.
		confirm_btn.setOnClickListener(confirm_listener);

		// hasCancel is unboxed here. INVISIBLE rather than GONE keeps the cancel button's space in
		// the layout.
		if (hasCancel) {
			cancel_btn.setVisibility(View.VISIBLE);
		} else {
			cancel_btn.setVisibility(View.INVISIBLE);
		}
		return d;
	}
}
