package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sellerex.titan.GameApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class BeldelinUpdaterTest {

    private static final String URL = "http://127.0.0.1:8090/files/titan.apk";
    private ActivityController<GameApp> game;
    private Backend backend;

    @After
    public void closeGame() {
        if (game != null) {
            backend.stop();
            game.pause().stop().destroy();
        }
    }

    private static AlertDialog dialogAfter(Runnable check) {
        ShadowAlertDialog.reset();
        check.run();
        assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionAtStartShowsDialogWhoseButtonOpensUpdateUrl() throws Exception {
        backend = new Backend("last_version=2.0", "force_update=false", "update_notice=Bug fixes", "update_url=" + URL);
        AlertDialog dialog = dialogAfter(() -> game = Robolectric.buildActivity(GameApp.class).setup());
        assertEquals("Bug fixes", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).getTitle().toString().contains("2.0"));
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
        List<String> results = new ArrayList<>();
        BeldelinUpdater.getInstance().checkForUpdate(game.get(), (code, msg) -> results.add(code + " " + msg));
        assertTrue(Backend.waitFor(() -> !results.isEmpty()));
        assertEquals("[0 Update already shown]", results.toString());

        backend.setData("last_version=2.0", "force_update=true", "update_notice=Required", "update_url=" + URL);
        AlertDialog forced = dialogAfter(() -> BeldelinUpdater.getInstance().startAutoUpdate(game.get()));
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void sameVersionCallsBackZeroOnceAndServerDownFallsBackToCachedAnswer() throws Exception {
        backend = new Backend("last_version=1.0", "update_url=" + URL);
        game = Robolectric.buildActivity(GameApp.class).setup();
        assertTrue(Backend.waitFor(() -> backend.received("GET /update").size() == 1));
        List<String> results = new ArrayList<>();
        BeldelinUpdater.getInstance().checkForUpdate(game.get(), (code, msg) -> results.add(code + " " + msg));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Backend.waitFor(() -> !results.isEmpty() && !progress.isShowing() && backend.received("GET /update").size() == 2));
        assertEquals("[0 Don't need update]", results.toString());

        // Two requests have been made; the third fails and the fourth check reads the cache.
        backend.stop();
        results.clear();
        BeldelinUpdater.getInstance().checkForUpdate(game.get(), (code, msg) -> results.add(code + " " + msg));
        assertTrue(Backend.waitFor(() -> !results.isEmpty()));
        assertEquals("[0 Don't need update]", results.toString());
    }

    @Test
    public void versionsCompareByNumberedParts() throws Exception {
        Method isNewer = BeldelinUpdater.class.getDeclaredMethod("isNewerVersion", String.class, String.class);
        isNewer.setAccessible(true);
        assertTrue((Boolean) isNewer.invoke(null, "1.2.10", "1.2.9"));
        assertFalse((Boolean) isNewer.invoke(null, "1.2", "1.2.0"));
    }
}
