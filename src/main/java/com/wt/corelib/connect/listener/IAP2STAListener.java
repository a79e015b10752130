/*
 * Callback pair for an AP-to-STA switch outcome: a boolean result or an error id.
 */
package com.wt.corelib.connect.listener;

public interface IAP2STAListener {
    void result(boolean result);

    void error(int nID);
}
