package com.valnolin.ikettle;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.KettleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, with the stand-ins on this machine, and prints what
 * the main screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class KettleLauncher {

	@Test
	public void start() throws Exception {
		Host.prepare();
		KettleActivity main = Host.start();
		System.out.println("Main screen: " + Host.text(main, R.id.textView_title) + " - "
				+ Host.text(main, R.id.textView_status));
		Host.tearDown();
	}
}
