/*
 * Part of a player state snapshot a session reads when it attaches a player; EMPTY is used
 * when the player does not offer it.
 */
package unnamed;

public final class CueGroup {
    public static final CueGroup EMPTY = new CueGroup();
}
