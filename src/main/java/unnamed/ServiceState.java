/*
 * Notification bookkeeping shared by a MediaSessionService's sessions: the NotificationState of
 * each session, keyed by the session.
 */
package unnamed;

import androidx.collection.ArrayMap;

public final class ServiceState {
    public final ArrayMap notificationStates = new ArrayMap();
}
