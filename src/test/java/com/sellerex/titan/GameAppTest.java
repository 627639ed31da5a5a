package com.sellerex.titan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {

    @Test
    public void launchedGameAppIsTheInstanceAndTracksItsStop() {
        ActivityController<GameApp> controller = Robolectric.buildActivity(GameApp.class).setup();
        GameApp app = controller.get();
        assertSame(app, GameApp.getInstance());
        assertFalse(app.isStopped());

        controller.pause().stop();
        assertTrue(app.isStopped());
        controller.start();
        assertFalse(app.isStopped());

        controller.pause().stop().destroy();
        assertNull(GameApp.getInstance());
    }
}
