/*
 * Sends the typed SSID and password to the kettle at the Wi-Fi gateway's address on a background
 * thread while a wait dialog shows. The listener given to UdpUtils.apConfig turns its result or
 * error callback into a message for handler, which reports the outcome on the main thread. On
 * success the screen opens MenuDeviceListActivity with the chosen SSID and the "isfromap" flag,
 * then closes itself.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.wt.corelib.connect.UdpUtils;
import com.wt.corelib.connect.listener.IAP2STAListener;
import com.wt.corelib.help.AlertDialogService;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

/**
 * Setup over the kettle's own network: the phone is on "WT-ikettle", and the home network's SSID
 * and password go to the kettle, which is that network's gateway.
 */
public class ConfigAPActivity extends Activity {
	/**
	 * Message codes for handler. A handler_result message carries the outcome in arg1, 1 for
	 * success and 0 for failure; a handler_error message carries nothing.
	 */
	private static final int handler_result = 1;
	private static final int handler_error = 2;
	private EditText et_ssid, et_pwd;
	private Dialog dialog_wait;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The wait dialog is dismissed first, so it goes away whatever the outcome.
			// dialog_wait is always set in btn_config before the thread that sends these messages
			// starts.
			dialog_wait.dismiss();
			if (msg.what == handler_error) {
				ToastNew.makeText(ConfigAPActivity.this, R.string.ap_notConnect, 3).show();
			} else if (msg.arg1 == 0) {
				ToastNew.makeText(ConfigAPActivity.this, R.string.ap_setFail, 3).show();
			} else {
				ToastNew.makeText(ConfigAPActivity.this, R.string.ap_setSuccess, 3).show();
				Intent intent = new Intent(ConfigAPActivity.this, MenuDeviceListActivity.class);
				intent.putExtra("selectSSID", et_ssid.getText().toString());
				intent.putExtra("isfromap", true);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_ap);
		et_ssid = (EditText) findViewById(R.id.tv_ssid);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
	}

	public void btn_config(View v) {
		final String ssid = et_ssid.getText().toString();
		final String password = et_pwd.getText().toString();
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// DhcpInfo gives the gateway as an int, and Formatter turns it into dotted form for
		// apConfig.
		final String address = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
		dialog_wait = AlertDialogService.getWait(this, getString(R.string.setting_ing));
		dialog_wait.show();
		// The exchange blocks, so it runs off the main thread. The listener is called on this
		// worker thread, so it only posts messages; handler is created with the activity on the
		// main thread and handles them there.
		new Thread() {
			@Override
			public void run() {
				UdpUtils.apConfig(new IAP2STAListener() {
					@Override
					public void result(boolean result) {
						// Maps the boolean to arg1, 1 for true and 0 for false, which is what
						// handleMessage tests.
						handler.obtainMessage(handler_result, result ? 1 : 0, 0).sendToTarget();
					}

					@Override
					public void error(int nID) {
						handler.sendEmptyMessage(handler_error);
					}
				}, address, ssid, "WPA2PSK,AES", password);
			}
		}.start();
	}

	public void btn_back(View v) {
		finish();
	}
}
