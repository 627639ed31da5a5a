/*
 * Reuses the static PingNetEntity when one has been fetched, copying its four values onto the
 * given tracking instance; otherwise it asks BeldelinTrackingUtills.fetchLocation for a lookup.
 */
package com.beldelin.platform.android;

import com.beldelin.platform.android.klTracking.PingNetEntity;

/**
 * Gives a new tracking instance the location already known, or looks it up.
 */
public class StartupTask implements Runnable {

	private final BeldelinTrackingUtills utills;

	public StartupTask(BeldelinTrackingUtills utills) {
		this.utills = utills;
	}

	/**
	 * IpFetchTask also calls this, so both paths set ip, country, province and city the same way.
	 */
	static void apply(BeldelinTrackingUtills utills, PingNetEntity entity) {
		BeldelinTrackingUtills.setIp(utills, entity.getIp());
		BeldelinTrackingUtills.setCountry(utills, entity.getCountry());
		BeldelinTrackingUtills.setProvince(utills, entity.getProvince());
		BeldelinTrackingUtills.setCity(utills, entity.getCity());
	}

	@Override
	public void run() {
		PingNetEntity entity = BeldelinTrackingUtills.getPingNetEntity();
		if (entity != null) {
			apply(utills, entity);
		} else {
			BeldelinTrackingUtills.fetchLocation(utills);
		}
	}
}
