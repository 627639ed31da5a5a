/*
 * Supplies the user, product and locale values for reports. Both user values are always empty. The
 * product, server, language and location come from BeldelinConf keys. The system language and
 * country come from the context's current configuration locale.
 */
package com.beldelin.platform.android;

import android.content.Context;

import java.util.Locale;

/**
 * The user, product and locale values that the reports carry.
 */
public final class Beldelin {

	private Beldelin() {
	}

	// Sign-in is no part of this code, so no user is signed in.
	public static String getUname() {
		return "";
	}

	public static String getUserId() {
		return "";
	}

	public static String getProductId() {
		return BeldelinConf.getParam("productId");
	}

	public static String getServerId() {
		return BeldelinConf.getParam("serverId");
	}

	public static String getLang() {
		return BeldelinConf.getParam("lang");
	}

	public static String getLocation() {
		return BeldelinConf.getParam("location");
	}

	/**
	 * For a device locale of en_US this gives "en", and getSystemLocation gives "US".
	 */
	public static String getSystemLang(Context context) {
		return systemLocale(context).getLanguage();
	}

	public static String getSystemLocation(Context context) {
		return systemLocale(context).getCountry();
	}

	private static Locale systemLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}
}
