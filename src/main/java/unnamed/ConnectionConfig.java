/*
 * Settings of one controller connection request.
 */
package unnamed;

public final class ConnectionConfig {
}
