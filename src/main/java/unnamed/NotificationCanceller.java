/*
 * Holds the system NotificationManager of a context, so a caller can cancel a posted notification
 * by tag and id.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationCanceller {
    public final NotificationManager manager;

    public NotificationCanceller(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
