/*
 * Makes a window draw edge to edge. It rejects null arguments, passes the window to BundleFactory
 * and MediaStoreUris, and clears both system bar colors to 0. It then sets the bar appearance
 * through an insets controller chosen by API level.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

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

        BundleFactory.configureWindow(window);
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

        MediaStoreUris.applyWindowFlags(window);
        // API 35 and up, 30 and up, and 26 and up each get their own controller; anything older
        // uses the legacy one.
        final SubscriptionHolder windowInsetsController = Build.VERSION.SDK_INT >= 35 ? new InsetsControllerApi35(window) : Build.VERSION.SDK_INT >= 30 ? new InsetsControllerApi30(window) : Build.VERSION.SDK_INT >= 26 ? new InsetsControllerApi26(window) : new InsetsControllerLegacy(window);
        // setLightStatusBars receives the negation of isDarkTheme, so a light theme asks for light
        // status bars.
        windowInsetsController.setLightStatusBars(!isDarkTheme);
        windowInsetsController.setLightNavigationBars(!isRtl);
    }
}
