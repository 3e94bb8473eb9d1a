/*
 * Part of a player state snapshot a session reads when it attaches a player.
 */
package unnamed;

public final class DeviceInfo {
}
