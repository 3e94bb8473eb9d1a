/*
 * Bridges playback between a web page and native media state. Commands go to the page by
 * evaluating JavaScript. State arrives as JSON, is parsed into a snapshot and is posted to the
 * main thread. The player, controller, listener and current state live in static fields shared by
 * all callers.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.Player;

import app.solmeren.PlaybackService;

import org.json.JSONObject;

public abstract class PlaybackBridge {
    public static SessionPlayer sessionPlayer = null;
    public static Player activePlayer = null;
    /**
     * Volatile, so a state assigned on one thread is seen by readers on other threads.
     */
    public static volatile PlaybackState state = new PlaybackState(null, null, null, 0L, null, false, false, false, 262143);
    public static Listener listener = null;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void evaluateScript(String command) {
        // The && guard makes the call do nothing if the page has not defined the function. quote
        // turns the command into a JSON string literal, so pause becomes "pause" in quotes.
        WebViewManager.postWebAction("window.__solmerenMedia && window.__solmerenMedia(" + JSONObject.quote(command) + ")", null);
    }

    /**
     * Pauses the page first, then drops foreground status, releases and clears the player, and
     * finally stops the service.
     */
    public static void stopPlayback() {
        evaluateScript("pause");
        ForegroundServiceController.setForeground(false);
        Player player = activePlayer;
        if (player != null) {
            SessionHolder.release(player);
        }
        activePlayer = null;
        Context application = AppUtils2.getApp();
        application.stopService(new Intent(application, PlaybackService.class));
    }

    public static void updateFromJson(JSONObject json) {
        JSONObject next = json.optJSONObject("next");
        boolean hasTrack = json.optBoolean("hasTrack");
        String stateName = json.optString("state");
        stateName.getClass();
        PlaybackStatus.DEFAULT.getClass();
        // Any other value maps to PAUSED, including a missing state, for which optString gives "".
        PlaybackStatus status = stateName.equals("playing") ? PlaybackStatus.PLAYING : stateName.equals("buffering") ? PlaybackStatus.BUFFERING : PlaybackStatus.PAUSED;
        String title = json.optString("title");
        title.getClass();
        String artist = json.optString("artist");
        artist.getClass();
        String album = json.optString("album");
        album.getClass();
        String cover = json.optString("cover");
        cover.getClass();
        // Seconds become milliseconds, truncated: 215.4 gives 215400, and a missing field gives 0.
        long durationMs = (long) (json.optDouble("duration", 0.0d) * 1000.0d);
        long positionMs = (long) (json.optDouble("position", 0.0d) * 1000.0d);
        // Taken alongside the position to record when it was sampled.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String key = json.optString("key");
        key.getClass();
        // Title and artist of the upcoming track, empty when there is none
        String nextTitle;
        if (next == null || (nextTitle = next.optString("title")) == null) {
            nextTitle = "";
        }
        String nextArtist = "";
        if (next != null) {
            String artistValue = next.optString("artist");
            if (artistValue != null) {
                nextArtist = artistValue;
            }
        }
        boolean liked = json.optBoolean("liked");
        boolean shuffle = json.optBoolean("shuffle");
        // The repeat mode defaults to "off" when absent.
        String repeat = json.optString("repeat", "off");
        repeat.getClass();
        // Whether a next track exists comes from whether the next object is present.
        PlaybackState playbackState = new PlaybackState(hasTrack, status, title, artist, album, cover, durationMs, positionMs, elapsedRealtime, key, next != null, nextTitle, nextArtist, liked, shuffle, repeat, json.optBoolean("local"), json.optBoolean("live"));
        // The snapshot is handed to the main thread in a StateUpdateRunnable of kind 5.
        mainHandler.post(new StateUpdateRunnable(playbackState, (byte) 5));
        // Playback the page starts brings up the service, whose session then takes the state.
        if (playbackState.isReady()) ForegroundServiceController.setActive(true);
    }
}
