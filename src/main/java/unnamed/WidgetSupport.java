/*
 * Home-screen widget checks: whether a widget provider is installed and known to the widget host.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

public final class WidgetSupport {
    public static boolean isProviderAvailable(AppWidgetManager manager, ComponentName provider) {
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (provider.equals(info.provider)) {
                return true;
            }
        }
        return false;
    }
}
