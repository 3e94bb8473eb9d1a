/*
 * Declares the playback surface a player exposes. It covers queue edits such as adding, setting
 * and clearing items, and transport actions such as play, pause, stop, skip and seek. It also
 * covers state queries such as the current index, loading, playing and state, and settings for
 * speed, volume, repeat mode, shuffle and audio attributes.
 */
package unnamed;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;

import java.util.List;

public interface PlayerControls {
    void addMediaItem(MediaItem mediaItem);

    void clearPlaylist();

    void fastForward();

    int getCurrentItemIndex();

    float getPlaybackSpeed();

    int getState();

    boolean hasCommand(int command);

    boolean isLoading();

    boolean isPlaying();

    void pausePlayback();

    void play();

    void prepare();

    void release();

    void rewind();

    void seekTo(MediaItem mediaItem, long positionMs);

    void seekToItem(int index);

    void seekToNext();

    void seekToPrevious();

    void setAudioAttributes(AudioAttributes audioAttributes);

    void setMediaItem(MediaItem mediaItem);

    /**
     * items is a raw List, so the element type is not checked at compile time.
     */
    void setMediaItems(List items, int startIndex, long startPositionMs);

    void setPlayWhenReady(boolean playWhenReady);

    void setPlaybackParameters(PlaybackParameters playbackParameters);

    void setPlaybackSpeed(float speed);

    void setPlaylist(List items);

    void setRepeatMode(int repeatMode);

    void setSeekPosition(long positionMs);

    void setShuffleEnabled(boolean enabled);

    void setVolume(float volume);

    void skipToNext();

    void skipToPrevious();

    void stop();
}
