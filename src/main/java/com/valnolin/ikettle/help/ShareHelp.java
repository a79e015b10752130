package com.valnolin.ikettle.help;

import android.app.Activity;
import android.content.Intent;

import com.melnovio.kettle.R;

public class ShareHelp {

	/**
	 * Offers the text to the apps that can send it.
	 */
	public static void share(Activity activity, String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.shared)));
	}
}
