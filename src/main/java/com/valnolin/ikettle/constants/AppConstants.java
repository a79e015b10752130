/*
 * Holds fixed values for reaching the kettle's access point and the server, plus two mutable
 * statics, myDev and listener, that work as global state: whatever code assigns them last decides
 * what every reader sees.
 */
package com.valnolin.ikettle.constants;

import com.valnolin.ikettle.agreement.IStatusListener;
import com.valnolin.ikettle.bin.DeviceBin;

public class AppConstants {
	public static final String AP_SSID = "WT-ikettle";
	public static final String AP_IP = "10.10.100.254";
	public static final String srcPath = "";
	public static String SharedMessage = "Acme ikettle,艾克米水壶，http://www.baidu.com'";
	public static String serverAction = "http://192.168.224.110:8080/WTAcmeKettle/phone/";
	public static String USER_PASSWORD = "USER_PASSWORD_PLACEHOLDER";
	public static DeviceBin myDev;
	public static IStatusListener listener;
	public static final int DELAY_TIME = 800;
	public static final long delayRefresh = 15000l;
	public static final String DeviceType = "120301";
}
