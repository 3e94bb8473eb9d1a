/*
 * The widgets' playback ticker (kind 2). While the mirrored state is playing it pushes only the
 * progress bar and elapsed time to every player and cover widget and runs again a second later;
 * once playback stops it clears WidgetRenderer.tickScheduled so the next refresh can start it
 * again.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import app.solmeren.CoverWidget;
import app.solmeren.PlayerWidget;
import app.solmeren.R;
import app.solmeren.SolmerenApp;

public final class TickTask implements Runnable {
    public final byte kind;

    public TickTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        PlaybackState playback = PlaybackBridge.state;
        if (!playback.isPlaying()) {
            WidgetRenderer.tickScheduled = false;
            return;
        }
        SolmerenApp app = AppUtils2.getApp();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int[] playerIds = WidgetRenderer.getWidgetIds(app, PlayerWidget.class);
        int[] coverIds = WidgetRenderer.getWidgetIds(app, CoverWidget.class);
        if (playerIds.length == 0 && coverIds.length == 0) {
            WidgetRenderer.tickScheduled = false;
            return;
        }
        if (playerIds.length != 0) {
            RemoteViews views = WidgetRenderer.buildViewsForAllSizes(
                    layout -> WidgetRenderer.buildProgressOnlyViews(app, ((Number) layout).intValue(), playback));
            for (int id : playerIds) {
                manager.partiallyUpdateAppWidget(id, views);
            }
        }
        if (coverIds.length != 0) {
            RemoteViews views = WidgetRenderer.buildProgressOnlyViews(app, R.layout.widget_cover, playback);
            for (int id : coverIds) {
                manager.partiallyUpdateAppWidget(id, views);
            }
        }
        WidgetRenderer.mainHandler.postDelayed(this, 1000L);
    }
}
