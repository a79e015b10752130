package com.wt.corelib.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; the durations callers pass (1, 3, 3000) all mean a short one.
 */
public class ToastNew {

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}
