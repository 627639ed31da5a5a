/*
 * The upload blocks this worker thread. The result is held in a final local so the UI-thread
 * Runnable can hand it on.
 */
package com.beldelin.platform.android.common;

import com.beldelin.platform.android.BeldelinToastUtil;

/**
 * Uploads the picked file off the UI thread, then closes the hosting activity and answers
 * onComplete on the UI thread.
 */
public class FileUploadThread extends Thread {

	private final ImgUploader uploader;
	private final String path;

	public FileUploadThread(ImgUploader uploader, String path) {
		this.uploader = uploader;
		this.path = path;
	}

	@Override
	public void run() {
		final String result = uploader.uploadFile(path);
		uploader.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BeldelinToastUtil.hideProgressDialog();
				// Finishing first means onComplete runs while the hosting activity is already
				// finishing.
				uploader.activity.finish();
				uploader.onComplete(result);
			}
		});
	}
}
