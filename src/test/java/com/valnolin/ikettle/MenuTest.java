package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.MenuAboutActivity;
import com.valnolin.ikettle.activity.MenuFeedbackActivity;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.view.SlidingLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends HostedTest {

	@Test
	public void theSideMenuOpensAndAboutShowsTheVersionAndAsksTheServerForTheLatest() {
		KettleActivity main = Host.start();
		SlidingLayout sliding = (SlidingLayout) main.findViewById(R.id.slidingLayout);
		Host.press(main, R.string.more);
		assertTrue(sliding.isLeftLayoutVisible());
		// Back has to close the open side menu first, and the activity stays alive rather than
		// finishing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(sliding.isLeftLayoutVisible());
		assertFalse(main.isFinishing());
		Host.press(main, R.string.more);
		Host.press(main, R.string.about);
		MenuAboutActivity about = Host.next(main, MenuAboutActivity.class);
		assertEquals("iKettle 1.0\n2015-3-8 16:00", Host.text(about, R.id.tv_about));
		Host.press(about, R.string.version);
		Host.waitFor("the version check", () -> kettle.received.contains("queryVersion versionCode=1&type=110101"));
	}

	@Test
	public void feedbackTellsTheServerIsNotAvailable() {
		KettleActivity main = Host.start();
		Host.press(main, R.string.feedback);
		MenuFeedbackActivity feedback = Host.next(main, MenuFeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.editText_feedback)).setText("Lovely tea");
		Host.press(feedback, R.string.submit);
		// No wait is used here: with no server to reach, the toast is already showing once the
		// submit press returns.
		assertEquals("The server is not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheMessageToOtherApps() {
		KettleActivity main = Host.start();
		Host.press(main, R.string.shared);
		// Share goes out as a chooser, and the real send intent is the one wrapped in its
		// EXTRA_INTENT.
		Intent chooser = Host.nextIntent(main, null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(AppConstants.SharedMessage, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
