/*
 * Answers inset queries straight from the platform WindowInsets, converting each compat type mask
 * to platform types and the platform answer back to compat values. setRootView does nothing here,
 * and CONSUMED wraps the platform's consumed insets.
 */
package unnamed;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsCompatImpl extends BaseInsetsImpl {
    public static final WindowInsetsCompat CONSUMED = WindowInsetsCompat.toWindowInsetsCompat(WindowInsets.CONSUMED, null);

    public WindowInsetsCompatImpl(WindowInsetsCompat insets, WindowInsets windowInsets) {
        super(insets, windowInsets);
    }

    @Override
    public final void setRootView(View v) {
    }

    @Override
    public Insets getInsetsIgnoringVisibility(int typeMask) {
        // Unlike getInsets, this reports insets for the given types even while those bars are
        // hidden.
        return Insets.toCompatInsets(platformInsets.getInsetsIgnoringVisibility(InsetsTypes.toPlatformType(typeMask)));
    }

    @Override
    public Insets getInsets(int typeMask) {
        return Insets.toCompatInsets(platformInsets.getInsets(InsetsTypes.toPlatformType(typeMask)));
    }

    @Override
    public boolean isVisible(int typeMask) {
        return platformInsets.isVisible(InsetsTypes.toPlatformType(typeMask));
    }
}
