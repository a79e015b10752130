/*
 * Runs as the launch screen. It stores the display size and density, fixed device identifiers and
 * the phone's MAC address in static AppConstantsCoreLib fields. On a first run with external
 * storage mounted, it loads mode data from the assets on a background thread through ModeManager.
 * It always opens KettleActivity and finishes itself after AppConstants.DELAY_TIME. A
 * ConnectBroadcastReceiver feeds the handler between onStart and onStop. The handler shows
 * connection toasts and finishes the screen on message 211.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valnolin.ikettle.agreement.ConnectBroadcastReceiver;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.network.NetworkManager;
import com.valnolin.ikettle.sql.ModeManager;
import com.wt.corelib.connect.ConnectDevice;
import com.wt.corelib.constants.AppConstantsCoreLib;
import com.wt.corelib.help.SetupData;
import com.wt.corelib.help.SocketHelper;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * The three what values below make the handler show a toast.
	 */
	private static final int handler_ap_linking = 10;

	private static final int handler_ap_scan = 11;

	private static final int handler_ap_notfound = 12;
	private boolean isAP = false;
	private NetworkManager networkManager;
	private SetupData mSetupData;
	public ConnectBroadcastReceiver receiver;
	private ModeManager modeManager;
	ConnectDevice dv = new ConnectDevice();
	WifiInfo mWifiInfo;
	private WifiManager mWifiManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);
		mSetupData = SetupData.getSetupData(this);
		guideViewActivity();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The screen size and density are kept in shared static fields for use outside this
		// screen.
		AppConstantsCoreLib.phone_width = wm.getDefaultDisplay().getWidth();
		AppConstantsCoreLib.phone_height = wm.getDefaultDisplay().getHeight();
		AppConstantsCoreLib.phone_density = getResources().getDisplayMetrics().density;

		AppConstantsCoreLib.DeviceManufacturer = 0x12;
		AppConstantsCoreLib.DeviceType = 0x03;
		AppConstantsCoreLib.DeviceModel = 0x01;
		AppConstantsCoreLib.encryptCode = -23;

		// A saved MAC is preferred. When it is empty, the value comes from SocketHelper but is not
		// saved back here.
		String phone_mac = mSetupData.read("phone_mac", "");
		if (phone_mac.equals("")) {

			phone_mac = SocketHelper.getLocalMacAddress(this);

		}
		AppConstantsCoreLib.phone_mac = phone_mac;
	}

	private void registerUser(final NetworkManager lnetworkManager,
			final SetupData mSetupData) {
		if (SocketHelper.isnetworkConnected(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject obj = lnetworkManager.test("13800000000",
							"itimer", "android", 0);
					if (isRegistered(obj)) {
						mSetupData.saveboolean("isRegister", true);
					}
				}
			}).start();
		}
	}

	/**
	 * Returns true when "result" is the string "true", or when "errorCode" contains "001". For
	 * example, {"result":"false","errorCode":"E001"} gives true. A null object gives false, and so
	 * does a missing errorCode, because the JSONException is caught.
	 */
	public static boolean isRegistered(JSONObject obj) {
		if (obj != null) {
			try {
				if (obj.has("result") && obj.getString("result").equals("true")) {
					return true;
				}
				String errorCode = obj.getString("errorCode");
				if (errorCode != null && errorCode.contains("001")) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void guideViewActivity() {
		// "isFirst" defaults to true when no value has been saved.
		if (mSetupData.readBoolean("isFirst", true)) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				modeManager = new ModeManager(handler, this);
				// addFood runs off the main thread. The delayed redirect below does not wait for
				// it to finish.
				new Thread() {
					@Override
					public void run() {
						modeManager.addFood(LoginActivity.this.getAssets());
					}
				}.start();
			} else {
				Toast.makeText(LoginActivity.this, "没有SD卡", 3)
						.show();
			}
		}
		// Scheduled on every launch, including when there is no SD card.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(LoginActivity.this,
						KettleActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		}, AppConstants.DELAY_TIME);

	}

	@Override
	protected void onStart() {
		// A new receiver is created on each start. onStop unregisters it and sets it to null, so
		// the two calls stay paired.
		receiver = new ConnectBroadcastReceiver(handler);
		IntentFilter filter = new IntentFilter("com.wt.ikettle.broadcast");
		this.registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 注销广播
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onStop();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handler_ap_linking:
				ToastNew.makeText(LoginActivity.this, R.string.ap_linking, 3)
						.show();
				break;
			case handler_ap_scan:
				ToastNew.makeText(LoginActivity.this, R.string.ap_scan, 3)
						.show();
				break;
			case handler_ap_notfound:
				ToastNew.makeText(LoginActivity.this,
						getString(R.string.ap_notfind) + "WT-ikettle", 3)
						.show();
				break;
			case 211:
				LoginActivity.this.finish();
				break;
			}

		}
	};

	public void btn_sta(View v) {
		// Resets the first-run flag before opening the guide. btn_ap does the same.
		mSetupData.saveboolean("isFirst", true);
		Intent intent = new Intent(LoginActivity.this, GuideView1Activity.class);
		startActivity(intent);
	}

	public void btn_ap(View v) {
		mSetupData.saveboolean("isFirst", true);
		Intent intent = new Intent(LoginActivity.this,
				GuideViewAP1Activity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {

	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two back presses within 3000 ms exit. A first press at time t shows a toast, a
			// second press at t+2000 ends the activity with RESULT_CANCELED, and a press at t+3500
			// shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast.makeText(getApplicationContext(), R.string.exit_app,
						3).show();
				exitTime = System.currentTimeMillis();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			// Back presses are consumed here and not passed to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
