/*
 * Messaging notification style: the local user, a conversation title, whether it is a group
 * conversation, and the messages (MessageCompat, oldest first). apply builds the platform
 * MessagingStyle on the platform builder.
 */
package unnamed;

import android.app.Notification;
import android.os.Build;

import java.util.ArrayList;

public final class ConversationStyle extends NotificationStyle {
    public final MessageSender user;
    public CharSequence conversationTitle;
    public Boolean group;
    public final ArrayList messages = new ArrayList();

    public ConversationStyle(MessageSender user) {
        this.user = user;
    }

    @Override
    public void apply(BuilderCompat b) {
        Notification.MessagingStyle style = Build.VERSION.SDK_INT >= 28
                ? new Notification.MessagingStyle(PersonConverter.toPlatformPerson(user))
                : new Notification.MessagingStyle(user.name);
        for (Object message : messages) {
            style.addMessage(((MessageCompat) message).toMessagingMessage());
        }
        style.setConversationTitle(conversationTitle);
        if (Build.VERSION.SDK_INT >= 28 && group != null) {
            style.setGroupConversation(group);
        }
        style.setBuilder(b.builder);
    }
}
