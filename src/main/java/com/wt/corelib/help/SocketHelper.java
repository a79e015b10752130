package com.wt.corelib.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class SocketHelper {

	private static WifiInfo wifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled() ? wifiManager.getConnectionInfo() : null;
	}

	/**
	 * The phone's address on the Wi-Fi network as dotted IPv4, or null without Wi-Fi.
	 */
	public static String getLocalIpAddress(Context context) {
		WifiInfo info = wifiInfo(context);
		if (info == null || info.getIpAddress() == 0) {
			return null;
		}
		return Formatter.formatIpAddress(info.getIpAddress());
	}

	public static String getLocalMacAddress(Context context) {
		WifiInfo info = wifiInfo(context);
		return info == null ? "" : info.getMacAddress();
	}

	public static boolean isnetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True while the phone is on some Wi-Fi network.
	 */
	public static boolean linkWifi(Context context) {
		return getLocalIpAddress(context) != null;
	}

	/**
	 * True while the phone is on the Wi-Fi network with this SSID (quotes and case ignored). It
	 * only checks; it joins nothing.
	 */
	public static boolean linkWifi(Context context, String ssid) {
		WifiInfo info = wifiInfo(context);
		return info != null && ssid != null
				&& info.getSSID().replace("\"", "").equalsIgnoreCase(ssid.replace("\"", ""));
	}
}
