/*
 * Carries one bundle of action fields and, when run, posts it to /track/action through
 * TrackingHandler.report, which handles the answer.
 */
package com.beldelin.platform.android;

import android.os.Bundle;

public class ReportActionTask implements Runnable {

	private final BeldelinTrackingUtills utills;
	private final Bundle bundle;

	public ReportActionTask(BeldelinTrackingUtills utills, Bundle bundle) {
		this.utills = utills;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		TrackingHandler.report(utills, "/track/action", bundle);
	}
}
