/*
 * Holder of the platform media session a legacy stub publishes.
 */
package unnamed;

import android.media.session.MediaSession;

public final class MediaSessionController2 {
    public final MediaSession session;

    public MediaSessionController2(MediaSession session) {
        this.session = session;
    }
}
