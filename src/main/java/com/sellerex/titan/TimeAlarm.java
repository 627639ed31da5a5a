/*
 * Turns scheduled local-notification intents into system notifications. onReceive hands each
 * broadcast to handleLocalNotification, which resolves the app's launch activity and starts a
 * LocalNotificationTask. The three-argument handleLocalNotification reads the intent extras and
 * calls createNotification, but only when GameApp is absent or stopped. createNotification picks
 * the title and id, creates the channel on Android 8.0+, and loads the small and large icons,
 * downloading the large one with downloadBytes when a URL is given. It then maps the sound path to
 * an asset content URI and posts the notification.
 */
package com.sellerex.titan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import notification.BigTextStyle;
import notification.NotificationBuilder;
import tasks.LocalNotificationTask;

public class TimeAlarm extends BroadcastReceiver {

    /**
     * Reads the whole body of a GET response into memory, 16 KiB at a time. Connect and read each
     * time out after 5 s. Any IOException propagates to the caller, including a timeout or an
     * error status raised by getInputStream. The stream is closed in finally whether reading
     * succeeds or not.
     */
    public static byte[] downloadBytes(String strURL) throws IOException {
        InputStream is = null;

        try {
            URL url = new URL(strURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout( 5000 /* milliseconds */ );
            urlConnection.setReadTimeout( 5000 /* milliseconds */  );

            // Starts the query
            urlConnection.connect();
            is = urlConnection.getInputStream();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[16384];

            int nRead = 0;
            // read returns -1 only at end of stream. Each chunk of nRead bytes is appended, so
            // short reads are handled.
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                bos.write(data, 0, nRead);
            }

            bos.flush();
            return bos.toByteArray();
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public static void createNotification(Context context, String message, String userInfo, String sound, String tag, String imageURL, String channelId, String channelName, String channelDescription, int color, Class<?> mainActivity, Service pushIntentService) {
        // Without a NotificationManager nothing can be posted, so the method returns early.
        NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNM == null)
            return;

        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkgName = context.getPackageName();
        Resources resources = context.getResources();

        String appName = getApplicationName(context);

        String contentTitle = null;
        // Before Android 7.0 the app name is the title. From 7.0 on, userInfo is used, which
        // handleLocalNotification fills with the intent's title. A null result becomes empty so
        // the later isEmpty checks don't throw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && appName != null) {
            contentTitle = appName;
        } else {
            contentTitle = userInfo;
        }
        if (contentTitle == null) {
            contentTitle = "";
        }

        int icon = appInfo.icon;

        Intent notificationIntent = new Intent(context, mainActivity);
        // SINGLE_TOP together with CLEAR_TOP brings an existing main activity forward instead of
        // stacking a new one on top of it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The id decides which earlier notification a new one replaces. A non-empty tag gives the
        // tag's hash, for example tag "abc" gives 96354, and is also passed to the activity as the
        // userId extra. Without a tag, the title's hash is used, or the message's hash when the
        // title is empty.
        int notificationId = 0;
        if (tag == null || tag.isEmpty()) {
                // Use a hash of the title or message so that we can display multiple notifications
            if (!contentTitle.isEmpty()) {
                notificationId = contentTitle.hashCode();
            }
            else {
                notificationId = message.hashCode();
            }
        }
        else {
            notificationId = tag.hashCode();
            notificationIntent.putExtra("userId", tag);
        }

        // A null or empty channel id falls back to "default".
        String channelIdToUse = (channelId == null || channelId.isEmpty() ? "default" : channelId);

        // Channels exist only from Android 8.0. The name is channelName, else the app name, else
        // the platform's untitled string, and importance is fixed at the default level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = null;
            if (channelName != null && !channelName.isEmpty()) {
                name = channelName;
            }
            else if (appName != null) {
                name = appName;
            }
            else {
                name = context.getString(android.R.string.untitled);
            }
            
            String description = channelDescription;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelIdToUse, name, importance);
            if (description != null) {
                channel.setDescription(description);
            }
            
