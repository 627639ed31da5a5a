/*
 * Collects analytics events and error reports for the SDK and sends each one from a new background
 * thread. A lazily created singleton holds the Context and starts a StartupTask thread when it is
 * built. Static setters let outside code fill in the IP and location fields, and a static
 * PingNetEntity slot is shared class-wide. reportAction and reportError check an on/off switch,
 * pack device, user, app and config values into a Bundle, then hand it to ReportActionTask or
 * ReportErrorTask. The location fields stay empty strings until written, so reports made before
 * then carry blanks.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.beldelin.platform.android.klTracking.PingNetEntity;

public class BeldelinTrackingUtills {

	/**
	 * Event name constants; getCancelTag, getSuccessTag and getErrTag append a result suffix to
	 * build the matching outcome names.
	 */
	public static final String AUTO_LOGIN = "autoLogin";
	public static final String BANDING_ACCOUNT = "bandingAccount";
	public static final String CHANGE_ACCOUNT = "changeAccount";
	public static final String CHANGE_PSD = "changePassword";
	public static final String CONSUME = "ConsumePurchase";
	public static final String CREATE_ROLE = "createRole";
	public static final String DIALOG_CLOSE = "loginDialogClose";
	public static final String DIALOG_OPEN = "loginDialogOpen";
	public static final String ENTER_GAME = "enterGame";
	public static final String FB_LOGIN = "fbLogin";
	public static final String FORGET_PSW = "forgetPassword";
	public static final String GG_LOGIN = "googleLogin";
	public static final String GG_LOGOUT = "googleLogout";
	public static final String INIT = "init";
	public static final String KL_LOGIN = "beldelinLogin";
	public static final String KL_REGIST = "beldelinRegist";
	public static final String NVSGAMES_LOGIN = "nvsgamesLogin";
	public static final String ORDER = "GetOrder";
	public static final String PAYMENT = "Payment";
	public static final String PURCHASE = "Purchase";
	public static final String VTC_LOGIN = "vtcLogin";

	public static final String TAG = "BeldelinTrackingUtills";

	public Context context;

	/**
	 * Static, so one value is shared by every caller whatever the instance; null until
	 * setPingNetEntity is called.
	 */
	private static PingNetEntity pingNetEntity;
	/**
	 * These start as empty strings and go into every report as such until setIp and the other
	 * setters write them; they are read on the caller's thread when a Bundle is built.
	 */
	private String ip = "";
	private String country = "";
	private String province = "";
	private String city = "";

	public Handler handler = new TrackingHandler(this);

	public static PingNetEntity getPingNetEntity() {
		return pingNetEntity;
	}

	// 供后台任务写回网络与定位信息
	public static PingNetEntity setPingNetEntity(PingNetEntity entity) {
		pingNetEntity = entity;
		return entity;
	}

	/**
	 * The static setters take the instance explicitly, giving code outside the class a way to
	 * write the private location fields; each returns the value it stored.
	 */
	public static String setIp(BeldelinTrackingUtills utills, String ip) {
		utills.ip = ip;
		return ip;
	}

	public static String setCountry(BeldelinTrackingUtills utills, String country) {
		utills.country = country;
		return country;
	}

	public static String setProvince(BeldelinTrackingUtills utills, String province) {
		utills.province = province;
		return province;
	}

	public static String setCity(BeldelinTrackingUtills utills, String city) {
		utills.city = city;
		return city;
	}

	/**
	 * Returns at once; TrackInitTask runs on its own thread, so nothing it sets up is ready when
	 * init returns.
	 */
	public static void init(final Context context) {
		BeldelinUtil.logd(TAG, "track Init");
		new Thread(new TrackInitTask(context)).start();
	}

	private static BeldelinTrackingUtills instance;

	/**
	 * Builds the single instance on the first call; the Context from that first call is kept, and
	 * contexts passed later are ignored.
	 */
	public static BeldelinTrackingUtills getInstance(Context context) {
		if (instance == null) {
			instance = new BeldelinTrackingUtills(context);
		}
		return instance;
	}
	
	// 事件埋点中 动作结尾 Cancel成功 Succcessful 失败 Failed
	public String getCancelTag(String tag) {
		return tag + "Cancel";
	}

	public String getSuccessTag(String tag) {
		// For example getSuccessTag(FB_LOGIN) returns "fbLoginSucccessful".
		return tag + "Succcessful";
	}

	public String getErrTag(String tag) {
		return tag + "Failed";
	}
	
	/**
	 * Private, so instances come only from getInstance; StartupTask begins on a new thread as soon
	 * as the object exists.
	 */
	private BeldelinTrackingUtills(Context context) {
		this.context = context;
		new Thread(new StartupTask(this)).start();
	}

	/**
	 * Runs IpFetchTask on a new thread for the given instance and returns without waiting.
	 */
	public static void fetchLocation(BeldelinTrackingUtills trackingUtills) {
		IpFetchTask worker = new IpFetchTask(trackingUtills);
		new Thread(worker).start();
	}
	
	// 上报事件
	public void reportAction(String action, String action_value, String amount) {
		BeldelinUtil.logd(TAG, "reportAction");
		// The switch is read from the "beldelinTrack" preferences on every call, so a change takes
		// effect on the next report.
		String reportOnOff = BeldelinUtil.readPrefs(context, "beldelinTrack", "action");
		// 停用事件跟踪
		if ("1".equals(reportOnOff) || "4".equals(reportOnOff)) {
			return;
		}
		Bundle bundle = new Bundle();
		// auto_device_id is the MD5 of the same auto id that is sent unhashed as device_id further
		// down.
		bundle.putString("auto_device_id", BeldelinUtil.md5(BeldelinUtil.getAutoId(context)));
		bundle.putString("user_name", Beldelin.getUname());
		bundle.putString("user_id", Beldelin.getUserId());

		bundle.putString("ip", ip);
		bundle.putString("device_platform", "android");
		bundle.putString("device_info", Build.BRAND + " " + Build.MODEL);
		bundle.putString("device_version", String.valueOf(Build.VERSION.SDK_INT));
		bundle.putString("sdk_version", "6.28.2015");
		bundle.putString("app_version", BeldelinUtil.getApplicationVersion(context));
		bundle.putString("app_name", BeldelinUtil.getApplicationName(context));

		bundle.putString("action", action); // 事件名
		bundle.putString("action_value", action_value); // 事件语句
		bundle.putString("amount", amount);

		bundle.putString("mac", BeldelinUtil.getLocalMacAddress(context));
		bundle.putString("ipv6", BeldelinUtil.getLocalIpV6());
		bundle.putString("is_root", "0");
		bundle.putString("device_id", BeldelinUtil.getAutoId(context));
		bundle.putString("package", context.getPackageName());
		bundle.putString("sys_language", Beldelin.getSystemLang(context));
		bundle.putString("sys_country", Beldelin.getSystemLocation(context));
		bundle.putString("app_language", Beldelin.getLang());
		bundle.putString("app_country", Beldelin.getLocation());
		bundle.putString("product_id", Beldelin.getProductId());
		bundle.putString("region_id", Beldelin.getServerId());
		bundle.putString("unionid", BeldelinConf.getParam("u"));
		bundle.putString("subunionid", BeldelinConf.getParam("u2"));
		bundle.putString("country", country);
		bundle.putString("province", province);
		bundle.putString("city", city);
		bundle.putString("domain", BeldelinConf.getParam("url"));

		bundle.putString("ext_value", "");
		bundle.putString("node", Beldelin.getLocation());
		bundle.putString("afid", BeldelinConf.getParam("Beldelin_afid"));
		
		// The Bundle is built on the caller's thread; only the sending runs on the new thread.
		new Thread(new ReportActionTask(this, bundle)).start();
	}

	// 错误上报
	public void reportError(final String action, String error_info, String function) {
		BeldelinUtil.logd(TAG, "reportError");
		// Unlike reportAction, this switch is read from BeldelinConf, not from preferences.
		String reportOnOff = BeldelinConf.getParam("action");
		// 停用事件跟踪
		if ("1".equals(reportOnOff) || "4".equals(reportOnOff)) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("product_id", Beldelin.getProductId());
		bundle.putString("region_id", Beldelin.getServerId());
		bundle.putString("user_id", Beldelin.getUserId());

		bundle.putString("ip", ip);
		bundle.putString("device_info", Build.BRAND + " " + Build.MODEL);
		bundle.putString("device_id", BeldelinUtil.getAutoId(context));

		bundle.putString("user_name", Beldelin.getUname());
		bundle.putString("package", context.getPackageName());
		bundle.putString("channel", "");

		bundle.putString("function", function);

		bundle.putString("afid", BeldelinConf.getParam("Beldelin_afid"));
		// error_title is capped at the first 50 characters while error_info keeps the full text,
		// so a 72-character message gives a title of characters 0 through 49. error_info must not
		// be null, since length() is called on it.
		if (error_info.length() > 50) {
			bundle.putString("error_title", error_info.substring(0, 50));
		} else {
			bundle.putString("error_title", error_info);
		}
		bundle.putString("error_info", error_info);
		bundle.putString("node", Beldelin.getLocation());

		new Thread(new ReportErrorTask(this, bundle)).start();
	}
}
