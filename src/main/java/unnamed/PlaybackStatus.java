/*
 * Playback status reported by the page: playing, buffering or paused. DEFAULT is the status a new
 * state starts with.
 */
package unnamed;

public enum PlaybackStatus {
    PLAYING,
    BUFFERING,
    PAUSED;

    public static final PlaybackStatus DEFAULT = PAUSED;
}
