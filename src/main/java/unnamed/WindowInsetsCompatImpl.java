/*
 * Answers inset queries straight from the platform WindowInsets, converting each compat type mask
 * to platform types and the platform answer back to compat values. setRootView does nothing here,
 * and CONSUMED wraps the platform's consumed insets.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsCompatImpl extends BaseInsetsImpl {
    public static final InsetsCompat CONSUMED = InsetsCompat.toInsetsCompat(WindowInsets.CONSUMED, null);

    public WindowInsetsCompatImpl(InsetsCompat insets, WindowInsets windowInsets) {
        super(insets, windowInsets);
    }

    @Override
    public final void setRootView(View v) {
    }

    @Override
    public InsetsValues getInsetsIgnoringVisibility(int typeMask) {
        // Unlike getInsets, this reports insets for the given types even while those bars are
        // hidden.
        return InsetsValues.toCompat(platformInsets.getInsetsIgnoringVisibility(InsetsTypes.toPlatformType(typeMask)));
    }

    @Override
    public InsetsValues getInsets(int typeMask) {
        return InsetsValues.toCompat(platformInsets.getInsets(InsetsTypes.toPlatformType(typeMask)));
    }

    @Override
    public boolean isVisible(int typeMask) {
        return platformInsets.isVisible(InsetsTypes.toPlatformType(typeMask));
    }
}
