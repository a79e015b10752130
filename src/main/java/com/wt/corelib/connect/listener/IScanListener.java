/*
 * Scan callbacks: OnFindOneIp receives a found ConnectDevice, and OnFindFinished signals the end
 * of the scan.
 */
package com.wt.corelib.connect.listener;

import com.wt.corelib.connect.ConnectDevice;

public interface IScanListener {
	/**
	 * 扫到一个设备
	 * @param device
	 */
    void OnFindOneIp(ConnectDevice device);

    void OnFindFinished();
}
