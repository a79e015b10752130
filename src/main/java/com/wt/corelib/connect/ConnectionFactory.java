package com.wt.corelib.connect;

import android.app.Activity;
import android.os.Handler;

public class ConnectionFactory {

	/**
	 * Type 0 gives the TCP link, whose messages the app's handlers are written for; any other type
	 * gives the UDP link.
	 */
	public static ConnectionInterface createConncetBin(Activity activity, Handler handler, int type) {
		if (type == 0) {
			return new WifiTcpBin(handler, activity);
		}
		return new WifiUdpBin(handler, activity);
	}
}
