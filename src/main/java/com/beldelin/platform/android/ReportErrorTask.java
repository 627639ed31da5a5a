/*
 * Carries one bundle of error fields and, when run, posts it to /track/error through
 * TrackingHandler.report, which handles the answer.
 */
package com.beldelin.platform.android;

import android.os.Bundle;

public class ReportErrorTask implements Runnable {

	private final BeldelinTrackingUtills utills;
	private final Bundle bundle;

	public ReportErrorTask(BeldelinTrackingUtills utills, Bundle bundle) {
		this.utills = utills;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		TrackingHandler.report(utills, "/track/error", bundle);
	}
}
