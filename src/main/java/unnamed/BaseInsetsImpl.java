/*
 * Step between the display-cutout wrapper and the type-mask wrapper; it only passes the holder and
 * platform WindowInsets on.
 */
package unnamed;

import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

public class BaseInsetsImpl extends CutoutWindowInsets {
    public BaseInsetsImpl(WindowInsetsCompat insets, WindowInsets windowInsets) {
        super(insets, windowInsets);
    }
}
