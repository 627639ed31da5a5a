/*
 * Requests <url>/update with the updater's package and current version, both URL-encoded, and
 * passes the answer body to BeldelinUpdater.handleResponse.
 */
package com.beldelin.platform.android;

import org.json.JSONException;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Asks the backend for the newest version. A failed request asks again through checkUpdate,
 * which counts the tries and falls back to the cached answer.
 */
public class CheckUpdateTask implements Runnable {

	private final BeldelinUpdater updater;

	public CheckUpdateTask(BeldelinUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void run() {
		String resp;
		try {
			resp = BeldelinUtil.httpGet(BeldelinConf.getParam("url") + "/update?package="
					+ URLEncoder.encode(BeldelinUpdater.getUpdateParam(updater), "UTF-8")
					+ "&version=" + URLEncoder.encode(BeldelinUpdater.getCurrentVersion(updater), "UTF-8"));
		} catch (IOException e) {
			// On a network failure it logs the try number and returns after requestCheckUpdate, so
			// handleResponse is not reached for that try.
			BeldelinUtil.logd(BeldelinUpdater.getTag(), "request " + BeldelinUpdater.getRetryCount(updater) + " failed: " + e);
			BeldelinUpdater.requestCheckUpdate(updater);
			return;
		}
		try {
			BeldelinUpdater.handleResponse(updater, resp);
		} catch (JSONException e) {
			// A body that is not the expected JSON posts result code 2 with the parser's message.
			BeldelinUpdater.postResult(updater, 2, e.getMessage());
		}
	}
}
