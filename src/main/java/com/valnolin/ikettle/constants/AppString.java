/*
 * Gathers string keys in two groups: the first names flags and time fields, and the DEVICE_ group
 * names device attributes and reply fields such as result, error code and message, device list and
 * electrical readings.
 */
package com.valnolin.ikettle.constants;

public class AppString {
	/**
	 * Unlike most keys here this one and the four time keys are not final, so any code can
	 * reassign them at runtime.
	 */
	public static String DEVICE_LOCK_LIST = "device_lock_list";
	public static final String IS_FIRST = "isFirst";
	public static final String MODE_SELETE_TYPE = "mode_select_type";
	public static final String IS_REGISTER = "isRegister";
	public static final String IS_SHOW_GUIDE = "isShowGuide";
	public static final String IS_BOIL = "isBoil";
	public static final String IS_SHOW_BOIL = "isShowBoil";
	public static String TEMPER = "temper";
	public static String HOUR = "hour";
	public static String MINUTE = "minute";
	public static String SECOND = "second";

	public static final String DEVICE_MAC = "mac";
	public static final String DEVICE_NAME = "name";
	public static final String DEVICE_OnOff = "onOff";
	/**
	 * Same text as IS_BOIL, so a map keyed by both constants holds a single entry.
	 */
	public static final String DEVICE_IsBoil = "isBoil";
	public static final String DEVICE_KettleStatus = "kettleStatus";
	public static final String DEVICE_IsKeepwarm = "isKeepwarm";
	public static final String DEVICE_KeepwarmTemper = "keepwarmTemper";
	public static final String DEVICE_KeepwarmTime = "keepwarmTime";
	public static final String DEVICE_IsPurify = "isPurify";
	public static final String DEVICE_PurifyTime = "purifyTime";
	public static final String DEVICE_CurrentTemper = "currentTemper";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String DEVICE_Image = "image";
	/**
	 * Same text as TEMPER, so the two constants address the same key.
	 */
	public static final String DEVICE_Temper = "temper";
	public static final String DEVICE_Mode = "mode";
	public static final String DEVICE_status = "status";
	/**
	 * Same value as DEVICE_Image; MyImageHelp uses this one as the prefix that marks a resource
	 * image name.
	 */
	public static final String DEVICE_IMAGE = "image";
	public static final String Result = "result";
	public static final String ErrorCode = "errorCode";
	public static final String ErrorMessage = "errorMessage";
	/**
	 * Compare as a string: the leading zeros mean that parsing it to an int and comparing with 1
	 * is not equivalent.
	 */
	public static final String ErrorCode_registered = "001";
	public static final String DeviceList = "deviceList";
	public static final String DEVICE_ELETRICSTATISTIS_VOLTAGE = "votalge";
	public static final String DEVICE_ELETRICSTATISTIS_POWER = "power";
	public static final String DEVICE_ELETRICSTATISTIS_CURRENT = "current";
}
