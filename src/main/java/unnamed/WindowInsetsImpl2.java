/*
 * Adds stable-inset support over a platform WindowInsets. Stable insets are read from the platform
 * object on first use and cached, and setStableInsets can override the cached value. The consume
 * methods return new wrappers.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsImpl2 extends WindowInsetsImpl {
    public EdgeInsets mStableInsets;

    public WindowInsetsImpl2(InsetsCompat insets, WindowInsets windowInsets) {
        super(insets, windowInsets);
        this.mStableInsets = null;
    }

    @Override
    public InsetsCompat consumeStableInsets() {
        // The new wrapper is built with a null second argument.
        return InsetsCompat.wrap(this.platformInsets.consumeStableInsets(), null);
    }

    @Override
    public InsetsCompat consumeSystemWindowInsets() {
        return InsetsCompat.wrap(this.platformInsets.consumeSystemWindowInsets(), null);
    }

    @Override
    public final EdgeInsets getStableInsets() {
        // Computed once; later calls return the cached value, or the value passed to
        // setStableInsets.
        if (this.mStableInsets == null) {
            this.mStableInsets = EdgeInsets.of(this.platformInsets.getStableInsetLeft(), this.platformInsets.getStableInsetTop(), this.platformInsets.getStableInsetRight(), this.platformInsets.getStableInsetBottom());
        }

        return this.mStableInsets;
    }

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(EdgeInsets insets) {
        this.mStableInsets = insets;
    }
}
