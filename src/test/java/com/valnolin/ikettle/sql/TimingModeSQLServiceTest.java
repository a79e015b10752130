/*
 * Checks that a timer round-trips through TimingModeSQLService. The id returned by insert is
 * written back into the bean, so that the update changes that same row. Reading it back must show
 * the new hour with the week value and minute left unchanged.
 */
package com.valnolin.ikettle.sql;

import static org.junit.Assert.assertEquals;

import com.valnolin.ikettle.bin.TimingModeBin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimingModeSQLServiceTest {

	@Test
	public void aTimerKeepsItsDaysAndStartTime() {
		TimingModeSQLService timers = new TimingModeSQLService(RuntimeEnvironment.getApplication());
		TimingModeBin bin = TimingModeBin.getInitModeBin();
		bin.setWeekValue(0x15);
		bin.setHour(7);
		bin.setMinute(45);
		bin.setId((int) timers.insert(bin));
		bin.setHour(18);
		timers.update(bin);
		TimingModeBin stored = timers.selectAll().get(0);
		assertEquals(0x15, stored.getWeekValue());
		assertEquals(18, stored.getHour());
		assertEquals(45, stored.getMinute());
	}
}
