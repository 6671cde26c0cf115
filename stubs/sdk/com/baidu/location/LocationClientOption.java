/*
 * Stand-in for the Baidu location SDK (a device service that cannot be had here):
 * the options of a location client; only the scan span changes what the stand-in does.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	/**
	 * Ignored here: the address still comes when set, unlike the Baidu SDK, which needs true.
	 */
	public void setIsNeedAddress(boolean need) {
	}

	public void setTimeOut(int timeOut) {
	}
}
