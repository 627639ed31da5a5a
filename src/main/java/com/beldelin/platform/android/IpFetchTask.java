/*
 * Fetches <url>/ip, reads its "data" object and turns ip, country, province and city into a
 * PingNetEntity; an absent field becomes "" through optString.
 */
package com.beldelin.platform.android;

import com.beldelin.platform.android.klTracking.PingNetEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Looks the device's network location up at the backend.
 */
public class IpFetchTask implements Runnable {

	private final BeldelinTrackingUtills utills;

	public IpFetchTask(BeldelinTrackingUtills utills) {
		this.utills = utills;
	}

	@Override
	public void run() {
		try {
			JSONObject data = BeldelinUtil.parseJson(BeldelinUtil.httpGet(BeldelinConf.getParam("url") + "/ip")).getJSONObject("data");
			PingNetEntity entity = new PingNetEntity(data.optString("ip"), data.optString("country"),
					data.optString("province"), data.optString("city"));
			// Applies the location to this instance first, then publishes it as the shared entity
			// that StartupTask gives to later instances.
			StartupTask.apply(utills, entity);
			BeldelinTrackingUtills.setPingNetEntity(entity);
		} catch (IOException | JSONException e) {
			BeldelinUtil.logd(BeldelinTrackingUtills.TAG, "location lookup failed: " + e);
		}
	}
}
