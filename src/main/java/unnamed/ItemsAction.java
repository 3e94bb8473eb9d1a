/*
 * Applies a list of items to a player state for a caller.
 */
package unnamed;

import java.util.List;

public interface ItemsAction {
    void applyItems(PlayerState playerState, CallerInfo caller, List items);
}
