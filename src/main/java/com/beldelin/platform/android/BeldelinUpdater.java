/*
 * Checks a remote service for a newer app version and offers the update in at most one dialog
 * until startAutoUpdate resets the flag. startAutoUpdate, driven by the autoUpdate config, or
 * checkForUpdate, with a caller Callback, sets up state and calls checkUpdate. checkUpdate runs
 * CheckUpdateTask on a cached thread pool for up to three attempts, then falls back to the last
 * reply cached in SharedPreferences. The static accessors expose private state and entry points to
 * those tasks. parseResponse caches a good reply, compares versions and posts the update dialog to
 * the UI thread, while notifyResult posts outcome codes to the Callback through the UI thread.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BeldelinUpdater
 * @Description: 版本更新检查
 */
public class BeldelinUpdater {
    /**
     * Eagerly created singleton; all state below lives in this one object and carries over between
     * checks.
     */
    private static final BeldelinUpdater instance = new BeldelinUpdater();
    private static String tag = "BeldelinUpdater";

    /**
     * Empty until startAutoUpdate accepts a config value; checkForUpdate treats empty as no update
     * needed.
     */
    private String updateParam;
    /**
     * Counts queued network attempts; once it reaches 3, checkUpdate stops querying and reads the
     * cached reply instead.
     */
    private int retryCount = 0;
    private boolean updateShown = false;
    private Callback callback;
    /**
     * Weak, so a finished Activity can still be collected; the methods check get() for null before
     * using it.
     */
    private WeakReference<Activity> activityRef;
    private String currentVersion = "";
    private BeldelinLang beldelinLang;
    private ExecutorService executor;

    private BeldelinUpdater() {
    }

    public static BeldelinUpdater getInstance() {
        return instance;
    }

    // 供后台任务访问的内部状态
    public static String getUpdateParam(BeldelinUpdater updater) {
        return updater.updateParam;
    }

    public static String getTag() {
        return tag;
    }

    public static int getRetryCount(BeldelinUpdater updater) {
        return updater.retryCount;
    }

    /**
     * Runs checkUpdate again, which either queues another attempt or, after three, falls back to
     * the cached reply.
     */
    public static void requestCheckUpdate(BeldelinUpdater updater) {
        updater.checkUpdate();
    }

    public static Callback getCallback(BeldelinUpdater updater) {
        return updater.callback;
    }

    /**
     * Always returns null, so the result can be assigned directly by the caller.
     */
    public static Callback clearCallback(BeldelinUpdater updater) {
        updater.callback = null;
        return null;
    }

    public static WeakReference<Activity> getActivityRef(BeldelinUpdater updater) {
        return updater.activityRef;
    }

    public static BeldelinLang getBeldelinLang(BeldelinUpdater updater) {
        return updater.beldelinLang;
    }

    public static void postResult(BeldelinUpdater updater, int callbackNum, String retMsg) {
        updater.notifyResult(callbackNum, retMsg);
    }

    public static String getCurrentVersion(BeldelinUpdater updater) {
        return updater.currentVersion;
    }

    public static void handleResponse(BeldelinUpdater updater, String resp) throws JSONException {
        updater.parseResponse(resp);
    }

    // 用浏览器打开更新地址
    public static void openUrl(BeldelinUpdater updater, String url) {
        // Does nothing once the Activity has been collected; otherwise opens the URL with an
        // ACTION_VIEW intent.
        if (updater.activityRef.get() != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            updater.activityRef.get().startActivity(intent);
        }
    }

    /**
     * @Description: 启动自动更新
     */
    public final void startAutoUpdate(Activity activity) {
        String autoUpdateParam = BeldelinConf.getParam("autoUpdate");
        // The literal string "null", "false" or an empty value turns auto update off; "true" means
        // use this app's package name, and any other value is used as given.
        if ("null".equals(autoUpdateParam) || "false".equals(autoUpdateParam) || TextUtils.isEmpty(autoUpdateParam)) {
            return;
        }
        if ("true".equals(autoUpdateParam)) {
            autoUpdateParam = activity.getPackageName();
        }
        BeldelinUtil.logd(tag, "autoUpdate:" + autoUpdateParam);
        // Resetting retryCount and updateShown starts a fresh round of up to three attempts and
        // allows one new dialog; callback is cleared because auto update has no caller to notify.
        updateParam = autoUpdateParam;
        retryCount = 0;
        updateShown = false;
        beldelinLang = BeldelinLang.getInstance();
        activityRef = new WeakReference<Activity>(activity);
        currentVersion = BeldelinUtil.getApplicationVersion(activity);
        callback = null;
        checkUpdate();
    }

