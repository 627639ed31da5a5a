/*
 * In doInBackground, hands the stored context, intent and activity class to
 * TimeAlarm.handleLocalNotification. AsyncTask runs that on a worker thread once execute is
 * called. There is no result and no UI-thread follow-up.
 */
package tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellerex.titan.TimeAlarm;

/**
 * Builds and posts the local notification off the main thread; the large icon may be downloaded.
 */
public final class LocalNotificationTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final Intent intent;
    private final Class<?> mainActivity;

    public LocalNotificationTask(Context context, Intent intent, Class<?> mainActivity) {
        this.context = context;
        this.intent = intent;
        this.mainActivity = mainActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        TimeAlarm.handleLocalNotification(context, intent, mainActivity);
        return null;
    }

}
