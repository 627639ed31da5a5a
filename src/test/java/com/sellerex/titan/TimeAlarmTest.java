package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import notification.NotificationBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void alarm(String userId, String msg) {
        Intent intent = new Intent(app, TimeAlarm.class)
                .putExtra("title", "Chest ready").putExtra("msg", msg).putExtra("sound", "res/coin.wav")
                .putExtra("id", 7).putExtra("userId", userId).putExtra("channelId", "rewards");
        new TimeAlarm().onReceive(app, intent);
    }

    private Notification posted(String userId) {
        Backend.waitFor(() -> shadowOf(manager).getNotification(userId.hashCode()) != null);
        return shadowOf(manager).getNotification(userId.hashCode());
    }

    @Test
    public void alarmWithoutRunningGamePostsNotificationThatOpensGame() {
        alarm("u1", "Open it now");
        Notification notification = posted("u1");
        assertEquals("Chest ready", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Open it now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("rewards", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("rewards").getImportance());
        assertTrue(notification.sound.toString().endsWith("coin.ogg"));
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameApp.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void runningGameGetsNoneStoppedGameGetsIt() throws InterruptedException {
        ActivityController<GameApp> game = Robolectric.buildActivity(GameApp.class).setup();
        alarm("running", "Open it now");
        CountDownLatch handled = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        game.pause().stop();
        alarm("stopped", "Open it now");
        assertEquals("Open it now", posted("stopped").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(manager).getNotification("running".hashCode()));
        game.destroy();
    }

    @Test
    public void textOver5120CharactersIsCut() {
        assertEquals(5120, NotificationBuilder.limitCharSequenceLength("x".repeat(6000)).length());
    }
}
