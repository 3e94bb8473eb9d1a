/*
 * Holds the notification channel API class away from callers that also run below API 26; prepare
 * only makes sure that class is loaded before a channel is created.
 */
package unnamed;

import android.app.NotificationChannel;

public final class Channels {
    public static void prepare() {
        NotificationChannel.class.getName();
    }
}
