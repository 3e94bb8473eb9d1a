/*
 * The player a session drives, as its transport actions see it: each call is passed on to the
 * wrapped player when there is one. DEFAULT stands for no player.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import java.util.List;

/**
 * Wraps an optional media3 Player so session code can run transport actions and read state without
 * checking for a player first. Each call that reaches the target tests it for null, and getters
 * fall back to fixed values when it is absent. The player and owner fields start as this same
 * instance, and ensureConnected goes through the MediaControllerManager core held here.
 */
public class PlayerState {
    /**
     * With a null target every action is a no-op and reads return fallbacks: index 0, volume 0,
     * position 0, STATE_IDLE, playWhenReady false, and empty timeline, metadata and commands.
     */
    public static final PlayerState DEFAULT = new PlayerState(null);

    public final Player target;
    public PlayerState player = this;

    /** Connected-player use: listener registrations and the player core. */
    public final java.util.HashMap listenerMap = new java.util.HashMap();
    /**
     * ensureConnected checks this core's released flag; a fresh core is not released, so the check
     * passes until something sets the flag.
     */
    public MediaControllerManager playerCore = new MediaControllerManager();

    public PlayerState(Player target) {
        this.target = target;
    }

    public void prepare() { if (target != null) target.prepare(); }
    public void play() { if (target != null) target.play(); }
    public void pause() { if (target != null) target.pause(); }
    public void stop() { if (target != null) target.stop(); }
    public void seekToDefaultPosition() { if (target != null) target.seekToDefaultPosition(); }
    public void seekToPrevious() { if (target != null) target.seekToPrevious(); }
    public void seekToNext() { if (target != null) target.seekToNext(); }
    public void seekToPreviousItem() { if (target != null) target.seekToPreviousMediaItem(); }
    public void seekToNextItem() { if (target != null) target.seekToNextMediaItem(); }
    /**
     * The 0 passes no volume flags to the player.
     */
    public void increaseVolume() { if (target != null) target.increaseDeviceVolume(0); }
    public void clearItems() { if (target != null) target.clearMediaItems(); }
    /**
     * As in media3, to is exclusive: removeItems(2, 5) drops the items at 2, 3 and 4.
     */
    public void removeItems(int from, int to) { if (target != null) target.removeMediaItems(from, to); }
    public void ensureConnected() { playerCore.ensureAvailable(); }
    /**
     * False without a target, so MediaSessionStub.resolveItemIndex then leaves the requested index
     * as it is.
     */
    public boolean hasCommand(int command) { return target != null && target.isCommandAvailable(command); }
    public void refreshSnapshot() { }
    public void refreshTimers() { }
    public void syncState() { }
    public void updateShuffle() { }
    public PlaybackInfo getPlaybackInfo() { return new PlaybackInfo(); }
    public PlaybackParameters getPlaybackParameters() { return target != null ? target.getPlaybackParameters() : PlaybackParameters.DEFAULT; }
    public PlaylistInfo getPlaylistInfo() { return new PlaylistInfo(); }
    /**
     * Without a target this is 0, so anything that adds it to an index, as resolveItemIndex does,
     * leaves that index unchanged.
     */
    public int getCurrentIndex() { return target != null ? target.getCurrentMediaItemIndex() : 0; }
    public boolean getPlayWhenReady() { return target != null && target.getPlayWhenReady(); }
    public DeviceInfo getDeviceInfo() { return new DeviceInfo(); }
    public MediaMetadata getMediaMetadata() { return target != null ? target.getMediaMetadata() : MediaMetadata.EMPTY; }
    /**
     * Goes through getPlaybackParameters, so with no target it yields the default speed of 1.0.
     */
    public float getPlaybackSpeed() { return getPlaybackParameters().speed; }
    public AudioSettings getAudioAttributes() { return AudioSettings.DEFAULT; }
    public TrackGroups getTrackGroups() { return TrackGroups.DEFAULT; }
    public int getVolumeIndex() { return target != null ? target.getDeviceVolume() : 0; }
    public boolean isLoading() { return target != null && target.isLoading(); }
    public int getPlaybackState() { return target != null ? target.getPlaybackState() : Player.STATE_IDLE; }
    public boolean getShuffleModeEnabled() { return target != null && target.getShuffleModeEnabled(); }
    public MediaMetadata getPlaylistMetadata() { return target != null ? target.getPlaylistMetadata() : MediaMetadata.EMPTY; }
    public RatingInfo getRatingInfo() { return RatingInfo.DEFAULT; }
    public PlayerSnapshot getSessionState() { return new PlayerSnapshot(); }
    /**
     * The cast is unchecked: a wrong element surfaces only later, as a ClassCastException where it
     * is read as a MediaItem.
     */
    public void setItems(List items) { if (target != null) target.setMediaItems((List<MediaItem>) items); }
    public Player.Commands getCommands() { return target != null ? target.getAvailableCommands() : Player.Commands.EMPTY; }
    public Timeline getTimeline() { return target != null ? target.getCurrentTimeline() : Timeline.EMPTY; }

    /** The player seeks go to. */
    public PlayerState owner = this;
    /**
     * 0 without a target, matching the fallback of getCurrentIndex.
     */
    public long getCurrentPosition() { return target != null ? target.getCurrentPosition() : 0; }
    /** Fails when called off the player's application thread. */
    public void verifyApplicationThread() { if (target != null) Preconditions.checkState(android.os.Looper.myLooper() == target.getApplicationLooper()); }
    /** Seeks to the item and position; the command and repeat flag are what a seek to an item passes. */
    public void seekTo(int index, long positionMs, int command, boolean repeatingCurrentItem) { if (target != null) target.seekTo(index, positionMs); }
}
