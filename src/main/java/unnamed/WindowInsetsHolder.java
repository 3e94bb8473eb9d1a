/*
 * Concrete subclass that only passes the holder and platform WindowInsets to
 * WindowInsetsCompatImpl.
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;

import android.view.WindowInsets;

public class WindowInsetsHolder extends WindowInsetsCompatImpl {
    public WindowInsetsHolder(WindowInsetsCompat holder, WindowInsets platformInsets) {
        super(holder, platformInsets);
    }
}
