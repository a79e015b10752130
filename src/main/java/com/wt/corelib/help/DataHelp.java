package com.wt.corelib.help;

public class DataHelp {

	public static boolean isOurDeviceHF(byte[] data, int lenth) {
		/*
		 * UDP 回调数据 至少 16 字节，前 6 字节 与 后 6 字节 分别和固定值异或后应相等
		 */
		if (lenth >= 16) {
			boolean b = data[0] == ((byte) 0xA5 ^ data[6])
					&& data[1] == ((byte) 0xB6 ^ data[7])
					&& data[2] == ((byte) 0xC7 ^ data[8])
					&& data[3] == ((byte) 0xD8 ^ data[9])
					&& data[4] == ((byte) 0xE9 ^ data[10])
					&& data[5] == ((byte) 0xFA ^ data[11]);
			return b;// 是我们的设备
		} else
			return false;
	}

}
