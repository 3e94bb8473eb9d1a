/*
 * Adds display cutout support to StableWindowInsets by delegating to the wrapped platform
 * WindowInsets. Consuming the cutout returns a new InsetsCompat built from the platform result,
 * and the cutout is exposed wrapped in a DisplayCutoutCompat.
 */
package unnamed;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class CutoutWindowInsets extends StableWindowInsets {
    public CutoutWindowInsets(WindowInsetsCompat windowInsetsCompat, WindowInsets insets) {
        super(windowInsetsCompat, insets);
    }

    @Override
    public WindowInsetsCompat consumeDisplayCutout() {
        return WindowInsetsCompat.toWindowInsetsCompat(this.platformInsets.consumeDisplayCutout(), null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CutoutWindowInsets)) {
            return false;
        }
        CutoutWindowInsets wrapper = (CutoutWindowInsets) other;
        // Equality needs matching platform insets, displayCutout and systemInsets; hashCode uses
        // only platformInsets, which still agrees because equal objects have equal platform
        // insets.
        return Objects.equals(this.platformInsets, wrapper.platformInsets) && Objects.equals(this.displayCutout, wrapper.displayCutout) && WindowInsetsImpl.sameInsets(this.systemInsets, wrapper.systemInsets);
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout displayCutout = this.platformInsets.getDisplayCutout();
        // With no cutout the result is null rather than an empty wrapper.
        if (displayCutout == null) {
            return null;
        }
        return WindowInsetsCompat.toWindowInsetsCompat(this.platformInsets).getDisplayCutout();
    }

    @Override
    public int hashCode() {
        return this.platformInsets.hashCode();
    }
}
