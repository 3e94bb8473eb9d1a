/*
 * Reacts to notification and player events for one media session on behalf of a
 * MediaSessionService. The notification-dismissed custom command marks that session's
 * NotificationState in the shared ServiceState. Player events of interest, service stop and
 * service destroy all end in the same notification update on the service, with the session key and false.
 */
package unnamed;

import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionResult;

import com.google.common.util.concurrent.ListenableFuture;

public final class MediaNotificationListener implements MediaControllerListener, ControllerListener {

    public final ServiceState owner;
    public final MediaSessionService service;
    public final MediaSession session;

    public MediaNotificationListener(ServiceState owner, MediaSessionService service, MediaSession session) {
        this.owner = owner;
        this.service = service;
        this.session = session;
    }

    @Override // unnamed.MediaControllerListener
    public final ListenableFuture onCustomCommand(SessionCommand command) {
        // The dismissal action returns result code 0, and any other custom action returns -6.
        int resultCode = SessionResult.RESULT_SUCCESS;
        if (command.customAction.equals("androidx.media3.session.NOTIFICATION_DISMISSED_EVENT_KEY")) {
            NotificationState state = (NotificationState) this.owner.notificationStates.get(this.session);
            // A session with no tracked notification state still succeeds, but nothing is marked.
            if (state != null) {
                state.dismissed = true;
            }
        } else {
            resultCode = SessionResult.RESULT_ERROR_NOT_SUPPORTED;
        }
        return AppUtils2.wrapValue(new SessionResult(resultCode));
    }

    @Override // unnamed.MediaControllerListener
    public final void onSessionDismissed() {
        // The session is removed only when the service still has it; the update runs in either case.
        if (this.service.isSessionAdded(this.session)) {
            this.service.removeSession(this.session);
        }
        this.service.onUpdateNotification(this.session, false);
    }

    @Override // unnamed.ControllerListener
    public final void onPlayerEvents(KeyWrapper keyWrapper) {
        int[] eventFilter = {4, 5, 14, 0};
        // Only events that carry at least one of these four codes lead to the call on the service.
        if (keyWrapper.key.containsAny(eventFilter)) {
            this.service.onUpdateNotification(this.session, false);
        }
    }

    @Override // unnamed.ControllerListener
    public final void onServiceStopped() {
        this.service.onUpdateNotification(this.session, false);
    }

    @Override // unnamed.ControllerListener
    public final void onServiceDestroyed() {
        this.service.onUpdateNotification(this.session, false);
    }
}
