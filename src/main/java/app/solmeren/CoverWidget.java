/*
 * An app widget provider that builds no views itself: onUpdate ignores the manager and widget ids
 * it is given and only calls WidgetRenderer.scheduleRefresh.
 */
package app.solmeren;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import unnamed.WidgetRenderer;

// The cover widget: an update only asks the shared widget renderer for a refresh.
public final class CoverWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetRenderer.scheduleRefresh();
    }
}
