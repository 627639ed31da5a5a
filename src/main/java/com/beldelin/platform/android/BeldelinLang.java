/*
 * Returns fixed English strings from one shared instance; for example updateTitle("2.1") gives
 * "New version 2.1", the update dialog's title.
 */
package com.beldelin.platform.android;

/**
 * The words that the SDK shows.
 */
public class BeldelinLang {

	private static final BeldelinLang instance = new BeldelinLang();

	public static BeldelinLang getInstance() {
		return instance;
	}

	public String loading() {
		return "Loading...";
	}

	public String updateTitle(String version) {
		return "New version " + version;
	}

	public String update() {
		return "Update";
	}

	public String cancel() {
		return "Cancel";
	}
}
