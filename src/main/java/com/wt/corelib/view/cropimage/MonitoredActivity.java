package com.wt.corelib.view.cropimage;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that closes the dialogs of its background jobs when it goes.
 */
public class MonitoredActivity extends Activity {
	private final List<Dialog> jobDialogs = new ArrayList<Dialog>();

	void watch(Dialog dialog) {
		jobDialogs.add(dialog);
	}

	void release(Dialog dialog) {
		jobDialogs.remove(dialog);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		for (Dialog dialog : new ArrayList<Dialog>(jobDialogs)) {
			release(dialog);
		}
		super.onDestroy();
	}
}
