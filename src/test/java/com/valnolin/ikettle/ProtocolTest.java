/*
 * Exercises the connection layer and the frame codec directly, without the app's screens. The link
 * test collects message codes on a main-looper Handler while connecting over TCP with a wrong and
 * a right password, and over UDP with a bad and a good port. The other tests feed raw frames to a
 * DeviceControlBin or round-trip a payload through Encrypt. Counting threads by class name shows
 * whether the UDP link leaves its workers running.
 */
package com.valnolin.ikettle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valnolin.ikettle.agreement.DeviceControlBin;
import com.valnolin.ikettle.agreement.DeviceStatusBin;
import com.wt.corelib.connect.ConnectDevice;
import com.wt.corelib.connect.ConnectionFactory;
import com.wt.corelib.connect.ConnectionInterface;
import com.wt.corelib.connect.UdpUtils;
import com.wt.corelib.connect.WifiUdpBin;
import com.wt.corelib.connect.listener.IScanListener;
import com.wt.corelib.help.Encrypt;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.KettleStandIn;

/** The link to the kettle and the rules of its frames. */
public class ProtocolTest extends HostedTest {

	/** A status bin with no listener yet, as the device list makes one: it keeps the state all the same. */
	private static DeviceControlBin control() {
		return new DeviceControlBin(new DeviceStatusBin());
	}

