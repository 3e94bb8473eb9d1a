/*
 * Snapshot of the page's playback as the bridge last heard it: whether a track is up, its status,
 * song fields, duration and the position sampled at an elapsed-realtime instant, the next track,
 * liked, shuffle and repeat, and whether it plays offline (local) or as a stream (live). Field
 * order is the constructor order; bit i of a mask stands for field i and, when set, means "keep
 * the default" in the mask constructor or "keep the current value" in copy.
 */
package unnamed;

public final class PlaybackState {
    public final boolean active;
    public final PlaybackStatus status;
    public final String title;
    public final String artist;
    public final String album;
    public final String artwork;
    public final long duration;
    public final long position;
    public final long sampledAt;
    public final String coverKey;
    public final boolean hasNext;
    public final String nextTitle;
    public final String nextArtist;
    public final boolean liked;
    public final boolean shuffled;
    public final String repeat;
    public final boolean offline;
    public final boolean streaming;

    public PlaybackState(boolean active, PlaybackStatus status, String title, String artist, String album,
            String artwork, long duration, long position, long sampledAt, String coverKey, boolean hasNext,
            String nextTitle, String nextArtist, boolean liked, boolean shuffled, String repeat,
            boolean offline, boolean streaming) {
        this.active = active;
        this.status = status;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.artwork = artwork;
        this.duration = duration;
        this.position = position;
        this.sampledAt = sampledAt;
        this.coverKey = coverKey;
        this.hasNext = hasNext;
        this.nextTitle = nextTitle;
        this.nextArtist = nextArtist;
        this.liked = liked;
        this.shuffled = shuffled;
        this.repeat = repeat;
        this.offline = offline;
        this.streaming = streaming;
    }

    /** Nothing playing: no track, paused, empty texts, repeat off. */
    public PlaybackState() {
        this(false, PlaybackStatus.DEFAULT, "", "", "", "", 0L, 0L, 0L, "", false, "", "", false, false, "off", false, false);
    }

    /** Defaults for every field whose bit is set; the others take status, title, artist, position, artwork, liked, shuffled, streaming. */
    public PlaybackState(PlaybackStatus status, String title, String artist, long position, String artwork,
            boolean liked, boolean shuffled, boolean streaming, int mask) {
        this(false, (mask & 2) != 0 ? PlaybackStatus.DEFAULT : status, (mask & 4) != 0 ? "" : title,
                (mask & 8) != 0 ? "" : artist, "", (mask & 32) != 0 ? "" : artwork, 0L,
                (mask & 128) != 0 ? 0L : position, 0L, "", false, "", "", (mask & 8192) != 0 ? false : liked,
                (mask & 16384) != 0 ? false : shuffled, "off", false, (mask & 131072) != 0 ? false : streaming);
    }

    /** cur with status, position, sampledAt, hasNext and nextTitle replaced where their bits are clear. */
    public static PlaybackState copy(PlaybackState cur, PlaybackStatus status, long position, long sampledAt,
            boolean hasNext, String nextTitle, int mask) {
        return new PlaybackState(cur.active, (mask & 2) != 0 ? cur.status : status, cur.title, cur.artist,
                cur.album, cur.artwork, cur.duration, (mask & 128) != 0 ? cur.position : position,
                (mask & 256) != 0 ? cur.sampledAt : sampledAt, cur.coverKey, (mask & 1024) != 0 ? cur.hasNext : hasNext,
                (mask & 2048) != 0 ? cur.nextTitle : nextTitle, cur.nextArtist, cur.liked, cur.shuffled, cur.repeat,
                cur.offline, cur.streaming);
    }

    public final boolean isPlaying() {
        return status == PlaybackStatus.PLAYING;
    }

    public final boolean isActive() {
        return active;
    }

    /** A track is up and playing or buffering. */
    public final boolean isReady() {
        return active && status != PlaybackStatus.PAUSED;
    }

    /**
     * The position at elapsed-realtime now: while playing it runs on from the sample, capped at
     * the duration when one is known.
     */
    public final long positionAt(long now) {
        if (!isPlaying()) return position;
        long at = position + Math.max(now - sampledAt, 0L);
        return duration > 0 ? Math.min(at, duration) : at;
    }
}
