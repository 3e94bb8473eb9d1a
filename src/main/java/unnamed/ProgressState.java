/*
 * Main-thread holder for the progress state the page reports: whether downloads are active, the
 * last update-progress object and whether playback is running. Bridge calls post their changes to
 * mainHandler so the fields are only written on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class ProgressState {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static boolean downloadsActive;
    /** Null when no update is in progress. */
    public static JSONObject updateProgress;
    public static boolean playing;
}