	/**
	 * Counts live threads of the two nested thread classes of WifiUdpBin. The dollar sign is
	 * escaped so the regex matches the nested-class separator literally.
	 */
	private static long udpLinkThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().matches(WifiUdpBin.class.getName() + "\\$(SendThread|UdpReadThread)")).count();
	}

	/**
	 * Each int is narrowed to a byte, so 0xFF becomes -1. The bytes go to processData as they are,
	 * with no start or end markers around them.
	 */
	private static void parse(DeviceControlBin control, int... frame) {
		byte[] bytes = new byte[frame.length];
		for (int i = 0; i < frame.length; i++) {
			bytes[i] = (byte) frame[i];
		}
		control.getCmdDataParse().processData(bytes);
	}

	@Test
	public void theTcpLinkChecksThePasswordAndBringsTheStatusIn() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A copy-on-write list lets the waits read the codes while the handler appends them.
		final List<Integer> messages = new CopyOnWriteArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		ConnectionInterface wrong = ConnectionFactory.createConncetBin(activity, handler, 0);
		wrong.connect("127.0.0.1", "9876", "");
		Host.waitFor("the refusal", () -> messages.contains(220));
		wrong.stopConncet();

		kettle.water(42);
		ConnectionInterface link = ConnectionFactory.createConncetBin(activity, handler, 0);
		final DeviceControlBin control = control();
		control.setConnectionInterface(link);
		link.connect("127.0.0.1", KettleStandIn.DEFAULT_PASSWORD, "");
		Host.waitFor("the password accepted", () -> messages.contains(214));
		control.queryStatus();
		Host.waitFor("the status", () -> control.getDeviceStatusBin().getCurrentTemper() == 42);
		assertEquals(0, control.getDeviceStatusBin().isOnOff());
		link.stopConncet();

		ConnectionInterface udp = ConnectionFactory.createConncetBin(activity, handler, 1);
		// A port that is not a number has to end in code 212, which the wait labels the refused
		// port.
		udp.connect("127.0.0.1", "port", "");
		Host.waitFor("the refused port", () -> messages.contains(212));
		// A second connect in a row must not leave two sets of threads. After a second's pause the
		// count has to settle at one sender and one reader.
		udp.connect("127.0.0.1", "9999", "");
		udp.connect("127.0.0.1", "9999", "");
		Thread.sleep(1000);
		Host.waitFor("one sender and one reader left", 6000, () -> udpLinkThreads() == 2);
		udp.stopConncet();
		// Stopping the link has to end both threads.
		Host.waitFor("the UDP link's threads gone", 6000, () -> udpLinkThreads() == 0);
	}

	@Test
	public void aScanStartedDuringAnotherRunsItsWholeTimeAndFindsTheKettle() throws Exception {
		Host.start();
		// The first scan ignores what it finds. It only has to be in progress when the second scan
		// starts a second later.
		UdpUtils.scan(new IScanListener() {
			public void OnFindOneIp(ConnectDevice device) {
			}

			public void OnFindFinished() {
			}
		});
		Thread.sleep(1000);
		final List<String> found = new CopyOnWriteArrayList<String>();
		final long start = System.currentTimeMillis();
		UdpUtils.scan(new IScanListener() {
			public void OnFindOneIp(ConnectDevice device) {
				found.add(device.getName());
			}

			public void OnFindFinished() {
				found.add("finished after " + (System.currentTimeMillis() - start) / 1000 + " s");
			}
		});
		Host.waitFor("the scan's end", () -> found.stream().anyMatch(line -> line.startsWith("finished")));
		assertEquals(KettleStandIn.DEFAULT_NAME, found.get(0));
		// More than 2.5 s shows the second scan was not cut short when the first one ended. The
		// found list serves as the failure message.
		assertTrue(found.toString(), System.currentTimeMillis() - start > 2500);
	}

	@Test
	public void framesSurviveTheirEscapesAndAWrongSumIsDropped() {
		byte[] payload = { (byte) 0xB2, 0x70, 0x7A, 0x7E, (byte) 0x99, (byte) 0x93, (byte) 0x97, 0x00, (byte) 0xFF };
		// The payload contains both marker values, 0x7E and 0x7A, so the encoder has to escape
		// them inside the frame.
		byte[] frame = Encrypt.sendMessage(payload, payload.length);
		assertEquals(0x7E, frame[0]);
		assertEquals(0x7A, frame[frame.length - 1]);
		for (int i = 1; i < frame.length - 1; i++) {
			assertTrue(frame[i] != 0x7A && frame[i] != 0x7E);
		}
		assertArrayEquals(payload, Encrypt.ProcessCommand(frame, frame.length));
		// Flipping the lowest bit of the byte just before the end marker has to make the decoder
		// reject the frame with null.
		frame[frame.length - 2] ^= 1;
		assertNull(Encrypt.ProcessCommand(frame, frame.length));
	}

	@Test
	public void statusBitsGiveTheKettleState() {
		DeviceControlBin control = control();
		DeviceStatusBin status = control.getDeviceStatusBin();
		// Later frames reuse the same status bin, so each assertion sees the fields as the latest
		// frame left them.
		parse(control, 0xB2, 0x00, 0x21, 0x01, 0xFF, 60, 60, 1, 5, 58, 0, 0, 0);
		assertEquals(1, status.isOnOff());
		assertEquals(2, status.getKettleStatus());
		assertEquals(255, status.getModeNumber());
		// The expected 65 equals 1 × 60 + 5, matching the frame bytes 1 and 5.
		assertEquals(65, status.getKeepwarmTime());
		assertEquals(58, status.getCurrentTemper());

		parse(control, 0xB2, 0x00, 0x58, 0x01, 0xFE, 100, 30, 0, 0, 25, 3, 1, 30);
		assertEquals(3, status.getKettleStatus());
		// Likewise, 90 equals 1 × 60 + 30, matching the last two bytes.
		assertEquals(90, status.getCountTime());
		assertTrue(status.isPurifi());

		parse(control, 0xB2, 0x00, 0x01, 0x01, 0xFE, 100, 30, 0, 0, 25);
		assertEquals(3, status.getKettleStatus());

		// A zero status byte gives off and idle, and the temperature byte 31 is still read.
		parse(control, 0xB2, 0x00, 0x00, 0, 0, 0, 0, 0, 0, 31);
		assertEquals(0, status.isOnOff());
		assertEquals(0, status.getKettleStatus());
		assertEquals(31, status.getCurrentTemper());

		// Each B1 frame carries one setting, chosen by its second byte.
		parse(control, 0xB1, 0x01, 0x02);
		assertEquals(2, status.isOnOff());

		parse(control, 0xB1, 0x04, 0x03);
		assertTrue(status.isKeepwarm());
		parse(control, 0xB1, 0x03, 70);
		assertEquals(70, status.getTemper());
	}

	@Test
	public void aTimerFrameGivesItsTimeInMinutesOfTheDay() {
		DeviceControlBin control = control();
		parse(control, 0xB2, 0x03, 0x01, 0x03, 0x7F, 14, 30, 0x01, 0x01);
		// The bytes 14 and 30 give 14 × 60 + 30 = 870 minutes into the day. 0x7F gives a week
		// value of 127.
		assertEquals(870, control.getDeviceStatusBin().getTimingTime());
		assertEquals(127, control.getDeviceStatusBin().getWeekValue());
		assertTrue(control.getDeviceStatusBin().isCycle());
	}
}