            mNM.createNotificationChannel(channel);
        }

        // FLAG_IMMUTABLE is added from Android 6.0 on. The notification id doubles as the request
        // code, so notifications with different ids get distinct PendingIntents.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, flag);

        // Create the notification
        NotificationBuilder mBuilder = new NotificationBuilder(context, channelIdToUse);
        mBuilder.contentIntent = pendingIntent;
        // The launcher icon is the default small icon; an ic_notification drawable in the package
        // overrides it.
        mBuilder.notification.icon = icon;
        mBuilder.groupKey = context.getPackageName();
        mBuilder.setAutoCancel();

        try {
            int customSmallIconId = resources.getIdentifier("ic_notification", "drawable", pkgName);
            if (customSmallIconId != 0) {
                mBuilder.notification.icon = customSmallIconId;
            }
        } catch (Resources.NotFoundException e) {
        }

        boolean hasLargeIconImage = false;
        // A remote large icon is tried first. A failed download leaves hasLargeIconImage false,
        // and the ic_icon drawable is used instead if the package has one.
        if (imageURL != null && ! imageURL.isEmpty()) {
            try {
                final byte[] remoteImageBytes = downloadBytes(imageURL);
                Bitmap remoteImage = BitmapFactory.decodeByteArray(remoteImageBytes, 0, remoteImageBytes.length);
                mBuilder.setLargeIcon(remoteImage);
                hasLargeIconImage = true;
            } catch (IOException e) {
            }
        }
        
        if (!hasLargeIconImage) {
            try {
                int customLargeIconId = resources.getIdentifier("ic_icon", "drawable", pkgName);
                if (customLargeIconId != 0) {
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, customLargeIconId));
                }
            } catch (Resources.NotFoundException e) {
                // no large icon
            }
        }

        if (!contentTitle.isEmpty()) {
            // Title, text, ticker and big text all go through limitCharSequenceLength. The
            // BigTextStyle lets a long message expand.
            mBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(contentTitle);
        }

        if (message != null && !message.isEmpty()) {
            mBuilder.contentText = NotificationBuilder.limitCharSequenceLength(message);
            mBuilder.notification.tickerText = NotificationBuilder.limitCharSequenceLength(message);
            BigTextStyle style = new BigTextStyle();
            style.bigText = NotificationBuilder.limitCharSequenceLength(message);
            mBuilder.setStyle(style);
        }

        if (sound != null && !sound.isEmpty()) {
            String localUri = sound.replaceAll("res/", "");
            localUri = localUri.replaceAll("\\.wav", "\\.ogg");
            localUri = localUri.replaceAll("\\.caf", "\\.ogg");
            
            String uriPrefix = "content://";
            String uriPackage = context.getPackageName();
            String noMediaServiceHack = ".assetprovider";
            Uri soundUri = Uri.parse(uriPrefix + uriPackage + noMediaServiceHack + "/" + localUri);
            
            mBuilder.setSound(soundUri);
            
            // sound is overwritten with the mapped path, so the check after build sees it as set
            // and skips the default sound.
            sound = localUri;
        }

        // A color of 0, which is also what getInt returns for a missing extra, leaves the
        // builder's color unchanged.
        if (color != 0) {
            mBuilder.color = color;
        }

        Notification notification = mBuilder.build();

        // play default notification sound
        if (sound == null || sound.isEmpty()) {
            // The default sound is used only when no custom sound was given. Vibration and lights
            // defaults are always added, and auto-cancel is set on the flags again after the
            // builder's setAutoCancel.
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // blink and vibrate
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Auto cancel
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A SecurityException from notify is caught, and the notification is then not shown.
        try {
            mNM.notify(notificationId, notification);
        }
        catch (SecurityException ex) {
        }
    }
    
    /**
     * Looks the name up in order: an app_name string resource, then the manifest label resource,
     * then the non-localized label.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        if (stringId == 0) {
            stringId = applicationInfo.labelRes;
        }
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Resolves the class of the package's launch activity and runs a LocalNotificationTask with
     * it. Any exception, such as a package without a launch intent, is caught and ends the call.
     */
    public static void handleLocalNotification(Context context, Intent intent)
    {
        try {
            
            String packageName = context.getPackageName();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            String className = launchIntent.getComponent().getClassName();
            new LocalNotificationTask(context, intent, Class.forName(className)).execute();
        }
        catch(Exception e) {
            
        }
        
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast delivered to this receiver goes through the two-argument handler.
        handleLocalNotification(context, intent);
    }

    /**
     * Reads the extras written when the notification was scheduled. A missing int extra reads as 0
     * and a missing string as null.
     */
    public static void handleLocalNotification(Context context, Intent intent, Class<?> mainActivity) {
        BaseBundle extras = intent.getExtras();

        if (extras != null)
        {
            String title = null;
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
            String msg = extras.getString("msg");
            String sound = extras.getString("sound");
            int id = extras.getInt("id");
            String userId = extras.getString("userId");
            String imageURL = extras.getString("imageURL");
            String channelId = extras.getString("channelId");
            String channelName = extras.getString("channelName");
            String channelDescription = extras.getString("channelDesc");
            int color = extras.getInt("color");

            // A notification is built only when GameApp has no instance or reports stopped. The
            // title is passed as userInfo and userId is passed as the tag.
            if (GameApp.getInstance() == null || GameApp.getInstance().isStopped()) {
                TimeAlarm.createNotification(context, msg, title, sound, userId, imageURL, channelId, channelName, channelDescription, color, mainActivity, null);
            }

            // This runs whether or not a notification was posted. The stored id goes to
            // GameApp.cancelNotification, while the posted notification's id comes from the tag,
            // title or message hash.
            GameApp.cancelNotification(id);
        }
    }

}
