package com.beldelin.platform.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompatUtilTest {

    @Test
    public void permissionsAskedWithCode1002AndCookieSettingPassedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CompatUtil.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);

        WebView webView = new WebView(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        CompatUtil.setAcceptThirdPartyCookies(cookieManager, webView, false);
        assertFalse(cookieManager.acceptThirdPartyCookies(webView));
    }
}
