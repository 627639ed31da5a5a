/*
 * Serves settings lookups from one Properties object, filled lazily under the class lock, so
 * concurrent first calls load the resource only once.
 */
package com.beldelin.platform.android;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from beldelin.properties on the class path.
 */
public final class BeldelinConf {

	private static Properties params;

	private BeldelinConf() {
	}

	/**
	 * "" for a key that the settings do not hold.
	 */
	public static synchronized String getParam(String key) {
		if (params == null) {
			// params is set before loading, so an absent resource or a failed read leaves it empty
			// for good and is never retried.
			params = new Properties();
			try (InputStream in = BeldelinConf.class.getClassLoader().getResourceAsStream("beldelin.properties")) {
				if (in != null) {
					params.load(in);
				}
			} catch (IOException e) {
				BeldelinUtil.logd("BeldelinConf", "beldelin.properties: " + e.getMessage());
			}
		}
		return params.getProperty(key, "");
	}
}
