/*
 * Holds mutable static settings shared across the library. Encrypt XORs frames with encryptCode,
 * and MyLog's v, d, i and e methods print only while isDebug is true.
 */
package com.wt.corelib.constants;

/**
 * 存放一些共用常量值
 * @description 通用常量
 */
public class AppConstantsCoreLib {


	//网络加密，解密码
	public static byte encryptCode = (byte)0xE9;

	public static byte DeviceModel = 0x00;
	public static byte DeviceType = 0x00;
	public static byte DeviceManufacturer = 0x00;

	public static String phone_mac;

	public static int TransferType = 0;

	public static int phone_width = 1080;
	public static int phone_height= 1700;
	
	public static float phone_density=2f;

	public static boolean isDemo=false;
	public static boolean isDebug=true;


	
	
	/**
	 * 蓝牙配置时，所用到的搜索关键字
	 */
	public static String  bluetoothSearchKey = "";
}
