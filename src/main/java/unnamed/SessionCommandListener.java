/*
 * Work run against a session once it is ready.
 */
package unnamed;

public interface SessionCommandListener {
    void onSessionCommand(MediaSessionImpl session);
}
