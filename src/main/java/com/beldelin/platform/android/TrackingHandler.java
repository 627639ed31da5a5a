/*
 * Binds to the main looper, so report may run on any worker thread while handleMessage always logs
 * on the main thread. report sends ANSWER with the response body, or FAILURE with the path and
 * exception, to the tracking instance's handler.
 */
package com.beldelin.platform.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

/**
 * Logs the backend's answer to each report, on the main thread.
 */
public class TrackingHandler extends Handler {

	static final int ANSWER = 0;
	static final int FAILURE = 1;

	public TrackingHandler(BeldelinTrackingUtills utills) {
		super(Looper.getMainLooper());
	}

	/**
	 * Posts the fields to the backend path and hands the answer, or the failure, to the handler.
	 */
	static void report(BeldelinTrackingUtills utills, String path, Bundle bundle) {
		try {
			utills.handler.obtainMessage(ANSWER, BeldelinUtil.httpPost(BeldelinConf.getParam("url") + path, bundle)).sendToTarget();
		} catch (IOException e) {
			utills.handler.obtainMessage(FAILURE, path + ": " + e).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// For example, a FAILURE for /track/action logs "report failed: /track/action: " followed
		// by the exception.
		BeldelinUtil.logd(BeldelinTrackingUtills.TAG, (msg.what == ANSWER ? "report answer: " : "report failed: ") + msg.obj);
	}
}
