package com.wt.corelib.connect;

/**
 * Reads the payload of each frame the kettle sends.
 */
public interface DataProtocolInterface {
	void processData(byte[] data);
}
