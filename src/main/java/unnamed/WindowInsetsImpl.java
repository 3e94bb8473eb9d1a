/*
 * Base of the platform-backed WindowInsets wrappers. It keeps the compat host and the platform
 * WindowInsets, and answers every query with the "nothing there" value; subclasses override the
 * queries their API level can answer from the platform object.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Objects;

public class WindowInsetsImpl {
    public final WindowInsetsCompat host;
    public final WindowInsets platformInsets;
    public DisplayCutoutCompat displayCutout;
    public Insets systemInsets;

    public WindowInsetsImpl(WindowInsetsCompat host, WindowInsets platformInsets) {
        this.host = host;
        this.platformInsets = platformInsets;
    }

    // Two inset values match when both are null or they are equal.
    public static boolean sameInsets(Insets a, Insets b) {
        return Objects.equals(a, b);
    }

    public WindowInsetsCompat consumeStableInsets() {
        return host;
    }

    public WindowInsetsCompat consumeSystemWindowInsets() {
        return host;
    }

    public WindowInsetsCompat consumeDisplayCutout() {
        return host;
    }

    public Insets getStableInsets() {
        return Insets.NONE;
    }

    public void setStableInsets(Insets insets) {
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    public boolean isConsumed() {
        return false;
    }

    public void setRootView(View v) {
    }

    public Insets getInsets(int typeMask) {
        return Insets.NONE;
    }

    public Insets getInsetsIgnoringVisibility(int typeMask) {
        return Insets.NONE;
    }

    public boolean isVisible(int typeMask) {
        return true;
    }
}
