/*
 * Media notification style tied to one session: the platform media style carrying the session's
 * token, so the system shows the session's controls.
 */
package unnamed;

import android.app.Notification;

import androidx.media3.session.MediaSession;

public final class SessionListener extends NotificationStyle {
    public final MediaSession session;

    public SessionListener(MediaSession session) {
        this.session = session;
    }

    @Override
    public final void apply(BuilderCompat b) {
        b.builder.setStyle(new Notification.MediaStyle().setMediaSession(session.getPlatformToken()));
    }
}
