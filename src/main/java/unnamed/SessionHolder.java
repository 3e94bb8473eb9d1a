/*
 * Releases a player that playback no longer needs.
 */
package unnamed;

import androidx.media3.common.Player;

public final class SessionHolder {
    public static void release(Player player) {
        player.release();
    }
}
