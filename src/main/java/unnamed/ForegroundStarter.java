/*
 * Puts a service in the foreground with the given notification id and foreground service type.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;

import androidx.core.app.ServiceCompat;

public final class ForegroundStarter {
    public static void startForeground(Service service, int id, Notification notification, int type) {
        ServiceCompat.startForeground(service, id, notification, type);
    }
}
