package com.wt.corelib.view.cropimage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;

public class Util {

	/**
	 * Runs job off the UI thread behind a wait dialog with the message; the dialog closes through
	 * handler when the job ends, or with the activity.
	 */
	public static void startBackgroundJob(final MonitoredActivity activity, String title,
			String message, final Runnable job, final Handler handler) {
		final Dialog dialog = ProgressDialog.show(activity, title, message, true, false);
		activity.watch(dialog);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					job.run();
				} finally {
					handler.post(new Runnable() {
						@Override
						public void run() {
							activity.release(dialog);
						}
					});
				}
			}
		}).start();
	}
}
