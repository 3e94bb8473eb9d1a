/*
 * A listener's registration with a player.
 */
package unnamed;

/**
 * Pairs one player with one listener; both are final and set only here.
 */
public final class ListenerRegistration {
    public final PlayerState player;
    public final PlayerListener listener;

    public ListenerRegistration(PlayerState player, PlayerListener listener) {
        this.player = player;
        this.listener = listener;
    }
}
