package com.wt.corelib.connect;

/**
 * A device found on the network: the bean that scans fill in and that DeviceBin extends. The
 * String fields start as "" so that the scan and list code can compare them.
 */
public class ConnectDevice {
	protected int id;
	protected String name = "";
	protected String address = "";
	protected String deviceType = "";
	protected String mac = "";
	protected boolean isLock;
	protected boolean isVisible;
	private int port;
	private int status;
	private boolean isSingle;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * 0 stored or offline, 2 found by a scan on the LAN, 1 and 3 reported by the server.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isSingle() {
		return isSingle;
	}

	public void setSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}
}
