/*
 * Keeps one static address, prefix length, gateway and DNS server as strings and writes them into
 * a WifiConfiguration, switching that configuration from assigned to static addressing.
 */
package com.valnolin.ikettle.help;

import android.content.Context;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * A fixed address, gateway and DNS server for a Wi-Fi configuration.
 */
public class StaticIpSet {
	private final String ip;
	/**
	 * Network prefix length, for example 24 for the mask 255.255.255.0.
	 */
	private final int prefixLength;
	private final String gateway;
	private final String dns;

	public StaticIpSet(Context context, String ip, int prefixLength, String gateway, String dns) {
		this.ip = ip;
		this.prefixLength = prefixLength;
		this.gateway = gateway;
		this.dns = dns;
	}

	/**
	 * If any of the three strings can't be resolved, the exception is printed and config stays
	 * untouched, because both setters run only after the builder succeeds.
	 */
	public void confingStaticIp(WifiConfiguration config) {
		try {
			StaticIpConfiguration staticIp = new StaticIpConfiguration.Builder()
					.setIpAddress(new LinkAddress(InetAddress.getByName(ip), prefixLength))
					.setGateway(InetAddress.getByName(gateway))
					.setDnsServers(Collections.singletonList(InetAddress.getByName(dns))).build();
			config.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
			config.setStaticIpConfiguration(staticIp);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
}
