/*
 * Collects what a media session is built from; create hands the collected values to the media3
 * session builder. displaySizes caches the display based bitmap size pair for the process.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.common.util.BitmapLoader;
import androidx.media3.session.MediaSession;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class SessionBuilder {
    public static final AtomicReference displaySizes = new AtomicReference();

    public final Context context;
    public final Player player;
    public PendingIntent sessionActivity;
    public List customLayout;
    public List buttonPreferences;
    public List availableButtons;
    public MediaSession.Callback callback;
    public Bundle extras = Bundle.EMPTY;
    public Bundle sessionExtras = Bundle.EMPTY;
    public BitmapLoader bitmapLoader;
    /**
     * Defaults to true, so a session built from these fields sends periodic position updates
     * unless a caller sets this to false first.
     */
    public boolean positionUpdates = true;
    public boolean built;

    public SessionBuilder(Context context, Player player) {
        this.context = context;
        this.player = player;
    }

    /**
     * Static, so it reads none of the fields; callers pass each collected value in. A null session
     * activity, custom layout, callback or bitmap loader is skipped, which leaves the media3
     * builder's own default for that setting.
     */
    public static MediaSession create(Context context, Player player, PendingIntent sessionActivity,
            List customLayout, List buttonPreferences, List availableButtons, MediaSession.Callback callback,
            Bundle extras, Bundle sessionExtras, BitmapLoader bitmapLoader, boolean positionUpdates) {
        MediaSession.Builder builder = new MediaSession.Builder(context, player);
        if (sessionActivity != null) builder.setSessionActivity(sessionActivity);
        if (customLayout != null) builder.setCustomLayout(customLayout);
        if (callback != null) builder.setCallback(callback);
        // Both extras bundles are set without a null check. The fields start as Bundle.EMPTY, so a
        // SessionBuilder whose extras were never changed passes empty bundles here.
        builder.setExtras(extras).setSessionExtras(sessionExtras);
        if (bitmapLoader != null) builder.setBitmapLoader(bitmapLoader);
        // The position update flag is applied last, just before build creates the session.
        return builder.setPeriodicPositionUpdateEnabled(positionUpdates).build();
    }
}
