/*
 * Lets the user pick one gallery image and posts it as a multipart upload to the URL given at
 * construction, reporting every outcome to onComplete as a JSON-like string. onCreate first
 * secures write-storage permission on API 23 and up, then either opens the gallery at once or
 * waits for onRequestPermissionsResult (code 1002). The picked image arrives in onActivityResult
 * (code 1001), which resolves it to a file path and hands that to a FileUploadThread. uploadFile
 * does the blocking HTTP work and turns every failure into a result string instead of throwing.
 */
package com.beldelin.platform.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;

import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public abstract class ImgUploader extends BeldelinActivityControl {

	private String requestURL;

	public ImgUploader(String requestURL) {
		this.requestURL = requestURL;
		BeldelinUtil.logd("ImgUploader", "requestURL:" + requestURL);
	}

	/**
	 * Receives the single result: the server body on HTTP 200, otherwise retcode -2 (permission
	 * refused), -3 (no image obtained), -10 (exception in uploadFile) or the HTTP status.
	 */
	public abstract void onComplete(String val);

	private void selectPic() {
		Intent galleryPickIntent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// onActivityResult only treats a result as a picked image when it carries this 1001
		// request code.
		activity.startActivityForResult(galleryPickIntent, 1001);
	}

	final String uploadFile(String fileName) {

		BeldelinUtil.logd("ImgUploader", "uploadFile:" + fileName);
		String resultInfo = null;
		// A new random boundary for each call; the same value must appear in the Content-Type
		// header and around the part.
		String boundary = UUID.randomUUID().toString();

		String PREFIX = "--", LINEND = "\r\n";
		String CHARSET = "utf-8";
		try {
			URL url = new URL(requestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(60000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		    File avatarImgFile = new File(fileName);

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
		    sb.append(PREFIX + boundary + LINEND);
		    sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + avatarImgFile.getName() + "\"" + LINEND);
		    sb.append("Content-Type: application/octet-stream; charset="+CHARSET+"" + LINEND);
		    sb.append(LINEND);
		    outStream.write(sb.toString().getBytes());

		    InputStream is = new FileInputStream(avatarImgFile);
		    int fileByte = 0;
		    while ((fileByte = is.read()) != -1) {
		      outStream.write(fileByte);
		    }
		    is.close();
		    outStream.write(LINEND.getBytes());

		    // The closing delimiter adds two dashes after the boundary, ending the only part,
		    // named file.
		    byte[] end_data = (PREFIX + boundary + PREFIX + LINEND).getBytes();
		    outStream.write(end_data);
		    outStream.flush();

		    int res = conn.getResponseCode();
		    BeldelinUtil.logd("ImgUploader", "response code:" + res);
			InputStream input = null;
			if (res == HttpURLConnection.HTTP_OK) {
		      input = conn.getInputStream();
		    } else {
		      // Non-200 replies are read from the error stream so the server's message can still
		      // be reported.
		      input = conn.getErrorStream();
		    }
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    int responseByte;
		    while ((responseByte = input.read()) != -1)
		    {
		      baos.write(responseByte);
		    }
		    resultInfo = baos.toString();
			if (res != HttpURLConnection.HTTP_OK) {
				// Example: status 500 with body bad "name" plus a newline becomes
				// {retcode:500,errmsg:"bad 'name'"}; newlines are dropped and double quotes become
				// single quotes so the text fits inside errmsg.
				resultInfo = "{retcode:" + res + ",errmsg:\"" + resultInfo.replace("\n", "").replace("\"","'") + "\"}";
			}
			BeldelinUtil.logd("ImgUploader", "result:" + resultInfo);
			return resultInfo;
		} catch (Exception e) {
			// Any failure, from a bad URL to a missing file or a network error, becomes retcode
			// -10 with the exception message, so callers never see an exception.
			resultInfo = "{retcode:-10,errmsg:\"" + e.getMessage() + "\"}";
		    return resultInfo;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		BeldelinUtil.logd("ImgUploader", "onActivityResult:" + requestCode + "|" + resultCode + "|" + data);

		if (requestCode == 1001 && resultCode == Activity.RESULT_OK
				&& data != null) {
			Uri selectedImage = data.getData();
			BeldelinUtil.logd("ImgUploader", "selectedImage:" + selectedImage);
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Maps the picked content URI to a file-system path through the MediaStore DATA
			// column, because uploadFile opens the image as a File.
			Cursor cursor = activity.getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			if (cursor == null) {
				activity.finish();
				onComplete("{retcode:-3,errmsg:\"System Error. Please try again later.\"}");
				return;
			}
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			BeldelinUtil.logd("ImgUploader", "picturePath:" + picturePath);
			cursor.close();
			// The progress dialog is shown just before the upload thread starts; the failure
			// branch below hides it.
			BeldelinToastUtil.showProgressDialog(activity, "", "");
			new FileUploadThread(this, picturePath).start();
		} else {
			BeldelinToastUtil.hideProgressDialog();
			activity.finish();
			onComplete("{retcode:-3,errmsg:\"System Error. Please try again later.\"}");
		}
	}

	@Override
	public void onCreate(Bundle bundle) {

		// On API 23 and later a denied permission stops here; selectPic is then reached only
		// through onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
			CompatUtil.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
			return;
		}

		selectPic();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 1002) {
			// An empty grantResults array, as when the request is interrupted, counts as a
			// refusal.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				selectPic();
				return;
			} else {
				onComplete("{retcode:-2,errmsg:\"Need Write External Storage Permission.\"}");
				activity.finish();
			}
		}
	}
}
