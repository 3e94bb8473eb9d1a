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

import app.solmeren.SolmerenApp;
import app.solmeren.PlaybackService;

import org.json.JSONObject;

public abstract class PlaybackBridge {
    public static MediaControllerHolder mediaController = null;
    public static Player activePlayer = null;
    /**
     * Volatile, so a state assigned on one thread is seen by readers on other threads.
     */
    public static volatile PlaybackState state = new PlaybackState(null, null, null, 0L, null, false, false, false, 262143);
    public static Listener listener = null;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void evaluateScript(String str) {
        Handler handler = WebViewManager.mainHandler;
        // The && guard makes the call do nothing if the page has not defined the function. quote
        // turns the command into a JSON string literal, so pause becomes "pause" in quotes.
        WebViewManager.postWebAction("window.__solmerenMedia && window.__solmerenMedia(" + JSONObject.quote(str) + ")", null);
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
        SolmerenApp app = SolmerenApp.instance;
        Context application = AppUtils2.getApp();
        application.stopService(new Intent(application, PlaybackService.class));
    }

    public static void updateFromJson(JSONObject jSONObject) {
        JSONObject optJSONObject = jSONObject.optJSONObject("next");
        boolean optBoolean = jSONObject.optBoolean("hasTrack");
        String optString = jSONObject.optString("state");
        optString.getClass();
        PlaybackStatus.DEFAULT.getClass();
        // Any other value maps to PAUSED, including a missing state, for which optString gives "".
        PlaybackStatus playbackStatus2 = optString.equals("playing") ? PlaybackStatus.PLAYING : optString.equals("buffering") ? PlaybackStatus.BUFFERING : PlaybackStatus.PAUSED;
        String optString2 = jSONObject.optString("title");
        optString2.getClass();
        String optString3 = jSONObject.optString("artist");
        optString3.getClass();
        String optString4 = jSONObject.optString("album");
        optString4.getClass();
        String optString5 = jSONObject.optString("cover");
        optString5.getClass();
        // Seconds become milliseconds, truncated: 215.4 gives 215400, and a missing field gives 0.
        long optDouble = (long) (jSONObject.optDouble("duration", 0.0d) * 1000.0d);
        long optDouble2 = (long) (jSONObject.optDouble("position", 0.0d) * 1000.0d);
        // Taken alongside the position to record when it was sampled.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String optString6 = jSONObject.optString("key");
        optString6.getClass();
        // Title and artist of the upcoming track, empty when there is none
        String optString7;
        if (optJSONObject == null || (optString7 = optJSONObject.optString("title")) == null) {
            optString7 = "";
        }
        String optString8 = "";
        if (optJSONObject != null) {
            String nextArtist = optJSONObject.optString("artist");
            if (nextArtist != null) {
                optString8 = nextArtist;
            }
        }
        boolean optBoolean2 = jSONObject.optBoolean("liked");
        boolean optBoolean3 = jSONObject.optBoolean("shuffle");
        // The repeat mode defaults to "off" when absent.
        String optString9 = jSONObject.optString("repeat", "off");
        optString9.getClass();
        // Whether a next track exists comes from whether the next object is present.
        PlaybackState playbackState = new PlaybackState(optBoolean, playbackStatus2, optString2, optString3, optString4, optString5, optDouble, optDouble2, elapsedRealtime, optString6, optJSONObject != null, optString7, optString8, optBoolean2, optBoolean3, optString9, jSONObject.optBoolean("local"), jSONObject.optBoolean("live"));
        // The snapshot is handed to the main thread in a StateUpdateRunnable of kind 5.
        mainHandler.post(new StateUpdateRunnable(playbackState, (byte) 5));
        // Playback the page starts brings up the service, whose session then takes the state.
        if (playbackState.isReady()) ForegroundServiceController.setActive(true);
    }
}
