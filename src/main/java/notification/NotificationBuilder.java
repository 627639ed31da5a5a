/*
 * Callers set the public fields directly, including icon and tickerText on the notification field,
 * and set the private ones through setters. build then copies all of them into a platform
 * Notification.Builder. Nothing is validated, so unset fields pass their defaults, such as null
 * texts and color 0.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

/**
 * Collects what TimeAlarm sets and makes the android.app.Notification from it on one channel.
 */
public class NotificationBuilder {

    private static final int MAX_CHARSEQUENCE_LENGTH = 5120;

    private final Context context;
    private final String channelId;

    public PendingIntent contentIntent;
    public Notification notification = new Notification();
    public String groupKey;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int color;

    private boolean autoCancel;
    private Bitmap largeIcon;
    private BigTextStyle style;
    private Uri sound;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitCharSequenceLength(CharSequence cs) {
        // Texts over 5120 characters are cut to their first 5120, so 6000 become 5120; null and
        // shorter texts pass unchanged.
        if (cs != null && cs.length() > MAX_CHARSEQUENCE_LENGTH) {
            return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return cs;
    }

    /**
     * autoCancel starts false and can only be turned on.
     */
    public void setAutoCancel() {
        autoCancel = true;
    }

    public void setLargeIcon(Bitmap icon) {
        largeIcon = icon;
    }

    public void setStyle(BigTextStyle bigTextStyle) {
        style = bigTextStyle;
    }

    public void setSound(Uri uri) {
        sound = uri;
    }

    public Notification build() {
        // Channels exist from API level 26 (O); older levels use the channel-less constructor and
        // ignore channelId.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setSmallIcon(notification.icon)
                .setTicker(notification.tickerText)
                .setContentIntent(contentIntent)
                .setGroup(groupKey)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setColor(color)
                .setAutoCancel(autoCancel)
                .setLargeIcon(largeIcon)
                .setSound(sound);
        if (style != null) {
            // Only a non-null style adds the big-text layout, carrying its bigText.
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        return builder.build();
    }

}
