/*
 * Drives the heating screens through the app on the test host. A temperature is picked on the
 * wheels, the test waits for the heat command to reach the kettle, and then it checks the work
 * screen, the dial, the notification and the end dialog. A second pick of the same target after
 * boiling must be refused, and the keep-warm test checks that its work screen stays open.
 */
package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.GetTemperActivity;
import com.valnolin.ikettle.activity.GetTimeAndTemperActivity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.KettleWorkActivity;

import org.junit.Test;

public class BoilTest extends HostedTest {

	@Test
	public void boilsToTheChosenTemperatureAndRefusesATargetNotAboveTheWater() {
		final KettleActivity main = Host.connected();
		Host.press(main, R.string.heat_water);
		// Drags the temperature wheel ten rows down, to earlier rows.
		Host.pick(main, GetTemperActivity.class, R.id.hour_layout, -10);
		Host.waitFor("the kettle to heat", () -> kettle.received.contains("A2 02 01 FE 01 5A 1E 00 00 00"));
		final KettleWorkActivity work = Host.next(main, KettleWorkActivity.class);
		assertEquals("Target temperature:90°C", Host.text(work, R.id.textView_temper));
		assertEquals("Mode:Heat water", Host.text(work, R.id.textView_mode));
		Host.waitFor("the dial to follow the water", () -> Host.dial(work.findViewById(R.id.circle_progress)) > 25);
		assertEquals("The kettle started heating", Host.notification());
		Host.waitFor("the end", () -> "Boiling finished. ".equals(Host.dialogText()) && work.isFinishing());
		// After the work screen finishes, the main screen's own dial keeps showing 90.
		assertEquals(90, Host.dial(main.findViewById(R.id.tasks_view)));

		Host.press(main, R.string.heat_water);
		Host.pick(main, GetTemperActivity.class, R.id.hour_layout, -10);
		assertEquals("The target must be above the water temperature", Host.dialogText());
		// Exactly one heat command was sent, so the refused pick sent nothing.
		assertEquals(1, kettle.received.stream().filter(line -> line.startsWith("A2 02")).count());
	}

	@Test
	public void keepsWarmFromTheMainScreen() {
		final KettleActivity main = Host.connected();
		Host.press(main, R.string.keepwarm);
		// Turns the hour wheel one row up and the second wheel thirty rows up.
		Host.pick(main, GetTimeAndTemperActivity.class, R.id.hour_layout, 1, R.id.second_layout, 30);
		Host.waitFor("keep-warm", () -> kettle.received.stream().anyMatch(line -> line.startsWith("A2 02 01 FF") && line.endsWith("3C 3C 00 01 05")));
		Host.waitFor("the keep-warm notice", () -> "Boiling finished. Keep-warm started.".equals(Host.notification()));
		assertTrue(Host.dialogText().startsWith("Boiling finished."));
		KettleWorkActivity work = Host.next(main, KettleWorkActivity.class);
		assertEquals("Keeping warm", Host.text(work, R.id.textView_status));
		// Unlike plain heating, keep-warm leaves the work screen open.
		assertFalse(work.isFinishing());
	}
}
