/*
 * Legacy-session side of a media session: controllers waiting for their connection result, the
 * requests queued for them, the connected-controller list and the handler that times out idle
 * controllers with message 1001.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import androidx.collection.ArrayMap;
import androidx.media3.common.Player;
import androidx.media3.session.legacy.MediaSessionCompat;
import androidx.media3.session.legacy.PlaybackStateCompat;

public class Host {
    public final ArrayMap pendingConnections = new ArrayMap();
    public final ArrayMap pendingCommands = new ArrayMap();
    public SessionHost session;
    public TaskDispatcher connectedControllers;
    public Handler handler = new Handler(Looper.getMainLooper());
    public long timeoutMs;
    public LegacyCallback legacyCallback;
    public final Holder holder = new Holder();
    public AbstractImmutableList availableCommands;

    /** Legacy-session callback told when the player changes. */
    public interface LegacyCallback {
        void onPlayerChanged(int sequence, PlayerState player) throws RemoteException;
    }

    /** Holds the controller of the published legacy session. */
    public static final class Holder {
        public Object controller;
    }

    /** Republishes the session state after a change. */
    public void refresh() {
    }

    /** Queues the request for the caller while its connection is pending, else runs it. */
    public void handleResult(ControllerInfo controllerInfo, CommandResultHolder request) {
        Object pending = this.pendingCommands.get(controllerInfo);
        if (pending != null) {
            ((java.util.List) pending).add(request);
        }
    }

    /** The published legacy session and its queue. */
    public MediaSessionCompat sessionCompat;
    public final QueueTimeline queue = new QueueTimeline(this);

    /**
     * The legacy playback state for the player: its state, position, speed, current item and the
     * actions its available commands allow. Without a player the state is none.
     */
    public PlaybackStateCompat buildState(PlayerState player) {
        Player target = player.target;
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        if (target == null) {
            return builder.setState(PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f).build();
        }
        int state;
        if (target.getPlayerError() != null) {
            state = PlaybackStateCompat.STATE_ERROR;
        } else if (target.getPlaybackState() == Player.STATE_ENDED) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else if (target.getPlaybackState() == Player.STATE_IDLE) {
            state = PlaybackStateCompat.STATE_NONE;
        } else if (!target.getPlayWhenReady()) {
            state = PlaybackStateCompat.STATE_PAUSED;
        } else {
            state = target.getPlaybackState() == Player.STATE_BUFFERING ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PLAYING;
        }
        Player.Commands commands = player.getCommands();
        long actions = 0;
        if (commands.contains(Player.COMMAND_PLAY_PAUSE)) {
            actions |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE;
        }
        if (commands.contains(Player.COMMAND_PREPARE)) {
            actions |= PlaybackStateCompat.ACTION_PREPARE;
        }
        if (commands.contains(Player.COMMAND_STOP)) {
            actions |= PlaybackStateCompat.ACTION_STOP;
        }
        if (commands.contains(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) {
            actions |= PlaybackStateCompat.ACTION_SEEK_TO;
        }
        if (commands.containsAny(Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        if (commands.containsAny(Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (commands.contains(Player.COMMAND_SEEK_TO_MEDIA_ITEM)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
        }
        if (commands.contains(Player.COMMAND_SET_SPEED_AND_PITCH)) {
            actions |= PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED;
        }
        if (commands.contains(Player.COMMAND_SET_SHUFFLE_MODE)) {
            actions |= PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE;
        }
        if (commands.contains(Player.COMMAND_SET_REPEAT_MODE)) {
            actions |= PlaybackStateCompat.ACTION_SET_REPEAT_MODE;
        }
        float speed = state == PlaybackStateCompat.STATE_PLAYING ? target.getPlaybackParameters().speed : 0f;
        return builder.setState(state, target.getCurrentPosition(), speed)
                .setActions(actions)
                .setBufferedPosition(target.getBufferedPosition())
                .setActiveQueueItemId(target.getCurrentMediaItemIndex())
                .build();
    }
}
