/*
 * Builds the listen widget's RemoteViews. buildViews uses a size-keyed pair of layouts on API 31+
 * and only the full layout before that. buildLayout inflates one layout and sets the click on its
 * "tap" view to the PendingIntent returned by AppUtils2.createRoutePendingIntent for "listen".
 * onUpdate and onAppWidgetOptionsChanged both push newly built views.
 */
package app.solmeren;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SizeF;
import android.widget.RemoteViews;

import unnamed.AppUtils;
import unnamed.AppUtils2;

import kotlin.Pair;

// The "listen" widget: one tap target that opens the app on its listen route. On
// Android 12+ a small layout is used from 50dp and the full one from 110dp.
public final class ListenWidget extends AppWidgetProvider {
    public static RemoteViews buildViews(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The keys are SizeF values in dp, paired with the layout for that size.
            Pair[] layouts = new Pair[2];
            layouts[0] = new Pair(new SizeF(50.0f, 50.0f), buildLayout(R.layout.widget_listen_small, context));
            layouts[1] = new Pair(new SizeF(110.0f, 110.0f), buildLayout(R.layout.widget_listen, context));
            return new RemoteViews(AppUtils.pairsToMap(layouts));
        }
        return buildLayout(R.layout.widget_listen, context);
    }

    public static final RemoteViews buildLayout(int layout, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        // Each layout gets the same click target, so the small and full variants behave alike.
        views.setOnClickPendingIntent(R.id.tap, AppUtils2.createRoutePendingIntent(context, "listen", 26));
        return views;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        // An options change, such as a resize, rebuilds the views from scratch instead of patching
        // them.
        appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Views are built anew for each id; an empty id array updates nothing.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
        }
    }
}
