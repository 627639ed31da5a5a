/*
 * Keeps at most one progress dialog in a static field guarded by the class lock; showing a new one
 * first hides the previous one.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.ProgressDialog;

public final class BeldelinToastUtil {

	private static ProgressDialog progressDialog;

	private BeldelinToastUtil() {
	}

	public static synchronized void showProgressDialog(Activity activity, String title, String message) {
		hideProgressDialog();
		progressDialog = ProgressDialog.show(activity, title, message);
		// hideProgressDialog reaches the UI thread through this owner activity when it dismisses
		// the dialog.
		progressDialog.setOwnerActivity(activity);
	}

	/**
	 * May be called from any thread; the dialog is dismissed on its activity's UI thread.
	 */
	public static synchronized void hideProgressDialog() {
		final ProgressDialog dialog = progressDialog;
		if (dialog == null) {
			return;
		}
		progressDialog = null;
		dialog.getOwnerActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}
}
