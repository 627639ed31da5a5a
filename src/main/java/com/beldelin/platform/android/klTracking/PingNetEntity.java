/*
 * Immutable value of four strings fixed at construction. IpFetchTask fills it from the backend's
 * data object, where an absent field arrives as "" rather than null.
 */
package com.beldelin.platform.android.klTracking;

/**
 * The device's network location, as the backend's lookup gives it.
 */
public class PingNetEntity {

	private final String ip;
	private final String country;
	private final String province;
	private final String city;

	public PingNetEntity(String ip, String country, String province, String city) {
		this.ip = ip;
		this.country = country;
		this.province = province;
		this.city = city;
	}

	public String getIp() {
		return ip;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
