/*
 * What the session keeps for one connected controller: its key, its future sequencer, the
 * session and player commands it was granted, the player commands in force while a queued command
 * runs, the queue of commands itself and whether a drain of that queue is in progress. The player
 * state and track info it was seeded with are kept as given.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.session.SessionCommands;

import java.util.ArrayDeque;

public final class ControllerRecord {
    public final Object controllerKey;
    public final FutureSequencer sequencer;
    public SessionCommands sessionCommands;
    public Player.Commands playerCommands;
    public Player.Commands activeCommands = Player.Commands.EMPTY;
    public final ArrayDeque<Command> commandQueue = new ArrayDeque<>();
    public boolean flushing;
    public final PlayerState playerState;
    public final TrackInfo trackInfo;

    public ControllerRecord(Object controllerKey, FutureSequencer sequencer, SessionCommands sessionCommands,
            Player.Commands playerCommands, PlayerState playerState, TrackInfo trackInfo) {
        this.controllerKey = controllerKey;
        this.sequencer = sequencer;
        this.sessionCommands = sessionCommands;
        this.playerCommands = playerCommands;
        this.playerState = playerState;
        this.trackInfo = trackInfo;
    }

    /** The timeline and tracks last sent to this controller; null until the first state push. */
    public Timeline timeline;
    public Tracks tracks;
}
