/*
 * Drives the connected main screen through the kettle work screen using the Host helpers: it
 * starts keep-warm, changes the keep-warm time, sets a purify time and switches the kettle off.
 * Each step presses a labelled button and picks values in a picker activity. It then polls with
 * Host.waitFor for the frame in kettle.received and for the button's look, rather than asserting
 * at once.
 */
package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.Button;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.GetTemperActivity;
import com.valnolin.ikettle.activity.GetTimeAndTemperActivity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.KettleWorkActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WorkScreenTest extends HostedTest {

	@Test
	public void setsKeepWarmAndPurifyTimeThenSwitchesOff() {
		final KettleActivity main = Host.connected();
		Host.press(main, R.string.keepwarm);
		Host.pick(main, GetTimeAndTemperActivity.class, R.id.hour_layout, 1, R.id.second_layout, 30);
		final KettleWorkActivity work = Host.next(main, KettleWorkActivity.class);
		// Waits for the status text instead of asserting it, so the test only goes on once the
		// work screen shows keeping warm.
		Host.waitFor("keep-warm", () -> "Keeping warm".equals(Host.text(work, R.id.textView_status)));

		Host.press(work, R.string.keepwarm);
		// Pressing keep-warm on the work screen must vibrate for 100 ms, read through
		// Robolectric's vibrator shadow.
		assertEquals(100, shadowOf((Vibrator) work.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Host.pick(work, GetTimeAndTemperActivity.class, R.id.minute_layout, 10);
		Host.waitFor("the new keep-warm time", () -> kettle.received.contains("A2 04 3C 01 0F"));
		final Button keepwarmButton = (Button) work.findViewById(R.id.btn_keepwarm);
		Host.waitFor("the keep-warm button on", () -> keepwarmButton.getCurrentTextColor() == work.getResources().getColor(R.color.text_blue_0A226A));

		Host.press(work, R.string.purify);
		Host.pick(work, GetTemperActivity.class, R.id.hour_layout, 5);
		Host.waitFor("the purify time", () -> kettle.received.contains("A1 07 05"));
		Host.waitFor("the purify button on", () -> shadowOf(work.findViewById(R.id.btn_purify).getBackground())
				.getCreatedFromResId() == R.drawable.btn_button1_press);

		Host.press(work, R.string.switch_close);
		assertEquals("Kettle switched off", ShadowToast.getTextOfLatestToast());
		// Switching off must both finish the work screen and set the main screen's status back to
		// Free.
		Host.waitFor("the kettle off", () -> work.isFinishing() && "Free".equals(Host.text(main, R.id.textView_status)));
		assertTrue(kettle.received.contains("A1 01 00"));
	}
}
