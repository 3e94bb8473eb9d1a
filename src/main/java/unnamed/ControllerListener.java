/*
 * Listener of a session's player and service; each callback does nothing unless overridden.
 */
package unnamed;

import androidx.media3.common.MediaItem;

public interface ControllerListener {
    default void onPlayerEvents(KeyWrapper events) {
    }

    default void onServiceStopped() {
    }

    default void onServiceDestroyed() {
    }

    /** The player moved to another item, taken from the player state, for the given reason. */
    default void onItemChanged(MediaItem item, int reason) {
    }

    /** The player moved to the given item for the given reason. */
    default void onMediaItem(MediaItem item, int reason) {
    }
}
