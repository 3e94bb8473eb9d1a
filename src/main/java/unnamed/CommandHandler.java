/*
 * Second step of a controller request: once the session has produced its result, apply it to
 * the player state on behalf of the controller.
 */
package unnamed;

public interface CommandHandler {
    void sendResult(PlayerState playerState, ConnectedController controllerInfo);
}
