/*
 * Keeps the playback service in step with the page: when playback becomes active the service is
 * started, so its media session and notification take over; inactive only records the flag, and
 * stopping is left to PlaybackBridge.stopPlayback.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.solmeren.PlaybackService;

public final class ForegroundServiceController {
    public static volatile boolean active;

    public static void setActive(boolean on) {
        boolean was = active;
        active = on;
        if (on && !was) {
            Context app = AppUtils2.getApp();
            app.startService(new Intent(app, PlaybackService.class));
        }
    }

    public static void setForeground(boolean on) {
        setActive(on);
    }
}
