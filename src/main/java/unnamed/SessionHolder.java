/*
 * Releases a player that playback no longer needs.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.common.util.Util;

public final class SessionHolder {
    public static void release(Player player) {
        player.release();
    }

    /** Handler of the application thread the holder's controller runs on. */
    public Handler handler = new Handler(Looper.getMainLooper());

    /** Runs the task now when already on the application thread, else posts it there. */
    public void runOnApplicationLooper(Runnable task) {
        Util.postOrRun(this.handler, task);
    }

    /** Listener of the holder's controller. */
    public MediaControllerListener listener;
}
