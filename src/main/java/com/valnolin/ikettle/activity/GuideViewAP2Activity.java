/*
 * Joins the phone to the kettle's own Wi-Fi access point and makes the kettle found there the
 * app's current device. Pressing next turns Wi-Fi on and starts a scan; a worker thread then looks
 * for an SSID equal to "WT-ikettle", ignoring case. On a match it adds an open network with a
 * static address through StaticIpSet, enables it, waits two seconds and runs a UDP discovery. When
 * discovery finishes, the last device found is wrapped in a DeviceBin, stored in
 * AppConstants.myDev and connected through KettleActivity.mConnInterface. Toasts and closing go
 * through handler so that they run on the main thread.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.valnolin.ikettle.agreement.DeviceControlBin;
import com.valnolin.ikettle.agreement.DeviceStatusBin;
import com.valnolin.ikettle.bin.DeviceBin;
import com.valnolin.ikettle.constants.AppConstants;
import com.valnolin.ikettle.help.StaticIpSet;
import com.wt.corelib.connect.ConnectDevice;
import com.wt.corelib.connect.UdpUtils;
import com.wt.corelib.connect.listener.IScanListener;
import com.wt.corelib.constants.AppConstantsCoreLib;
import com.wt.corelib.view.ToastNew;
import com.melnovio.kettle.R;

import java.util.List;

public class GuideViewAP2Activity extends Activity {
	private WifiManager mWifiManager;
	WifiInfo mWifiInfo;
	/**
	 * Replaced by each device OnFindOneIp reports, so the last one found is the one connected; if
	 * none is reported, this initial instance is used.
	 */
	ConnectDevice dv = new ConnectDevice();
	/**
	 * Counts scan passes that ended without a usable match and is not reset; the first three
	 * misses show ap_notfind, and every miss from the fourth on shows wifi_error.
	 */
	int failcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guideview_ap2);

	}

	public void btn_next(View v) {
		linkAP();
	}

	private static final int handler_ap_linking = 10;
	private final static int handler_ap_scan = 11;
	private final static int handler_ap_notfound = 12;
	private final static int handler_wifi_error = 13;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 211 closes this screen.
			case 211:
				GuideViewAP2Activity.this.finish();
				break;
			case handler_ap_linking:
				ToastNew.makeText(GuideViewAP2Activity.this,
						R.string.ap_linking, 3).show();
				break;
			case handler_ap_scan:
				ToastNew.makeText(GuideViewAP2Activity.this, R.string.ap_scan,
						3).show();
				break;
			case handler_ap_notfound:
				ToastNew.makeText(GuideViewAP2Activity.this,
						getString(R.string.ap_notfind) + "WT-ikettle",
						3).show();
				break;
			case handler_wifi_error:
				ToastNew.makeText(GuideViewAP2Activity.this,
						getString(R.string.wifi_error) + "WT-ikettle",
						3).show();
				break;
			}
		}
	};

	/**
	 * 连接ap撒
	 */
	private void linkAP() {
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		// If the scan cannot be started, nothing else happens and no toast is shown.
		if (mWifiManager.startScan()) {

			new Thread(new Runnable() {
				public void run() {
					List<ScanResult> mScanResultList = mWifiManager
							.getScanResults();
					handler.sendEmptyMessage(handler_ap_scan);
					for (int i = 0; i < mScanResultList.size(); i++) {
						ScanResult mScanRet = mScanResultList.get(i);
						System.out.println(mScanRet.SSID + "-------"
								+ mScanRet.capabilities);
						if (mScanRet.SSID.equalsIgnoreCase("WT-ikettle")) {
							handler.sendEmptyMessage(handler_ap_linking);
							Log.e("ap", "开始");

							// Open network with a fixed static IP on the kettle's subnet
							WifiConfiguration config = new WifiConfiguration();
							config.allowedAuthAlgorithms.clear();
							config.allowedGroupCiphers.clear();
							config.allowedKeyManagement.clear();
							config.allowedPairwiseCiphers.clear();
							config.allowedProtocols.clear();
							// Android expects a plain SSID wrapped in double quotes.
							config.SSID = "\"" + mScanRet.SSID + "\"";
							config.hiddenSSID = true;
							config.allowedKeyManagement
									.set(WifiConfiguration.KeyMgmt.NONE);
							String ipAddress = "10.10.100.154";
							// A prefix length of 24 is the netmask 255.255.255.0.
							int prefixLength = 0 + 24;
							String gateway = "10.10.100.1";
							String dns1 = "10.10.100.1";
							StaticIpSet staticip = new StaticIpSet(
									GuideViewAP2Activity.this, ipAddress,
									prefixLength, gateway, dns1);
							staticip.confingStaticIp(config);
							// addNetwork returns the new network id, and passing true to
							// enableNetwork disables the other saved networks so the phone joins
							// this one.
							int wcgID = mWifiManager.addNetwork(config);
							mWifiManager.enableNetwork(wcgID, true);
							try {
								// Gives the association two seconds before the connection info is
								// read.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mWifiInfo = mWifiManager.getConnectionInfo();
							String bssid = "";
							bssid = mWifiInfo.getBSSID();
							// With no BSSID reported, or the all-zero one, this entry is dropped
							// and the loop goes on to the next scan result.
							if (bssid == null || bssid.equals("00:00:00:00:00:00")) {
								continue;
							}
							// Any current device link is stopped first so that the connect in
							// OnFindFinished starts fresh.
							if (KettleActivity.mConnInterface.isLink()) {
								KettleActivity.mConnInterface.stopConncet();
							}
							UdpUtils.scan(new IScanListener() {

								@Override
								public void OnFindOneIp(ConnectDevice cdevice) {
									dv = cdevice;
								}

								@Override
								public void OnFindFinished() {
									AppConstantsCoreLib.encryptCode = -23;
									// The kettle found becomes the app's device, as a join from the
									// list makes it, so that the main screen follows it.
									DeviceBin bin = new DeviceBin();
									bin.setName(dv.getName());
									bin.setAddress(dv.getAddress());
									bin.setMac(dv.getMac());
									bin.setPassword("0000");
									bin.setDeviceControl(new DeviceControlBin(new DeviceStatusBin()));
									bin.getDeviceControl().setConnectionInterface(KettleActivity.mConnInterface);
									bin.getDeviceControl().getDeviceStatusBin().setListener(AppConstants.listener);
									AppConstants.myDev = bin;
									// Connects with the same "0000" password that was stored on
									// the DeviceBin.
									KettleActivity.mConnInterface.connect(
											dv.getAddress(), "0000",
											dv.getMac());
								}
							});

							// Returns once discovery has started, so a matched pass does not count
							// as a failure; discovery then finishes asynchronously.
							return;
						} else {
							continue;
						}

					}
					// Reached when no entry matched or every match was dropped for lack of a
					// BSSID.
					failcount++;
					if (failcount > 3) {
						handler.sendEmptyMessage(handler_wifi_error);
					} else {
						handler.sendEmptyMessage(handler_ap_notfound);

					}

				}
			}).start();

		}
	}

	private String getCurrentIpAddressConnected(WifiInfo mWifiInfo) {

		int ipval = mWifiInfo.getIpAddress();
		String ipString = String.format("%d.%d.%d.%d", (ipval & 0xff),
				(ipval >> 8 & 0xff), (ipval >> 16 & 0xff),
				(ipval >> 24 & 0xff));

		return ipString.toString();

	}
}
