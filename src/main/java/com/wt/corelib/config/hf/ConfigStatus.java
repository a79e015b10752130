package com.wt.corelib.config.hf;

/**
 * Carries a configuration result: a success count and a MAC string.
 */
public class ConfigStatus {
    public int successAmount;
    public String mac;
}