    private void checkUpdate() {
        // Stops once the activity is gone or a dialog is already shown, so at most one update
        // dialog appears. A shown dialog answers 0.
        if (activityRef.get() == null) {
            return;
        }
        if (updateShown) {
            notifyResult(0, "Update already shown");
            return;
        }
        if (TextUtils.isEmpty(BeldelinConf.getParam("url"))) {
            notifyResult(1, "request url is empty.");
            return;
        }
        // After three queued attempts no more network calls are made; the last reply saved by
        // parseResponse is parsed instead, and an empty string is read when nothing was cached.
        if (retryCount >= 3) {
            try {
                SharedPreferences sharedPreferences = activityRef.get().getSharedPreferences(tag, Context.MODE_PRIVATE);
                String resp = sharedPreferences.getString("resp", "");
                parseResponse(resp);
            } catch (JSONException e) {
                BeldelinUtil.logd(tag, ":JSONException:" + e.getMessage());
                notifyResult(2, ":JSONException:" + e.getMessage());
            }
            return;
        }
        retryCount++;
        // The pool is created on first need and reused by later checks.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(new CheckUpdateTask(this));
    }

    /**
     * @Description: 手动触发更新
     */
    public final void checkForUpdate(Activity activity, Callback callback) {
        this.callback = callback;
        beldelinLang = BeldelinLang.getInstance();
        activityRef = new WeakReference<Activity>(activity);
        // Empty means startAutoUpdate never accepted a value or auto update is off, so the caller
        // gets code 0 at once.
        if (TextUtils.isEmpty(updateParam)) {
            notifyResult(0, "Don't need update.");
            return;
        }
        if (!updateShown) {
            // The progress dialog is skipped when the update dialog has already been shown.
            BeldelinToastUtil.showProgressDialog(activity, "", beldelinLang.loading());
        }
        checkUpdate();
    }

    /**
     * Synchronized so concurrent replies cannot both pass the updateShown check and queue two
     * dialogs. A missing key in the JSON throws JSONException to the caller.
     */
    private synchronized void parseResponse(String resp) throws JSONException {
        if (activityRef.get() == null) {
            return;
        }
        JSONObject jsonObject = BeldelinUtil.parseJson(resp);
        int retCode = jsonObject.getInt("retcode");
        String retMsg = jsonObject.getString("retmsg");
        if (retCode == 0) {
            JSONObject itemJson = jsonObject.getJSONObject("data");
            String lastVersion = itemJson.getString("last_version");
            boolean forceUpdate = itemJson.getBoolean("force_update");
            int updateType = itemJson.getInt("update_type");
            String updateUrl = itemJson.getString("update_url");
            String updateNotice = itemJson.getString("update_notice");
            SharedPreferences sharedPreferences = activityRef.get().getSharedPreferences(tag, Context.MODE_PRIVATE);
            // Only retcode 0 replies are cached, so the fallback after three attempts reads the
            // most recent successful reply, if any.
            sharedPreferences.edit().putString("resp", resp).commit();
            if (isNewerVersion(lastVersion, currentVersion)) {
                BeldelinToastUtil.hideProgressDialog();
                // Checked again after hiding the progress dialog, so no dialog is queued twice or
                // for an Activity that is gone.
                if (activityRef.get() == null || updateShown) {
                    return;
                }
                updateShown = true;
                activityRef.get().runOnUiThread(new ShowUpdateDialogTask(this, updateNotice, forceUpdate, updateType, lastVersion, updateUrl));
            } else {
                notifyResult(0, "Don't need update");
            }
        } else {
            notifyResult(2, retMsg);
        }
    }

    /**
     * Compares dot-separated numeric parts from left to right, treating missing parts as 0:
     * "1.2.10" against "1.2.9" is true at 10 > 9, while "1.2" against "1.2.0" is false. A
     * non-numeric part reached before any difference gives false, and a null or empty newVer is
     * never newer.
     */
    private static boolean isNewerVersion(String newVer, String oldVer) {
        if (newVer == null || "".equals(newVer)) {
            return false;
        }
        String[] oldSplit = oldVer.split("\\.");
        String[] newSplit = newVer.split("\\.");
        int length = oldSplit.length > newSplit.length ? oldSplit.length : newSplit.length;
        for (int i = 0; i < length; i++) {
            try {
                int oldPart = i >= oldSplit.length ? 0 : Integer.parseInt(oldSplit[i]);
                int newPart = i >= newSplit.length ? 0 : Integer.parseInt(newSplit[i]);
                if (newPart > oldPart) {
                    return true;
                }
                if (newPart < oldPart) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Codes used here: 0 means no update or one already shown, 1 means an empty request URL, 2
     * means an error. Results go to the UI thread and are dropped if the activity is gone.
     */
    private void notifyResult(int callbackNum, String retMsg) {
        BeldelinUtil.logd(tag, "callback:" + callbackNum + ":retMsg:" + retMsg + ":" + callback);
        if (activityRef.get() == null) {
            return;
        }
        // Posting through runOnUiThread means the callback runs later on the UI thread, even when
        // notifyResult is called from a worker.
        activityRef.get().runOnUiThread(new UpdateCallbackTask(this, callbackNum, retMsg));
    }

    /**
     * Receives the codes listed on notifyResult.
     */
    public interface Callback {
        void onComplete(int retCode, String retMsg);
    }
}
