/*
 * Logs a warning about an unexpected state that playback code can carry on from.
 */
package unnamed;

import android.util.Log;

public final class Checks {
    public static void warn(String message) {
        Log.w("Solmeren", message);
    }

    /** Throws IllegalStateException with the message; it never returns normally. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
