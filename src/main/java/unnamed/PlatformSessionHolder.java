/*
 * Holder of the platform media session a legacy stub publishes.
 */
package unnamed;

import android.media.session.MediaSession;

public final class PlatformSessionHolder {
    public final MediaSession session;

    public PlatformSessionHolder(MediaSession session) {
        this.session = session;
    }
}
