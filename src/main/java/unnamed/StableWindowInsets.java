/*
 * Adds stable-inset support over a platform WindowInsets. Stable insets are read from the platform
 * object on first use and cached, and setStableInsets can override the cached value. The consume
 * methods return new wrappers.
 */
package unnamed;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import android.view.WindowInsets;

public class StableWindowInsets extends WindowInsetsImpl {
    public Insets mStableInsets;

    public StableWindowInsets(WindowInsetsCompat insets, WindowInsets windowInsets) {
        super(insets, windowInsets);
        this.mStableInsets = null;
    }

    @Override
    public WindowInsetsCompat consumeStableInsets() {
        // The new wrapper is built with a null second argument.
        return WindowInsetsCompat.toWindowInsetsCompat(this.platformInsets.consumeStableInsets(), null);
    }

    @Override
    public WindowInsetsCompat consumeSystemWindowInsets() {
        return WindowInsetsCompat.toWindowInsetsCompat(this.platformInsets.consumeSystemWindowInsets(), null);
    }

    @Override
    public final Insets getStableInsets() {
        // Computed once; later calls return the cached value, or the value passed to
        // setStableInsets.
        if (this.mStableInsets == null) {
            this.mStableInsets = Insets.of(this.platformInsets.getStableInsetLeft(), this.platformInsets.getStableInsetTop(), this.platformInsets.getStableInsetRight(), this.platformInsets.getStableInsetBottom());
        }

        return this.mStableInsets;
    }

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(Insets insets) {
        this.mStableInsets = insets;
    }
}
