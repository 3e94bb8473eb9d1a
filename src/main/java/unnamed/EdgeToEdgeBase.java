/*
 * Base of the edge-to-edge setups: applies the status and navigation bar styles to a window and
 * its decor view, given whether the dark theme is on and whether the layout is right-to-left.
 */
package unnamed;

import android.view.View;
import android.view.Window;

import androidx.activity.SystemBarStyle;

public abstract class EdgeToEdgeBase {
    public abstract void applyEdgeToEdge(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle,
            Window window, View view, boolean isDarkTheme, boolean isRtl);
}
