package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScInfoBoxTest {

    private final ActivityController<GameApp> game = Robolectric.buildActivity(GameApp.class).setup();

    @After
    public void closeGame() {
        game.pause().stop().destroy();
    }

    private static View shown(ScInfoBox box, int id) {
        box.show();
        shadowOf(Looper.getMainLooper()).idle();
        return box.view.findViewById(id);
    }

    @Test
    public void boxShowsInOverlayAndItsButtonActsAndDismisses() {
        int[] clicks = {0};
        ScInfoBox box = ScInfoBox.make("Saved", 0, "Undo", v -> clicks[0]++);
        TextView button = (TextView) shown(box, R.id.infoBoxButton);
        TextView text = box.view.findViewById(R.id.infoBoxText);
        ViewGroup overlay = game.get().findViewById(ScInfoBox.containerId);
        assertSame(overlay, box.view.getParent());
        assertEquals("Saved", text.getText().toString());
        assertEquals("Undo", button.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        assertNull(box.view.getParent());
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void emptyTextOrButtonTextHidesThatView() {
        View textOnlyButton = shown(ScInfoBox.make("Only text", 0, "", null), R.id.infoBoxButton);
        View buttonOnlyText = shown(ScInfoBox.make("", 0, "Ok", null), R.id.infoBoxText);
        assertEquals(View.GONE, textOnlyButton.getVisibility());
        assertEquals(View.GONE, buttonOnlyText.getVisibility());
        ViewGroup overlay = game.get().findViewById(ScInfoBox.containerId);
        assertEquals(2, overlay.getChildCount());
    }

    @Test
    public void horizontalSwipeDismissesTheBox() {
        ScInfoBox box = ScInfoBox.make("Saved", 0, "Undo", null);
        box.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup overlay = game.get().findViewById(ScInfoBox.containerId);
        float x = box.view.getLeft() + 5;
        float y = box.view.getTop() + box.view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 60, y, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + 600, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(box.view.getParent());
    }
}
