/*
 * The media session's player: it plays nothing itself but mirrors the page's PlaybackState for
 * the session, notification and controllers, and hands their play, pause, next and previous
 * commands to the page. A next track, when the page reports one, is a second playlist entry so
 * that skipping forward is offered.
 */
package unnamed;

import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class SessionPlayer extends SimpleBasePlayer {
    /**
     * Replaced by applyState; getState reads it each time the player rebuilds its state.
     */
    public PlaybackState state = new PlaybackState();

    public SessionPlayer(Looper looper) {
        super(looper);
    }

    /** Takes a new page state and tells the session and its controllers. */
    public final void applyState(PlaybackState s) {
        state = s;
        if (s.active) Fail.last = s;
        // Assigning the field before invalidateState matters: invalidateState makes
        // SimpleBasePlayer call getState again and tell listeners of any change, so it must see
        // the new state. It has to run on the player's application looper.
        invalidateState();
    }

    public final void updateState(PlaybackState s) {
        applyState(s);
    }

    public final void checkThread() {
        verifyApplicationThread();
    }

    @Override
    protected final State getState() {
        // Read once so every part of the built State comes from the same snapshot.
        PlaybackState s = state;
        Player.Commands.Builder commands = new Player.Commands.Builder().addAll(
                Player.COMMAND_PLAY_PAUSE, Player.COMMAND_STOP, Player.COMMAND_GET_CURRENT_MEDIA_ITEM,
                Player.COMMAND_GET_TIMELINE, Player.COMMAND_GET_METADATA);
        ImmutableList.Builder<MediaItemData> playlist = ImmutableList.builder();
        if (s.active) {
            // Previous is offered whenever the page is active, even with a one-entry playlist,
            // because the command goes to the page rather than to an earlier entry.
            commands.addAll(Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM);
            MediaMetadata.Builder meta = new MediaMetadata.Builder().setTitle(s.title).setArtist(s.artist)
                    .setAlbumTitle(s.album).setIsPlayable(true).setIsBrowsable(false);
            if (s.artwork != null && !s.artwork.isEmpty()) meta.setArtworkUri(Uri.parse(s.artwork));
            MediaItem item = new MediaItem.Builder().setMediaId(s.coverKey).setMediaMetadata(meta.build()).build();
            // The "current:" and "next:" prefixes keep the two entries' uids distinct. The
            // duration goes from ms to µs: 215000 ms gives 215000000 µs. A stream or a
            // non-positive duration gives TIME_UNSET.
            playlist.add(new MediaItemData.Builder("current:" + s.coverKey).setMediaItem(item)
                    .setDurationUs(s.duration > 0 && !s.streaming ? s.duration * 1000 : C.TIME_UNSET)
                    .setIsDynamic(s.streaming).build());
            if (s.hasNext) {
                commands.addAll(Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM);
                MediaItem next = new MediaItem.Builder().setMediaId("next").setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle(s.nextTitle).setArtist(s.nextArtist).build()).build();
                // The next entry carries no duration. It exists only so that skipping forward is
                // offered.
                playlist.add(new MediaItemData.Builder("next:" + s.nextTitle).setMediaItem(next).build());
            }
        }
        long now = android.os.SystemClock.elapsedRealtime();
        // Index 0 is always the page's current track; when inactive the playlist is empty and the
        // state is IDLE. playWhenReady is true for every status but PAUSED, so buffering counts as
        // wanting to play. A repeat value other than "one" or "all" means off. While playing, the
        // position extrapolates at speed 1 from positionAt(now), so controllers advance it without
        // new states.
        return new State.Builder()
                .setAvailableCommands(commands.build())
                .setPlaylist(playlist.build())
                .setCurrentMediaItemIndex(0)
                .setPlayWhenReady(s.status != PlaybackStatus.PAUSED, Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE)
                .setPlaybackState(!s.active ? Player.STATE_IDLE
                        : s.status == PlaybackStatus.BUFFERING ? Player.STATE_BUFFERING : Player.STATE_READY)
                .setShuffleModeEnabled(s.shuffled)
                .setRepeatMode(s.repeat.equals("one") ? Player.REPEAT_MODE_ONE
                        : s.repeat.equals("all") ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF)
                .setContentPositionMs(s.isPlaying()
                        ? PositionSupplier.getExtrapolating(s.positionAt(now), 1f)
                        : PositionSupplier.getConstant(s.positionAt(now)))
                .build();
    }

    @Override
    protected final ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
        // The future completes at once; the player's state only changes when the page reports back
        // through applyState.
        PlaybackBridge.evaluateScript(playWhenReady ? "play" : "pause");
        return Futures.immediateVoidFuture();
    }

    @Override
    protected final ListenableFuture<?> handleStop() {
        // The page has no stop, so stop pauses it.
        PlaybackBridge.evaluateScript("pause");
        return Futures.immediateVoidFuture();
    }

    @Override
    protected final ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int seekCommand) {
        // Any other seek, such as to a position, is ignored and still reported done.
        if (seekCommand == Player.COMMAND_SEEK_TO_NEXT || seekCommand == Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM) {
            PlaybackBridge.evaluateScript("next");
        } else if (seekCommand == Player.COMMAND_SEEK_TO_PREVIOUS || seekCommand == Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM) {
            PlaybackBridge.evaluateScript("previous");
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected final ListenableFuture<?> handleRelease() {
        return Futures.immediateVoidFuture();
    }
}
