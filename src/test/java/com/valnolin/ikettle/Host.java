package com.valnolin.ikettle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.CheckPsdActivity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.LoginActivity;
import com.valnolin.ikettle.activity.MenuDeviceListActivity;
import com.valnolin.ikettle.constants.AppConstants;
import com.wt.corelib.connect.UdpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.KettleStandIn;

/**
 * The phone that the app runs on: the stand-in kettle and cloud on this machine, Wi-Fi on
 * 127.0.0.1 and mounted storage through Robolectric's shadows, and the activities that the app
 * starts brought up as Android would bring them up.
 */
public class Host {
	private static KettleStandIn kettle;
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private static final List<Intent> asked = new ArrayList<Intent>();

	public static KettleStandIn prepare() throws Exception {
		if (kettle == null) {
			kettle = new KettleStandIn(KettleStandIn.DEFAULT_NAME, "ACCF23000001", KettleStandIn.DEFAULT_PASSWORD);
			kettle.start(0);
		}
		kettle.reset();
		AppConstants.serverAction = kettle.serverAction();
		wifi("HomeNet");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return kettle;
	}

	/** The phone on the Wi-Fi network ssid, at 127.0.0.1, with the gateway on this machine too. */
	public static void wifi(String ssid) throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.gateway = 0x0100007f;
		dhcp.netmask = 0xffffffff;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/** Ends the link and every screen the test brought up, so nothing runs on into the next test. */
	public static void tearDown() {
		if (KettleActivity.mConnInterface != null) {
			KettleActivity.mConnInterface.stopConncet();
			KettleActivity.mConnInterface = null;
		}
		for (ActivityController<?> controller : started) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		started.clear();
		asked.clear();
		scansOver();
		// The next test's app starts as a new process would, without this one's UDP socket and
		// the kettle's replies still queued in it.
		DatagramSocket udp = ReflectionHelpers.getStaticField(UdpUtils.class, "udp");
		if (udp != null) {
			udp.close();
			ReflectionHelpers.setStaticField(UdpUtils.class, "udp", null);
		}
		AppConstants.myDev = null;
		AppConstants.listener = null;
		kettle.reset();
	}

	/** The app as its launcher starts it: the splash, then the main screen. */
	public static KettleActivity start() {
		return next(launch(LoginActivity.class), KettleActivity.class);
	}

	/** The main screen joined to the stand-in kettle through its side menu's list and the password. */
	public static KettleActivity connected() {
		KettleActivity main = start();
		final MenuDeviceListActivity list = openList(main);
		((ListView) list.findViewById(R.id.listview_device)).performItemClick(null, 0, 0);
		CheckPsdActivity psd = next(list, CheckPsdActivity.class);
		type(psd, KettleStandIn.DEFAULT_PASSWORD);
		press(psd, R.string.ok);
		waitFor("the link", () -> "Free".equals(text(main, R.id.textView_status)) && list.isFinishing());
		return main;
	}

