/*
 * Listener a session's own controller reports to: custom commands sent by the session, and the
 * session going away.
 */
package unnamed;

import androidx.media3.session.SessionCommand;

import com.google.common.util.concurrent.ListenableFuture;

public interface MediaControllerListener {
    ListenableFuture onCustomCommand(SessionCommand command);

    void onSessionDismissed();

    /** The session changed the controller's buttons; nothing to do unless overridden. */
    default void notifyChanged() {
    }
}
