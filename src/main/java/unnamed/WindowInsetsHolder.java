/*
 * Concrete subclass that only passes the holder and platform WindowInsets to
 * WindowInsetsCompatImpl.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsHolder extends WindowInsetsCompatImpl {
    public WindowInsetsHolder(InsetsCompat holder, WindowInsets platformInsets) {
        super(holder, platformInsets);
    }
}
