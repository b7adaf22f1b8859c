// Stand-in for the Baidu location result: one fix (latitude, longitude, fix time, address or null).
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String time;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String time, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 定位时间，格式 yyyy-MM-dd HH:mm:ss */
	public String getTime() {
		return time;
	}

	/** 地址；未要求地址或无法得到时为 null */
	public String getAddrStr() {
		return addrStr;
	}
}
