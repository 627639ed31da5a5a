/*
 * Keeps one row of download metadata per URL in a local SQLite table, so Downloader can resume
 * partial downloads across restarts. Callers take the shared instance from getInstance, look rows
 * up by URL or package, write whole rows with REPLACE and push byte progress with updataInfos.
 * Writes run inside transactions and are synchronized on the instance; reads are not.
 */
package com.beldelin.platform.android.common.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadDBHelper extends SQLiteOpenHelper {

	/**
	 * Lazily created shared helper; the public constructor can still create separate instances on
	 * the same database file.
	 */
	private static DownloadDBHelper instance;

	public DownloadDBHelper(Context context) {
		// Schema version 1 with an empty onUpgrade, so raising the version runs no migration.
		super(context, "beldelin_download.db", null, 1);
	}

	public static synchronized DownloadDBHelper getInstance(Context context) {
		if (instance == null) {
			// The first caller's Context is kept; contexts passed later are ignored.
			instance = new DownloadDBHelper(context);
		}
		return instance;
	}

	public synchronized void delete(String downloadUrl) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("download_info", "downloadUrl=?",
					new String[] { downloadUrl });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public DownloadInfo getInfo(String downloadUrl) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend from download_info where downloadUrl=?",
						new String[] { downloadUrl });
		DownloadInfo downloadInfo = null;
		// Column indexes follow the select list, from 0 appName to 9 isSend, so the DownloadInfo
		// constructor arguments must keep that order. Returns null when no row matches.
		if (cursor.moveToFirst()) {
			downloadInfo = new DownloadInfo(cursor.getString(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getLong(5),
					cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getInt(9));
		}
		cursor.close();
		return downloadInfo;
	}
	
	/**
	 * Matches the package name exactly; Downloader stores it trimmed and lowercased, so callers
	 * need that form. Returns the first match or null.
	 */
	public DownloadInfo getInfoByPackage(String packageName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend from download_info where packageName=?",
						new String[] { packageName });
		DownloadInfo downloadInfo = null;
		if (cursor.moveToFirst()) {
			downloadInfo = new DownloadInfo(cursor.getString(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getLong(5),
					cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getInt(9));
		}
		cursor.close();
		return downloadInfo;
	}
	

	/**
	 * Because downloadUrl is UNIQUE this list holds at most one element, and it is empty, never
	 * null, for an unknown URL.
	 */
	public List<DownloadInfo> getInfos(String url) {
		List<DownloadInfo> infoList = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend from download_info where downloadUrl=?",
						new String[] { url });
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo(cursor.getString(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getLong(5),
					cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getInt(9));
			infoList.add(info);
		}
		cursor.close();
		return infoList;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS download_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "appName VARCHAR, packageName VARCHAR,versionCode VARCHAR,versionName VARCHAR,"
				+ "downloadUrl VARCHAR UNIQUE,totalSize Long, compeleteSize Long,lastModified Long,userId VARCHAR,isSend INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void saveInfo(DownloadInfo info) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// REPLACE deletes any row with the same downloadUrl and inserts a new one, so every
			// column is rewritten and _id changes on each save.
			db.execSQL(
					"REPLACE INTO download_info(appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend) values (?,?,?,?,?,?,?,?,?,?)",
					new Object[] { info.getAppName(), info.getPackageName(),
							info.getVersionCode(), info.getVersionName(),
							info.getDownloadUrl(), info.getTotalSize(),
							info.getCompeleteSize(), info.getLastModified(), info.getUserId(), info.getIsSend() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void saveInfos(List<DownloadInfo> infoList) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// All rows share one transaction; an exception in any of them rolls back the whole
			// batch because setTransactionSuccessful is never reached.
			for (DownloadInfo info : infoList) {
				db.execSQL(
						"REPLACE INTO download_info(appName,packageName, versionCode,versionName,downloadUrl,totalSize,compeleteSize,lastModified,userId,isSend) values (?,?,?,?,?,?,?,?,?,?)",
						new Object[] { info.getAppName(), info.getPackageName(),
								info.getVersionCode(), info.getVersionName(),
								info.getDownloadUrl(), info.getTotalSize(),
								info.getCompeleteSize(), info.getLastModified(), info.getUserId(), info.getIsSend() });
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void updataInfos(long compeleteSize,long lastModified,String downloadUrl) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Changes only the progress columns; with no row for the URL nothing is stored, so a
			// row must be saved first for progress to persist.
			db.execSQL(
					"update download_info set compeleteSize=?,lastModified=? where downloadUrl=?",
					new Object[] { compeleteSize,lastModified,downloadUrl});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


}
