package com.wt.corelib.connect;

/**
 * One link to a kettle, as the screens drive it.
 */
public interface ConnectionInterface {
	/**
	 * Connects in the background to ip and sends pwd; the mac finds the kettle again if its ip
	 * changes.
	 */
	void connect(String ip, String pwd, String mac);

	void stopConncet();

	/** Sends the bytes as they are. */
	void write(byte[] buffer);

	/** Packs the bytes into a frame before sending. */
	void writeEncrypt(byte[] buffer);

	void Reconnect();

	boolean isLink();

	boolean haveIp();

	/** Receives each frame that arrives on the link. */
	void setDataProtocolService(DataProtocolInterface service);
}
