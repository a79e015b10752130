package com.valnolin.ikettle.common;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.melnovio.kettle.R;

/**
 * The app's dialogs, handed back not yet shown; the message forms come from the corelib service.
 */
public class AlertDialogService extends com.wt.corelib.help.AlertDialogService {

	public static Dialog getMsg(Activity activity, String message) {
		return getMsg(activity, message, null);
	}

	/**
	 * An empty dialog without a title, for the caller's own content view.
	 */
	public static Dialog getDialog(Activity activity) {
		return new Dialog(activity, R.style.bg_null);
	}

	public static AlertModelConfirmBin getAlertModelConfrim(Activity activity, String title,
			String message) {
		Dialog d = getDialog(activity);
		d.setContentView(R.layout.alert_model_confirm);
		TextView tv_title = (TextView) d.findViewById(R.id.textView_title);
		TextView tv = (TextView) d.findViewById(R.id.textView);
		tv_title.setText(title);
		tv.setText(message);
		return new AlertModelConfirmBin(d, tv_title, tv, (Button) d.findViewById(R.id.confirm_button),
				(Button) d.findViewById(R.id.cancel_button));
	}
}
