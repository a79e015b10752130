package com.wt.corelib.help;

import java.util.Arrays;

public class MyByte {

	public static String buffer2String(byte[] buffer) {
		return Myhex.buffer2String(buffer);
	}

	/**
	 * A copy of the first len bytes.
	 */
	public static byte[] forIndex(byte[] buffer, int len) {
		return Arrays.copyOf(buffer, len);
	}

	/**
	 * A signed byte comes back as 0 to 255; a sum of minutes that is already whole stays as it is.
	 */
	public static int byteToInt(int b) {
		return b < 0 ? b + 256 : b;
	}
}
