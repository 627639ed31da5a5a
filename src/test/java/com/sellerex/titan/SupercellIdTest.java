package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ShadowSupercellId;

@RunWith(RobolectricTestRunner.class)
public class SupercellIdTest {

    private static void offMainThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    @Test
    public void windowOpenersTellNativeSideAndCloseClearsPointerOnUiThread() throws InterruptedException {
        ActivityController<GameApp> game = Robolectric.buildActivity(GameApp.class).setup();
        SupercellId id = new SupercellId();
        int before = ShadowSupercellId.windowDidDismissCalls;
        offMainThread(() -> {
            id.openChat("u1");
            id.openWindow("shop", "");
            id.reopenWindow("shop", "");
            id.openInviteToPlay("u1", "room");
            id.openPublicProfile("u1", "gold");
        });
        assertEquals(before, ShadowSupercellId.windowDidDismissCalls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 5, ShadowSupercellId.windowDidDismissCalls);

        id.setObjPtr(42);
        offMainThread(id::close);
        assertEquals(42, id.getObjPtr());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, id.getObjPtr());
        assertSame(game.get(), id.presentingActivity());
        game.pause().stop().destroy();
    }
}
