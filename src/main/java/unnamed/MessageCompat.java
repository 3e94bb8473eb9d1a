/*
 * Holds one chat message (text, time, optional sender and an extras bundle) and converts it for
 * notifications. It can become a Bundle array for notification extras or a platform
 * MessagingStyle.Message. Both conversions check the SDK level and use platform Person objects
 * from API 28 on.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public final class MessageCompat {
    public final Bundle extras = new Bundle();
    public final long timestamp;
    public final String text;
    public final MessageSender sender;

    public MessageCompat(
            String text,
            long timestamp,
            MessageSender sender) {
        this.text = text;
        this.timestamp = timestamp;
        this.sender = sender;
    }

    public static Bundle[] toBundleArray(ArrayList messages) {
        // One bundle is made per message, in list order, and every element must be a
        // MessageCompat. An empty list gives an empty array.
        Bundle[] bundles = new Bundle[messages.size()];
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            MessageCompat message = (MessageCompat) messages.get(i);
            MessageSender sender = message.sender;
            Bundle bundle = new Bundle();
            bundle.putCharSequence("text", message.text);
            bundle.putLong("time", message.timestamp);
            // With no sender, no sender keys are written. When there is one, its name is always
            // stored, and so is either a platform Person (API 28+) or a nested bundle (earlier).
            if (sender != null) {
                bundle.putCharSequence("sender", sender.name);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    bundle.putParcelable("sender_person", MessagingApi28.toParcelable(PersonConverter.toPlatformPerson(sender)));
                } else {
                    bundle.putBundle("person", sender.toBundle());
                }
            }
            bundle.putBundle("extras", message.extras);
            bundles[i] = bundle;
        }
        return bundles;
    }

    public final Notification.MessagingStyle.Message toMessagingMessage() {
        int sdk = Build.VERSION.SDK_INT;
        String name = null;
        Person person = null;
        long timestamp = this.timestamp;
        MessageSender sender = this.sender;
        String text = this.text;
        // Before API 28 only the sender's name is passed; with no sender both paths pass null.
        // Extras are attached only on API 28+.
        Notification.MessagingStyle.Message message = sdk >= Build.VERSION_CODES.P ? MessagingApi28.createMessage(text, timestamp, sender != null ? PersonConverter.toPlatformPerson(sender) : person) : MessageFactory.newMessage(text, timestamp, sender != null ? sender.name : name);
        if (sdk >= Build.VERSION_CODES.P) {
            MessagingApi28.putExtras(message, this.extras);
        }
        return message;
    }
}
