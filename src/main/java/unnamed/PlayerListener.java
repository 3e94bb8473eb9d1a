/*
 * Listener a session attaches to its player, so it hears of the player's changes.
 */
package unnamed;

public final class PlayerListener {
    public final SessionHost session;
    public final PlayerState player;

    public PlayerListener(SessionHost session, PlayerState player) {
        this.session = session;
        this.player = player;
    }
}
