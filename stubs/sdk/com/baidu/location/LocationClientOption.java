// Stand-in for the Baidu location SDK's LocationClientOption: how often LocationClient reports a fix.
package com.baidu.location;

public class LocationClientOption {
	private int scanSpan = 0;
	private boolean openGps = false;
	private int priority = 0;

	/** Milliseconds between fixes; 0 or less means one fix per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	/**
	 * Never read here; in Baidu's SDK it enables GPS.
	 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
