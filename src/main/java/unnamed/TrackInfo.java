/*
 * Snapshot of the player's track information given to a newly connected controller; EMPTY when
 * the player does not offer it.
 */
package unnamed;

public final class TrackInfo {
    public static final TrackInfo EMPTY = new TrackInfo();
}
