/*
 * Holds only the expanded text that NotificationBuilder.build turns into
 * Notification.BigTextStyle.
 */
package notification;

public class BigTextStyle {

    public CharSequence bigText;

}
