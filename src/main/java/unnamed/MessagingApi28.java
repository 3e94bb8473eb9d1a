/*
 * API 28 helpers for MessagingStyle messages: creating one with a platform Person, passing a
 * Person as a Parcelable, and copying extras into a message.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;
import android.os.Bundle;
import android.os.Parcelable;

public abstract class MessagingApi28 {
    public static Parcelable toParcelable(Person person) {
        return person;
    }

    public static Notification.MessagingStyle.Message createMessage(CharSequence text, long timestamp, Person sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }

    public static void putExtras(Notification.MessagingStyle.Message message, Bundle extras) {
        message.getExtras().putAll(extras);
    }
}
