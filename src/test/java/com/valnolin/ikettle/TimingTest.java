package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.GetTemperActivity;
import com.valnolin.ikettle.activity.GetTimeAndTemperActivity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.KettleWorkActivity;
import com.valnolin.ikettle.activity.ModeActivity;
import com.valnolin.ikettle.activity.ModeTimingDetailActivity;
import com.valnolin.ikettle.agreement.DeviceControlBin;
import com.valnolin.ikettle.agreement.DeviceStatusBin;
import com.valnolin.ikettle.bin.DeviceBin;
import com.valnolin.ikettle.constants.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

public class TimingTest extends HostedTest {
	private TimeZone zone;

	/** The phone's clock set to about 10:30 local time, so that 11:30 is later today. */
	@Before
	public void setClock() {
		zone = TimeZone.getDefault();
		// The offset is the gap between 10:30 and the current UTC time, rounded down to whole
		// minutes, so local time lands in the minute before 10:30. For example, at 02:00 UTC the
		// gap is 37800 − 7200 = 30600 s, an offset of +08:30.
		int seconds = Math.floorDiv(10 * 3600 + 1800 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay(), 60) * 60;
		// Folds the offset into −12 h to +12 h so it stays a valid zone offset. At 23:00 UTC the
		// gap of −45000 s becomes 41400 s, an offset of +11:30, which puts local time at 10:30 the
		// next day.
		seconds = ((seconds % 86400) + 86400 + 43200) % 86400 - 43200;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(seconds)));
	}

	@After
	public void resetClock() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Opens the timer screen and turns its hour wheel by the given number of steps; a negative
	 * count turns it back.
	 */
	private ModeTimingDetailActivity timer(KettleActivity main, int hours) {
		Host.press(main, R.string.timing);
		ModeTimingDetailActivity timing = Host.next(main, ModeTimingDetailActivity.class);
		Host.wheels(timing);
		Host.turn(timing, R.id.hour_layout, hours);
		return timing;
	}

	@Test
	public void schedulesABoilShowsItsCountdownAndCancelsIt() {
		KettleActivity main = Host.connected();
		// One hour back is earlier than now, which the screen refuses with a toast.
		ModeTimingDetailActivity timing = timer(main, -1);
		Host.press(timing, R.string.heat_water);
		assertEquals("Choose a time later than now", ShadowToast.getTextOfLatestToast());

		Host.turn(timing, R.id.hour_layout, 2);
		Host.press(timing, R.string.heat_water);
		Host.pick(timing, GetTemperActivity.class);
		Host.waitFor("the timer on the kettle", () -> kettle.received.stream()
				.anyMatch(line -> line.matches("A2 03 01 01 .. 0B .. 01 FE 01 64 1E 00 00 00")));
		final KettleWorkActivity work = Host.next(main, KettleWorkActivity.class);
		// Both 59 and 60 minutes are accepted, because the clock is set only to within a minute.
		Host.waitFor("the countdown", () -> Host.text(work, R.id.textView_status).matches("Time left: (59|60) min"));
		Host.press(work, R.string.switch_close);
		assertEquals("Timer cancelled", ShadowToast.getTextOfLatestToast());
		// Cancelling has to close the work screen and send A1 08 00 to the kettle.
		Host.waitFor("the timer gone", () -> work.isFinishing() && kettle.received.contains("A1 08 00"));
	}

	@Test
	public void aStoredRepeatingTimerShowsItsOwnDays() {
		KettleActivity main = Host.start();
		DeviceStatusBin status = new DeviceStatusBin();
		// Day mask 0x15 and 14:30 go straight into a fresh status bin. That bin is installed as
		// the current device, and no kettle is connected.
		status.setTimingTime(0x15, 14 * 60 + 30);
		status.setCycle(true);
		status.setTiming(true);
		AppConstants.myDev = new DeviceBin();
		AppConstants.myDev.setDeviceControl(new DeviceControlBin(status));
		Host.press(main, R.string.timing);
		ModeTimingDetailActivity timing = Host.next(main, ModeTimingDetailActivity.class);
		Host.wheels(timing);
		assertTrue(((CheckBox) timing.findViewById(R.id.checkBox_cycle)).isChecked());
		int[] days = { R.id.checkBox_z1, R.id.checkBox_z2, R.id.checkBox_z3, R.id.checkBox_z4, R.id.checkBox_z5,
				R.id.checkBox_z6, R.id.checkBox_z7 };
		StringBuilder checked = new StringBuilder();
		for (int day : days) {
			checked.append(((CheckBox) timing.findViewById(day)).isChecked() ? 1 : 0);
		}
		// The seven day boxes have to match the stored mask rather than show a default set.
		assertEquals("0101001", checked.toString());
	}

	@Test
	public void schedulesKeepWarmAndAMode() {
		KettleActivity main = Host.connected();
		ModeTimingDetailActivity timing = timer(main, 1);
		Host.press(timing, R.string.keepwarm);
		Host.pick(timing, GetTimeAndTemperActivity.class, R.id.hour_layout, 1, R.id.second_layout, 20);
		Host.waitFor("the keep-warm timer", () -> kettle.received.stream()
				.anyMatch(line -> line.matches("A2 03 01 01 .. 0B .. 01 FF 02 32 32 00 01 05")));

		timing = timer(main, 2);
		Host.press(timing, R.string.mode);
		ModeActivity modes = Host.next(timing, ModeActivity.class);
		final ListView list = (ListView) modes.findViewById(R.id.list_view);
		Host.waitFor("the tea modes", () -> list.getAdapter().getCount() > 0);
		// The first mode in the list is picked. Opened from the timer screen, the dialog asks to
		// schedule the mode instead of starting it.
		list.performItemClick(null, 0, 0);
		assertEquals("Schedule this mode?", Host.dialogText());
		Host.pressInDialog(modes, R.string.confirm);
		Host.waitFor("the mode timer", () -> kettle.received.stream()
				.anyMatch(line -> line.matches("A2 03 01 01 .. 0C .. 01 01 01 50 00 00 00 00")));
		Host.result(timing, modes);
		// Passing the mode list's result back has to close the timer screen too.
		assertTrue(timing.isFinishing());
	}
}
