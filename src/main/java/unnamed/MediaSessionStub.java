/*
 * Binder side of a session that media controllers connect to: it keeps the dispatcher of the
 * connected controllers, and gives the session state a last look before it is sent to them.
 */
package unnamed;

public class MediaSessionStub {
    public final TaskDispatcher dispatcher;

    public MediaSessionStub(SessionHost host) {
        this.dispatcher = new TaskDispatcher(host);
    }

    /** The state as controllers get it; this side adds nothing of its own, so it is returned as is. */
    public PlayerSnapshot updateState(PlayerSnapshot state) {
        return state;
    }

    /** Last step before the state is sent; the state is returned as is. */
    public PlayerSnapshot prepareState(PlayerSnapshot state) {
        return state;
    }

    /**
     * The item index a controller asked for, as the player counts it: a controller that may not
     * see the timeline but may see the current item counts from the current item, so the current
     * index is added.
     */
    public int resolveItemIndex(ConnectedController controllerInfo, PlayerState player, int index) {
        if (player.hasCommand(androidx.media3.common.Player.COMMAND_GET_TIMELINE)
                && !this.dispatcher.isPlayerCommandAvailable(controllerInfo, androidx.media3.common.Player.COMMAND_GET_TIMELINE)
                && this.dispatcher.isPlayerCommandAvailable(controllerInfo, androidx.media3.common.Player.COMMAND_GET_CURRENT_MEDIA_ITEM)) {
            return index + player.getCurrentIndex();
        }
        return index;
    }
}
