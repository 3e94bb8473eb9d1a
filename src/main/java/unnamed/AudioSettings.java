/*
 * Part of a player state snapshot a session reads when it attaches a player; DEFAULT is used
 * when the player does not offer it.
 */
package unnamed;

public final class AudioSettings {
    public static final AudioSettings DEFAULT = new AudioSettings();
}
