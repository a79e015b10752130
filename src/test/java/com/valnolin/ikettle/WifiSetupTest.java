package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.IpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.CheckPsdActivity;
import com.valnolin.ikettle.activity.ConfigAPActivity;
import com.valnolin.ikettle.activity.ConfigActivity;
import com.valnolin.ikettle.activity.GuideViewAP1Activity;
import com.valnolin.ikettle.activity.GuideViewAP2Activity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.LoginActivity;
import com.valnolin.ikettle.activity.MenuDeviceListActivity;
import com.valnolin.ikettle.constants.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class WifiSetupTest extends HostedTest {

	/** The kettle's own open network in the phone's scan; returns the phone's Wi-Fi manager. */
	private static WifiManager kettleNetworkInRange(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Capabilities of only [ESS] list no security, so the scan shows an open network.
		ScanResult result = new ScanResult();
		result.SSID = "WT-ikettle";
		result.BSSID = "02:00:00:00:00:02";
		result.capabilities = "[ESS]";
		shadowOf(wifi).setScanResults(Collections.singletonList(result));
		return wifi;
	}

	/** The network the app added for the kettle: open, at the fixed address on the kettle's subnet. */
	private static void assertKettleNetwork(WifiManager wifi) {
		// Only the first configured network is checked, and its SSID is stored in quotes, the form
		// WifiConfiguration uses.
		WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"WT-ikettle\"", config.SSID);
		assertEquals(IpConfiguration.IpAssignment.STATIC, config.getIpAssignment());
		assertEquals("10.10.100.154/24", config.getStaticIpConfiguration().getIpAddress().toString());
		assertEquals("10.10.100.1", config.getStaticIpConfiguration().getGateway().getHostAddress());
	}

	@Test
	public void smartConfigSendsTheHomeNetworkToTheKettle() {
		KettleActivity main = Host.start();
		Host.press(main, R.string.config);
		ConfigActivity config = Host.next(main, ConfigActivity.class);
		// The setup screen shows HomeNet in its SSID field before any input.
		assertEquals("HomeNet", Host.text(config, R.id.tv_ssid));
		((EditText) config.findViewById(R.id.et_pwd)).setText("secret99");
		Host.tap(config.findViewById(R.id.btn_config));
		Host.waitFor("the setup", () -> "Wi-Fi setup succeeded".equals(Host.dialogText()));
		assertEquals("HomeNet", kettle.ssid);
		// The key reaches the kettle as one string, with the security and cipher names ahead of
		// the password.
		assertEquals("WPA2PSK,AES,secret99", kettle.key);
		Host.pressInDialog(config, R.string.ok);
		Intent list = Host.nextIntent(config, MenuDeviceListActivity.class);
		assertEquals("HomeNet", list.getStringExtra("selectSSID"));
		// Confirming the success dialog opens the device list for that network and finishes setup.
		assertTrue(config.isFinishing());
	}

	@Test
	public void setupOverTheKettleNetworkFromTheMenu() throws Exception {
		KettleActivity main = Host.start();
		// Because the phone is already on the kettle's network, the menu opens the access-point
		// setup screen instead of the smart-config one.
		Host.wifi("WT-ikettle");
		Host.press(main, R.string.config);
		ConfigAPActivity ap = Host.next(main, ConfigAPActivity.class);
		((EditText) ap.findViewById(R.id.tv_ssid)).setText("HomeNet");
		((EditText) ap.findViewById(R.id.et_pwd)).setText("secret99");
		kettle.present(false);
		Host.press(ap, R.string.btn_config);
		// Up to 40 s are allowed for the app to give up on the absent kettle.
		Host.waitFor("no kettle", 40000, () -> "The kettle does not answer on its network".equals(ShadowToast.getTextOfLatestToast()));
		kettle.present(true);
		Host.press(ap, R.string.btn_config);
		Intent list = Host.nextIntent(ap, MenuDeviceListActivity.class);
		assertEquals("The kettle got the home network", ShadowToast.getTextOfLatestToast());
		assertEquals("HomeNet", list.getStringExtra("selectSSID"));
		// The device-list intent from this path is marked with the isfromap flag.
		assertTrue(list.getBooleanExtra("isfromap", false));
		assertEquals("HomeNet", kettle.ssid);
		assertEquals("WPA2PSK,AES,secret99", kettle.key);
	}

	@Test
	public void setupScreenJoinsTheKettleNetworkAndFindsTheKettle() {
		KettleActivity main = Host.start();
		Host.press(main, R.string.config);
		ConfigActivity config = Host.next(main, ConfigActivity.class);
		WifiManager wifi = kettleNetworkInRange(config);
		kettle.present(false);
		Host.press(config, R.string.ap);
		Host.waitFor("no kettle", 40000, () -> "The kettle does not answer on its network".equals(ShadowToast.getTextOfLatestToast()));
		kettle.present(true);
		Host.press(config, R.string.ap);
		// Once the kettle answers, the app stores its address and moves on to the password check
		// screen.
		Host.next(config, CheckPsdActivity.class);
		assertEquals("127.0.0.1", AppConstants.myDev.getAddress());
		assertKettleNetwork(wifi);
	}

	@Test
	public void apGuideJoinsTheKettleNetworkAndConnects() {
		LoginActivity splash = Host.launch(LoginActivity.class);
		Host.press(splash, R.string.ap);
		GuideViewAP1Activity guide = Host.next(splash, GuideViewAP1Activity.class);
		// Pressing the AP button on the splash starts both the first AP guide and the main screen.
		final KettleActivity main = Host.next(splash, KettleActivity.class);
		WifiManager wifi = kettleNetworkInRange(main);
		Host.press(guide, R.string.next);
		GuideViewAP2Activity join = Host.next(guide, GuideViewAP2Activity.class);
		Host.press(join, R.string.next);
		// Once the link is up, the status reads Free and the title shows the kettle's network
		// name.
		Host.waitFor("the link", () -> "Free".equals(Host.text(main, R.id.textView_status)));
		assertEquals("WT-ikettle", Host.text(main, R.id.textView_title));
		assertKettleNetwork(wifi);
	}
}
