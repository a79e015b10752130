/*
 * Runs the broadcast setup. onCreate lets the subclass build the views; renderView must assign
 * ssidEt, pwdEt, showPwd and connectBtn2 before the rest of onCreate uses them, and the SSID is
 * filled in from the current Wi-Fi. startConfig checks Wi-Fi, works out the subnet's broadcast
 * address and hands the sending loop to a worker thread. The loop's outcome comes back on the main
 * thread to onSuccess or to onSingleConfigTimeout. The volatile configuring flag is shared by the
 * main thread and the worker, so onDestroy can stop the loop early.
 */
package com.wt.corelib.config.hf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wt.corelib.help.DataHelp;
import com.wt.corelib.help.Myhex;
import com.wt.corelib.help.SocketHelper;
import com.wt.corelib.view.ToastNew;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Puts kettles that wait to be set up on the phone's Wi-Fi: the subclass lays out the screen in
 * renderView, and a click of connectBtn2 sends the SSID and password to the network's broadcast
 * address on the kettle's port until a kettle answers or SMART_CONFIG_TIMEOUT passes.
 */
public abstract class SmartConfigActivity extends Activity {
	private static final int PORT = 5000;
	/**
	 * In milliseconds, added to the current time to set the deadline. If the subclass leaves it at
	 * 0, the loop never runs and onSingleConfigTimeout is called at once.
	 */
	protected int SMART_CONFIG_TIMEOUT;
	protected String TIP_CONFIGURING_DEVICE;
	protected String TIP_DEVICE_CONFIG_SUCCESS;
	protected String TIP_WIFI_NOT_CONNECTED;
	protected Button connectBtn1, connectBtn2, connectBtn3;
	protected TextView ssidEt;
	protected EditText pwdEt;
	protected CheckBox showPwd;
	protected int deviceCountMode;
	protected RadioGroup deviceCountGroup;
	/**
	 * Volatile, so the worker thread sees a false written by the main thread in onDestroy.
	 */
	private volatile boolean configuring;

	protected abstract void renderView(Bundle savedInstanceState);

	protected abstract void onSuccess(ConfigStatus configStatus);

	protected abstract void onSingleConfigTimeout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderView(savedInstanceState);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (SocketHelper.linkWifi(this)) {
			// getSSID wraps the name in double quotes, for example "\"Home\"" becomes Home.
			ssidEt.setText(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
		}
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pwdEt.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
			}
		});
		// Sets the starting state to match the checkbox, because the listener above only fires
		// when the box changes.
		pwdEt.setTransformationMethod(showPwd.isChecked() ? null : PasswordTransformationMethod.getInstance());
		connectBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startConfig();
			}
		});
	}

	/**
	 * Each click starts a new worker thread; the Wi-Fi check comes first so that nothing is sent
	 * without a network.
	 */
	private void startConfig() {
		if (!SocketHelper.linkWifi(this)) {
			ToastNew.makeText(this, TIP_WIFI_NOT_CONNECTED, 3).show();
			return;
		}
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		final int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		final String ssid = ssidEt.getText().toString();
		final String password = pwdEt.getText().toString();
		LoadingTipDialog.getInstance(this).show(TIP_CONFIGURING_DEVICE);
		// Set before the thread starts, so the loop's first check sees true.
		configuring = true;
		new Thread() {
			@Override
			public void run() {
				final ConfigStatus status = sendUntilAnswered(broadcast, ssid, password);
				configuring = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed on the main thread before either callback runs.
						LoadingTipDialog.getInstance(SmartConfigActivity.this).dismiss();
						if (status != null) {
							onSuccess(status);
						} else {
							onSingleConfigTimeout();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Repeats the SSID, the key and a discovery probe once a second; the first discovery answer
	 * ends it, as one kettle set up. Null when no kettle answered in time.
	 */
	private ConfigStatus sendUntilAnswered(int broadcast, String ssid, String password) {
		// A single deadline for the whole exchange. The inner receive can overrun it by at most
		// the 1-second socket timeout.
		long end = System.currentTimeMillis() + SMART_CONFIG_TIMEOUT;
		ConfigStatus status = null;
		DatagramSocket socket = null;
		try {
			InetAddress address = InetAddress.getByAddress(new byte[] { (byte) broadcast,
					(byte) (broadcast >> 8), (byte) (broadcast >> 16), (byte) (broadcast >> 24) });
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			// Each receive waits at most 1 second. This paces the rounds and lets the outer loop
			// check the deadline and configuring again.
			socket.setSoTimeout(1000);
			// Three datagrams go out each round; the third has a zero-length payload.
			byte[][] lines = { ("AT+WSSSID=" + ssid + "\r\n").getBytes(),
					("AT+WSKEY=WPA2PSK,AES," + password + "\r\n").getBytes(), new byte[0] };
			// The loop stops on an answer, on the deadline, or when configuring is cleared.
			while (configuring && status == null && System.currentTimeMillis() < end) {
				for (byte[] line : lines) {
					socket.send(new DatagramPacket(line, line.length, address, PORT));
				}
				// A 64-byte buffer, so any longer answer is cut short.
				byte[] buffer = new byte[64];
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				try {
					// Keeps reading during this round. Answers that isOurDeviceHF rejects are
					// skipped until a match arrives or the timeout throws.
					while (status == null) {
						socket.receive(answer);
						if (DataHelp.isOurDeviceHF(buffer, answer.getLength())) {
							status = new ConfigStatus();
							// The first six bytes as hex without spaces; for example bytes 01 02
							// 03 04 05 06 give "010203040506".
							status.mac = Myhex.buffer2String(buffer, 6).replace(" ", "");
							status.successAmount = 1;
						}
					}
				} catch (SocketTimeoutException e) {
					// nothing more this round
				}
			}
		} catch (Exception e) {
			// A failed send, socket or address call ends the exchange. Only a status found before
			// the failure is returned; otherwise the result is null.
			e.printStackTrace();
		} finally {
			if (socket != null) {
				// The socket is closed on every path, including after an exception.
				socket.close();
			}
		}
		return status;
	}

	@Override
	protected void onDestroy() {
		// The loop sees this at its next check, which comes within about one receive timeout.
		configuring = false;
		super.onDestroy();
	}
}
