/*
 * Wraps two platform calls for the package; the permission request does nothing below API 23, so
 * callers must not wait for a result there.
 */
package com.beldelin.platform.android.common;

import android.app.Activity;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class CompatUtil {
    public static void requestPermissions(Activity activity, String[] permissions){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 1002 is the request code ImgUploader.onRequestPermissionsResult checks.
            activity.requestPermissions(permissions, 1002);
        }
    }

    public static void setAcceptThirdPartyCookies(CookieManager cookieManager, WebView webView, boolean accept) {
        cookieManager.setAcceptThirdPartyCookies(webView, accept);
    }
}
