/*
 * Holds what one update answer needs shown and builds an AlertDialog on the updater's current
 * activity. The title names the new version and the message is the notice. The Update button
 * passes updateUrl to BeldelinUpdater.openUrl.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Runs on the UI thread: the update dialog. A forced update has no cancel button and can't be
 * cancelled.
 */
public class ShowUpdateDialogTask implements Runnable {

	private final BeldelinUpdater updater;
	private final String updateNotice;
	private final boolean forceUpdate;
	private final int updateType;
	private final String lastVersion;
	private final String updateUrl;

	public ShowUpdateDialogTask(BeldelinUpdater updater, String updateNotice, boolean forceUpdate, int updateType, String lastVersion, String updateUrl) {
		this.updater = updater;
		this.updateNotice = updateNotice;
		this.forceUpdate = forceUpdate;
		this.updateType = updateType;
		this.lastVersion = lastVersion;
		this.updateUrl = updateUrl;
	}

	@Override
	public void run() {
		Activity activity = BeldelinUpdater.getActivityRef(updater).get();
		// With no activity left to show on, the task ends with nothing shown.
		if (activity == null) {
			return;
		}
		BeldelinLang lang = BeldelinUpdater.getBeldelinLang(updater);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(lang.updateTitle(lastVersion))
				.setMessage(updateNotice)
				.setCancelable(!forceUpdate)
				.setPositiveButton(lang.update(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BeldelinUpdater.openUrl(updater, updateUrl);
					}
				});
		if (!forceUpdate) {
			// A null listener still lets Cancel close the dialog; AlertDialog dismisses on any
			// button click, so Update also closes it, even for a forced update.
			builder.setNegativeButton(lang.cancel(), null);
		}
		builder.show();
	}
}
