/*
 * Collects stateless helpers for debug logging, preference reads, hashing, device and app facts,
 * JSON parsing and blocking HTTP. httpGet and httpPost both end in request, which opens one
 * connection with 10-second connect and read timeouts, demands a 200 answer and returns the body
 * as text. Only getAutoId writes state: an id in the "beldelin" preferences file.
 */
package com.beldelin.platform.android;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.UUID;

public final class BeldelinUtil {

	private BeldelinUtil() {
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static String readPrefs(Context context, String name, String key) {
		// Gives "" when the key is absent, so callers get no null for an unknown key.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, so the 16-byte digest yields 32
			// characters; byte -1 gives "ff" and 10 gives "0a".
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A random id made on the first call and kept in preferences after that.
	 */
	public static synchronized String getAutoId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("beldelin", Context.MODE_PRIVATE);
		String autoId = prefs.getString("autoId", "");
		// synchronized keeps two first calls from each making a different id; commit writes before
		// returning, so the stored id is the one handed out.
		if (autoId.isEmpty()) {
			autoId = UUID.randomUUID().toString();
			prefs.edit().putString("autoId", autoId).commit();
		}
		return autoId;
	}

	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getLocalIpV6() {
		try {
			// The first non-loopback IPv6 address in enumeration order wins, link-local ones
			// included; a SocketException is an IOException, so it is logged and gives "".
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet6Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (IOException e) {
			logd("BeldelinUtil", "ipv6: " + e.getMessage());
		}
		return "";
	}

	public static boolean isWrite(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static JSONObject parseJson(String s) throws JSONException {
		return new JSONObject(s);
	}

	public static String httpGet(String url) throws IOException {
		return request(url, null);
	}

	/**
	 * Posts every field of the bundle as a UTF-8 form.
	 */
	public static String httpPost(String url, Bundle fields) throws IOException {
		StringBuilder form = new StringBuilder();
		// Pairs are joined with '&' in the bundle's key-set order; e.g. name "a b" and n 3 give
		// "name=a+b&n=3" or the reverse order, and a null value is sent as the text "null".
		for (String key : fields.keySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(fields.get(key)), "UTF-8"));
		}
		return request(url, form.toString());
	}

	private static String request(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A null form means GET; any other form, even the empty one from an empty bundle,
			// makes a POST whose body is written before the status is read.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = conn.getResponseCode();
			// Every status but 200, other 2xx codes included, is thrown as an IOException naming
			// the code and URL.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				// Decoded as UTF-8 whatever charset the response declares.
				return body.toString("UTF-8");
			}
		} finally {
			conn.disconnect();
		}
	}
}
