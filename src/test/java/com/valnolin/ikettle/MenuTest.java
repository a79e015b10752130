package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.MenuAboutActivity;
import com.valnolin.ikettle.activity.MenuFeedbackActivity;
import com.valnolin.ikettle.constants.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends HostedTest {

	@Test
	public void aboutShowsTheVersionAndAsksTheServerForTheLatest() {
		KettleActivity main = Host.start();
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
		assertEquals("The server is not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheMessageToOtherApps() {
		KettleActivity main = Host.start();
		Host.press(main, R.string.shared);
		Intent chooser = Host.nextIntent(main, null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(AppConstants.SharedMessage, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
