/*
 * Downloads one APK into beldelin/download on external storage, resuming where an earlier attempt
 * stopped. The constructor checks the target path and loads or creates the stored DownloadInfo;
 * download() compares the file on disk with the stored sizes and starts a MyThread when bytes
 * remain. The worker fetches with an HTTP Range request, saves progress after each chunk and
 * reports through the Handler: what is the state code, 1 carries the DownloadInfo as progress and
 * 2 carries the URL on completion. stop() ends the worker loop by changing the shared state.
 */
package com.beldelin.platform.android.common.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.beldelin.platform.android.BeldelinUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	// 0 idle or paused, 1 downloading, 2 finished; negative values are errors
	private volatile int state = 0;
	private DownloadInfo info;
	private File file;
	private DownloadDBHelper dbHelper;
	private Handler handler;
	private boolean notifyProgress = true;

	public Downloader(Context context, String appName, String packageName,
			String versionCode, String versionName, String downloadUrl,
			String userId, Handler handler) {
		String fileName = packageName + "." + versionName;
		File downloadDir = new File(Environment.getExternalStorageDirectory() + "/beldelin/download");
		String path = Environment.getExternalStorageDirectory() + "/beldelin/download/" + fileName + ".apk";
		file = new File(path);
		
		this.handler = handler;
		// Fails with state -1 if the path leaves the download directory, storage is not writable
		// or the directory cannot be made; dbHelper and info then stay null, which download()
		// checks.
		if (!isInDirectory(downloadDir, file) || !BeldelinUtil.isWrite(context) || !(file.getParentFile().exists() || file.getParentFile().mkdirs())) {
			state = -1;
			this.handler.sendEmptyMessage(state);
			return;
		}
		
		dbHelper = DownloadDBHelper.getInstance(context);
		info = dbHelper.getInfo(downloadUrl);
		boolean update = false;
		if (info == null) {
			info = new DownloadInfo(appName, packageName, versionCode,
					versionName, downloadUrl, 0L, 0L, 0L, userId, 0);
			update = true;
		}
		if (!appName.equals(info.getAppName())) {
			info.setAppName(appName);
			update = true;
		}

		// Package names are stored trimmed and lowercased, so the comparison uses that form.
		if (!packageName.trim().toLowerCase().equals(info.getPackageName())) {
			info.setPackageName(packageName.trim().toLowerCase());
			update = true;
		}

		if (!versionCode.equals(info.getVersionCode())) {
			info.setVersionCode(versionCode);
			update = true;
		}

		if (!versionName.equals(info.getVersionName())) {
			info.setVersionName(versionName);
			update = true;
		}
		
		if (!userId.equals(info.getUserId())) {
			info.setUserId(userId);
			update = true;
		}
		
		if (update) {
			dbHelper.saveInfo(info);
		}
		BeldelinUtil.logd("com.beldelin.platform.android.common.download.Downloader",info+" state="+state);
	}

	public int download() {
		if(dbHelper == null || info == null) {
			state = -1;
			handler.sendEmptyMessage(state);
			return state;
		}
		notifyProgress = true;
		if (file.exists()) {
			// A file whose length equals a known positive total is already complete; this returns
			// 2 without a Handler message.
			if (file.length() == info.getTotalSize() && info.getTotalSize() > 0) {
				state = 2;
				return state;
			}
			info.setCompeleteSize(file.length());
			info.setLastModified(file.lastModified());
		} else {
			state = 0;
			// With no file, earlier progress is void: the row is deleted and counters zeroed, and
			// the worker saves a new row once it learns the total size.
			dbHelper.delete(info.getDownloadUrl());
			info.setTotalSize(0);
			info.setCompeleteSize(0);
			info.setLastModified(0);
			info.setIsSend(0);
		}
		// While a worker runs, state stays 1, so no second thread starts; the state is still
		// posted.
		if(state <= 0) {
			state = 1;
			Thread thread = new MyThread();
			thread.start();
		}
		handler.sendEmptyMessage(state);
		return state;
	}

	public File getFile() {
		return file;
	}

	private static boolean isInDirectory(File dir, File target) {
		try {
			// The trailing separator keeps a sibling such as downloadX from counting as inside
			// download.
			String base = dir.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void hide() {
		notifyProgress = false;
	}

	public void stop() {
		state = 0;
	}

	public class MyThread extends Thread {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream is = null;
			try {
				raf = new RandomAccessFile(file, "rwd");
				URL url = new URL(info.getDownloadUrl());
				conn = (HttpURLConnection) url.openConnection(); 
				conn.setRequestMethod("GET");
				// A negative stored size is clamped so the header never reads bytes=-N, which
				// would ask for the last N bytes.
				if (info.getCompeleteSize() < 0) {
					info.setCompeleteSize(0);
				}
				conn.setRequestProperty("Range", "bytes=" + info.getCompeleteSize() + "-");
				// 200 instead of 206: the server ignored Range and sends the whole file from its start
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					info.setCompeleteSize(0);
					raf.setLength(0);
				}
				// The total is learned once; the reply must exceed 1024 bytes with an APK or
				// octet-stream type, else state -4. Example: resuming at 1000 with Content-Length
				// 5000 stores a total of 6000.
				if (info.getTotalSize() <= 0) {
					int length = conn.getContentLength();
					int code = conn.getResponseCode();
					String mime =  conn.getContentType();
					if(length <= 1024 || code <= 0 || !("application/octet-stream".equals(mime) || "application/vnd.android.package-archive".equals(mime))) {
						state = -4;
						handler.sendEmptyMessage(state);
						return;
					}
					// 416: requested range not satisfiable, nothing left to fetch
					length = code == 416 ? 0 : length;
					info.setTotalSize(info.getCompeleteSize() + length);
					dbHelper.saveInfo(info);
					BeldelinUtil.logd("com.beldelin.platform.android.common.download.Downloader", "saveInfo=>"+info+" state="+state);
				}
				if (info.getCompeleteSize() < info.getTotalSize()) {
					raf.seek(info.getCompeleteSize());
					is = conn.getInputStream();
					byte[] buffer = new byte[4096];
					int len = 0;
					// Checking state on each chunk lets stop() end the loop after the current
					// write, and the saved progress lets a later download() resume.
					while ((len = is.read(buffer)) != -1 && state == 1) {
						raf.write(buffer, 0, len);
						info.setCompeleteSize(file.length());
						info.setLastModified(file.lastModified());
						dbHelper.updataInfos(info.getCompeleteSize(), info.getLastModified(), info.getDownloadUrl());
						if(notifyProgress) {
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = info;
							handler.sendMessage(msg);
						}
					}
				} 
				// Also reached after a stop, but completion is sent only if every byte was
				// written.
				if (info.getCompeleteSize() >= info.getTotalSize()) {
					state = 2;
					Message msg = Message.obtain();
					msg.what = state;
					msg.obj = info.getDownloadUrl();
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				state = -2;
				handler.sendEmptyMessage(state);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					raf.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// A close failure sets -3 even after a finished download.
					state = -3;
					handler.sendEmptyMessage(state);
				}
			}
		}
	}
}
