/*
 * Big-text notification style: shows the whole text when the notification is expanded.
 */
package unnamed;

import android.app.Notification;

public final class LongTextStyle extends NotificationStyle {
    public CharSequence text;

    @Override
    public void apply(BuilderCompat b) {
        new Notification.BigTextStyle(b.builder).bigText(text);
    }
}
