/*
 * Requests <url>/track/init with the URL-encoded package name. It keeps data.action as a string
 * under "action" in the "beldelinTrack" preferences, written with commit so it is stored before
 * the task ends.
 */
package com.beldelin.platform.android;

import android.content.Context;

import org.json.JSONException;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Fetches the server's tracking switch and stores it where reportAction reads it.
 */
public class TrackInitTask implements Runnable {

	private final Context context;

	public TrackInitTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			String url = BeldelinConf.getParam("url") + "/track/init?package=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
			String action = BeldelinUtil.parseJson(BeldelinUtil.httpGet(url)).getJSONObject("data").getString("action");
			context.getSharedPreferences("beldelinTrack", Context.MODE_PRIVATE).edit().putString("action", action).commit();
		} catch (IOException | JSONException e) {
			// A failed request or an absent field leaves the previously stored switch as it was.
			BeldelinUtil.logd(BeldelinTrackingUtills.TAG, "track init failed: " + e);
		}
	}
}
