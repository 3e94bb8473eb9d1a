/*
 * Holds one static helper that builds a platform MessagingStyle message from text, timestamp and
 * sender.
 */
package unnamed;

import android.app.Notification;

public abstract class MessageFactory {

    public static Notification.MessagingStyle.Message newMessage(CharSequence message,
                                     long timestamp, CharSequence host) {
        return new Notification.MessagingStyle.Message(message, timestamp, host);
    }
}
