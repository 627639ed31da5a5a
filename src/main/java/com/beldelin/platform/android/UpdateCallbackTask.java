/*
 * Delivers one update result code and message to the updater's callback.
 */
package com.beldelin.platform.android;

/**
 * Runs on the UI thread: hides the progress dialog and answers the callback once.
 */
public class UpdateCallbackTask implements Runnable {

	private final BeldelinUpdater updater;
	private final int callbackNum;
	private final String retMsg;

	public UpdateCallbackTask(BeldelinUpdater updater, int callbackNum, String retMsg) {
		this.updater = updater;
		this.callbackNum = callbackNum;
		this.retMsg = retMsg;
	}

	@Override
	public void run() {
		BeldelinToastUtil.hideProgressDialog();
		BeldelinUpdater.Callback callback = BeldelinUpdater.getCallback(updater);
		if (callback != null) {
			// Cleared before onComplete, so a second task for the same updater finds no callback,
			// and a callback set inside onComplete is kept.
			BeldelinUpdater.clearCallback(updater);
			callback.onComplete(callbackNum, retMsg);
		}
	}
}
