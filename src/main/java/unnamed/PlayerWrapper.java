/*
 * The session's view of its player: the available commands, and the state and track snapshots
 * handed to newly connected controllers.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

public class PlayerWrapper {
    public Player.Commands availableCommands = Player.Commands.EMPTY;
    public PlayerState playerState = PlayerState.DEFAULT;
    public TrackInfo trackInfo = TrackInfo.EMPTY;

    public Player.Commands getAvailableCommands() {
        return this.availableCommands;
    }

    public boolean isCommandAvailable(int command) {
        return this.availableCommands.contains(command);
    }

    public PlayerState getPlayerState() {
        return this.playerState;
    }

    public TrackInfo getTrackInfo() {
        return this.trackInfo;
    }

    /** The player's timeline, or an empty one while command 17 (get timeline) is not available. */
    public Timeline getCurrentTimeline() {
        Player player = this.playerState.target;
        return player != null && isCommandAvailable(Player.COMMAND_GET_TIMELINE) ? player.getCurrentTimeline() : Timeline.EMPTY;
    }

    /** Where the player is now, sent to controllers with the session state; null without a player. */
    public Player.PositionInfo getPositionInfo() {
        Player player = this.playerState.target;
        if (player == null) {
            return null;
        }
        return new Player.PositionInfo(null, player.getCurrentMediaItemIndex(), player.getCurrentMediaItem(), null,
                player.getCurrentPeriodIndex(), player.getCurrentPosition(), player.getContentPosition(),
                player.getCurrentAdGroupIndex(), player.getCurrentAdIndexInAdGroup());
    }
}
