/*
 * Starts tracking, then automatic updates, when created, and keeps the live instance in a static
 * field for code outside the activity. stopped is true between onStop and the next onStart.
 * cancelNotification uses that instance as its context to find and cancel a TimeAlarm broadcast.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.beldelin.platform.android.BeldelinTrackingUtills;
import com.beldelin.platform.android.BeldelinUpdater;

/**
 * The game's one activity and the program's start. The game itself draws into a native view,
 * which is not part of this code: the content here is left empty.
 */
public class GameApp extends Activity {

    private static GameApp instance;
    private boolean stopped;

    public static GameApp getInstance() {
        return instance;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Cancels the alarm pending for TimeAlarm under this request code. Without a running GameApp
     * there is no context to cancel it with, so nothing happens.
     */
    public static void cancelNotification(int id) {
        GameApp app = instance;
        if (app == null) {
            return;
        }
        Intent intent = new Intent(app, TimeAlarm.class);
        // FLAG_NO_CREATE looks up without creating. It returns null when no broadcast with this
        // request code and an equal intent is pending, so an absent alarm is skipped.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent as well removes it, so a later lookup for the same id
            // finds nothing.
            pendingIntent.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(new FrameLayout(this));
        BeldelinTrackingUtills.init(this);
        BeldelinUpdater.getInstance().startAutoUpdate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only while it still names this activity, so destroying an older
        // instance does not wipe a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
