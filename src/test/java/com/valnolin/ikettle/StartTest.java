/*
 * Follows the app from a first launch to later ones. On a first launch the splash seeds four
 * preset modes, and the main screen then shows the five-page guide and, once that is dismissed,
 * the setup screen. A later start opens nothing more, and the splash's own button leads through
 * the Wi-Fi guide to setup.
 */
package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.ConfigActivity;
import com.valnolin.ikettle.activity.GuideView1Activity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.LoginActivity;
import com.valnolin.ikettle.activity.ViewPageActivity;
import com.valnolin.ikettle.sql.ModeManager;

import org.junit.Test;

public class StartTest extends HostedTest {

	@Test
	public void firstStartSeedsModesShowsTheGuidesThenSetupAndLaterStartGoesToMainScreen() {
		final LoginActivity splash = Host.launch(LoginActivity.class);
		Host.waitFor("the preset modes", () -> new ModeManager(null, splash).select().size() == 4);
		KettleActivity main = Host.next(splash, KettleActivity.class);
		ViewPageActivity guide = Host.next(main, ViewPageActivity.class);
		assertEquals(5, ((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
		// Backing out of the guide produces a result, and main receives it before setup is
		// expected to open.
		guide.onBackPressed();
		Host.result(main, guide);
		Host.next(main, ConfigActivity.class);

		KettleActivity later = Host.start();
		// On later starts neither the guide nor setup is launched.
		assertNull(shadowOf(later).getNextStartedActivity());
		assertEquals("Not connected to a kettle", Host.text(later, R.id.textView_status));

		LoginActivity again = Host.launch(LoginActivity.class);
		Host.press(again, R.string.sta);
		GuideView1Activity wifiGuide = Host.next(again, GuideView1Activity.class);
		Host.press(wifiGuide, R.string.next);
		Host.next(wifiGuide, ConfigActivity.class);
	}
}
