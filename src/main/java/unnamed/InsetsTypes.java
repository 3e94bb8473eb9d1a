/*
 * Converts a WindowInsetsCompat.Type mask into the matching android.view.WindowInsets.Type mask.
 */
package unnamed;

import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

/**
 * Turns a compat inset mask into a platform mask one bit at a time. Each single bit from 1 to 512
 * is tested against the mask and matched against the compat types in turn, and the platform value
 * of the type it equals is ORed into the result. A mask holding the compat status bar and IME bits
 * yields the platform status bar bit ORed with the platform IME bit.
 */
public final class InsetsTypes {
    public static int toPlatformType(int typeMask) {
        // A mask of zero skips every branch and returns 0.
        int result = 0;
        // Each compat bit is mapped on its own; bits with no platform type are dropped.
        for (int i = 1; i <= 512; i <<= 1) {
            if ((typeMask & i) == 0) {
                continue;
            }
            if (i == WindowInsetsCompat.Type.statusBars()) {
                result |= WindowInsets.Type.statusBars();
            } else if (i == WindowInsetsCompat.Type.navigationBars()) {
                result |= WindowInsets.Type.navigationBars();
            } else if (i == WindowInsetsCompat.Type.captionBar()) {
                result |= WindowInsets.Type.captionBar();
            } else if (i == WindowInsetsCompat.Type.ime()) {
                result |= WindowInsets.Type.ime();
            } else if (i == WindowInsetsCompat.Type.systemGestures()) {
                result |= WindowInsets.Type.systemGestures();
            } else if (i == WindowInsetsCompat.Type.mandatorySystemGestures()) {
                result |= WindowInsets.Type.mandatorySystemGestures();
            } else if (i == WindowInsetsCompat.Type.tappableElement()) {
                result |= WindowInsets.Type.tappableElement();
            } else if (i == WindowInsetsCompat.Type.displayCutout()) {
                result |= WindowInsets.Type.displayCutout();
            }
        }
        return result;
    }
}
