/*
 * Makes a window draw edge to edge. It rejects null arguments, turns off decor fitting, passes the window
 * to PlatformCalls, and clears both system bar colors to 0. It then sets the bar appearance
 * through an insets controller chosen by API level.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.SystemBarStyle;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Iterator;
import java.util.List;

public final class EdgeToEdgeStrategy extends EdgeToEdgeBase {

    @Override
    public void applyEdgeToEdge(
            SystemBarStyle statusBarStyle,
            SystemBarStyle navigationBarStyle,
            Window window,
            View view,
            boolean isDarkTheme,
            boolean isRtl
    ) {
        statusBarStyle.getClass();
        navigationBarStyle.getClass();
        window.getClass();
        view.getClass();

        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);

        // Stop at the first child tagged with a four-element list that starts with a BaseState.
        ViewGroup viewGroup =
                view instanceof ViewGroup ? (ViewGroup) view : null;
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child == null) {
                    // getChildAt returns null for an index out of range, which the loop bound
                    // rules out, so a null child is reported as an index error.
                    throw new IndexOutOfBoundsException();
                }
                Object tag = child.getTag();
                if (!(tag instanceof List) || 4 != ((List) tag).size()
                        || !(((List) tag).get(0) instanceof BaseState)) {
                    continue;
                }
                Iterator iter = ((Iterable) tag).iterator();
                while (iter.hasNext()) {
                    iter.next();
                }

                break;
            }
        }

        PlatformCalls.applyWindowFlags(window);
        // The compat controller picks its implementation by API level (35+, 30+, 26+, older).
        final WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, view);
        // setLightStatusBars receives the negation of isDarkTheme, so a light theme asks for light
        // status bars.
        windowInsetsController.setAppearanceLightStatusBars(!isDarkTheme);
        windowInsetsController.setAppearanceLightNavigationBars(!isRtl);
    }
}