	/** Leaves the app as a user does, with Back twice. */
	public static void exit(KettleActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * The side menu's kettle list, once its scan has ended and shows the kettle online in the first
	 * row: the scan swaps in the stored rows before it listens, so a row is taken from its list only
	 * after that.
	 */
	public static MenuDeviceListActivity openList(KettleActivity main) {
		scansOver();
		click(main, R.id.layout_mykettle);
		MenuDeviceListActivity list = next(main, MenuDeviceListActivity.class);
		waitFor("the list's scan", Host::scanning);
		scansOver();
		final ListView rows = (ListView) list.findViewById(R.id.listview_device);
		waitFor("the kettle online in the list", () -> rows.getAdapter().getCount() > 0
				&& ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_deviceName))
						.getCurrentTextColor() == main.getResources().getColor(R.color.text_blue_0A226A));
		return list;
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		idle();
		return controller.get();
	}

	/** Brings up the screen of type that the app asked for, once it has asked. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = nextIntent(from, type);
		return launch(type, intent);
	}

	/** The next start of type that the app asked for (of another app when type is null); the others stay for later. */
	public static Intent nextIntent(final Activity from, final Class<?> type) {
		final Intent[] found = new Intent[1];
		waitFor("a start of " + (type == null ? "another app" : type.getSimpleName()), () -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
				asked.add(i);
			}
			for (Intent i : asked) {
				if (type == null ? i.getComponent() == null
						: i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
					asked.remove(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Hands the result that child set back to from, for the request that started child. */
	public static void result(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Presses the view on screen that shows this text, as a user would. */
	public static void press(Activity activity, int text) {
		press(activity, activity.getString(text));
	}

	public static void press(Activity activity, String text) {
		press(activity.getWindow().getDecorView(), text);
	}

	/** Presses the view in the dialog on screen that shows this text. */
	public static void pressInDialog(Activity activity, int text) {
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(text));
	}

	private static void press(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			fail("no view shows " + text);
		}
		view.performClick();
		idle();
	}

	/** The message of the dialog on screen, or "" when none shows. */
	public static String dialogText() {
		return dialogTextOf(R.id.textView);
	}

	public static String dialogTextOf(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	/** The text of the notification on the phone, or "" when there is none. */
	public static String notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).size() == 0 ? ""
				: shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view.isClickable() ? view : (View) view.getParent();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger down and up on the view. */
	public static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Drags the wheel in holder by rows (up, to later rows, when positive). */
	public static void turn(Activity activity, int holder, int rows) {
		ViewGroup layout = (ViewGroup) activity.findViewById(holder);
		View wheel = layout.getChildAt(0);
		// The pickers make rows of a sixth of the holder, the timer of an eighth.
		int step = layout.getHeight() / (activity.getClass().getSimpleName().equals("ModeTimingDetailActivity") ? 8 : 6);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		for (int i = 1; i <= Math.abs(rows); i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10,
					1000 - Integer.signum(rows) * i * step, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000 - rows * step, 0));
		idle();
	}

	/** The temperature that a dial shows. */
	public static int dial(View dial) {
		try {
			java.lang.reflect.Field progress = dial.getClass().getDeclaredField("mProgress");
			progress.setAccessible(true);
			return progress.getInt(dial);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Turns the wheels (holder, rows, ...) of the picker that from asked for, then confirms it. */
	public static void pick(Activity from, Class<? extends Activity> type, int... turns) {
		Activity picker = next(from, type);
		wheels(picker);
		for (int i = 0; i < turns.length; i += 2) {
			turn(picker, turns[i], turns[i + 1]);
		}
		press(picker, R.string.ok);
		result(from, picker);
	}

	/** Waits until the picker in activity has built its wheels. */
	public static void wheels(final Activity activity) {
		waitFor("the wheels", () -> ((ViewGroup) activity.findViewById(R.id.hour_layout)).getChildCount() > 0);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Types the digits one by one into the password boxes, as the focus moves on. */
	public static void type(Activity psd, String digits) {
		psd.findViewById(R.id.et_psd1).requestFocus();
		for (char c : digits.toCharArray()) {
			// Robolectric's activity keeps its own record of the focus: it follows the window's here.
			View focused = psd.getWindow().getDecorView().findFocus();
			shadowOf(psd).setCurrentFocus(focused);
			((EditText) focused).setText(String.valueOf(c));
		}
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		settle();
	}

	/**
	 * Waits out the app's last UDP scan: scans share one socket and one flag, so a scan started
	 * while another still listens loses answers to it.
	 */
	public static void scansOver() {
		waitFor("the last scan to end", () -> !scanning());
	}

	private static boolean scanning() {
		return Thread.getAllStackTraces().values().stream().anyMatch(
				stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(UdpUtils.class.getName())));
	}

	/** Takes the screens that finished through their end, as Android does. */
	private static void settle() {
		for (ActivityController<?> controller : started) {
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	/** Runs the main thread, as the phone would, until condition holds; fails after 20 s. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		waitFor(what, 20000, condition);
	}

	public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				settle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what + "; the kettle and cloud received " + kettle.received);
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
