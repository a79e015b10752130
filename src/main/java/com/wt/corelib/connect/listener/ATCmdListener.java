/*
 * Callback pair for an AT command outcome: a boolean result or an error id.
 */
package com.wt.corelib.connect.listener;

public interface ATCmdListener {
	void result(boolean result);
	void error(int nID);
}
