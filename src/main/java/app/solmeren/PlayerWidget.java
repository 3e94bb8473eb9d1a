/*
 * Answers every widget update broadcast by asking the renderer to schedule a refresh; the ids and
 * manager passed in are not used.
 */
package app.solmeren;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import unnamed.WidgetRenderer;

/**
 * Home screen player widget; updates are delegated to the renderer.
 */
public final class PlayerWidget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetRenderer.scheduleRefresh();
    }

}
