/*
 * Core of a connected player: its listener registrations, its last state and its positions.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaControllerManager {
    /** Values of the player's last state read by a session. */
    public static final class State {
        public SurfaceInfo surface = new SurfaceInfo();
        public CueGroup cues = CueGroup.EMPTY;
        public SessionParameters parameters = new SessionParameters();
    }

    public final CopyOnWriteArrayList<ListenerRegistration> listeners = new CopyOnWriteArrayList<>();
    public State state = new State();
    public long positionMs;
    public long bufferedPosition;
    public long contentDuration;
    public boolean released;

    /** Fails once the player was released. */
    public void ensureAvailable() {
        Preconditions.checkState(!this.released);
    }

    public long getPositionMs() {
        return this.positionMs;
    }

    public long getBufferedPosition() {
        return this.bufferedPosition;
    }

    public long getContentDuration() {
        return this.contentDuration;
    }
}
