/*
 * Identity of the caller a session task runs for.
 */
package unnamed;

public final class CallerInfo {
}
