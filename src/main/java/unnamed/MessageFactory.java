/*
 * Holds one static helper that builds a platform MessagingStyle message from text, timestamp and
 * sender.
 */
package unnamed;

import android.app.Notification;

public abstract class MessageFactory {

    public static Notification.MessagingStyle.Message newMessage(CharSequence text,
                                     long timestamp, CharSequence sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }
}
