package com.wt.corelib.help;

public class Myhex {

	/**
	 * Hex dump such as "7E 00 02", or "" for null.
	 */
	public static String buffer2String(byte[] buffer) {
		return buffer == null ? "" : buffer2String(buffer, buffer.length);
	}

	public static String buffer2String(byte[] buffer, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; buffer != null && i < len && i < buffer.length; i++) {
			sb.append(String.format("%02X ", buffer[i]));
		}
		return sb.toString().trim();
	}

	/**
	 * "120301" gives {0x12, 0x03, 0x01}; "" gives an empty array.
	 */
	public static byte[] hexStringToByte(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}
}
