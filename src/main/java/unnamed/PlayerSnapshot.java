/*
 * Session state built from a player when it is attached: the values read from the player, in
 * the order the session passes them.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;

public final class PlayerSnapshot {
    public final Object[] values;

    public PlayerSnapshot(Object... values) {
        this.values = values;
    }

    /** The timeline, the current tracks, the position and why the timeline last changed. */
    public Timeline timeline = Timeline.EMPTY;
    public Tracks tracks = Tracks.EMPTY;
    public Player.PositionInfo positionInfo;
    public int changeReason;

    /** The same state with a new timeline, position and timeline change reason. */
    public PlayerSnapshot copy(Timeline timeline, Player.PositionInfo positionInfo, int changeReason) {
        PlayerSnapshot copy = new PlayerSnapshot(this.values);
        copy.timeline = timeline;
        copy.tracks = this.tracks;
        copy.positionInfo = positionInfo;
        copy.changeReason = changeReason;
        return copy;
    }
}
