/*
 * Small platform calls behind SDK checks: relaxBarContrast (API 29+) stops the system from
 * drawing a contrast scrim behind the bars; applyLongLived (API 29+) marks a shortcut as not
 * long-lived.
 */
package unnamed;

import android.content.pm.ShortcutInfo;
import android.view.Window;

public final class PlatformCalls {
    public static void relaxBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }

    public static void applyLongLived(ShortcutInfo.Builder builder) {
        builder.setLongLived(false);
    }

    /** The Downloads collection of the primary external volume (API 29+). */
    public static android.net.Uri getDownloadsUri() {
        return android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }

    /** Lets the window draw into display cutouts on every edge (API 28+). */
    public static void applyWindowFlags(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    /** Clears the Quick Settings tile subtitle (API 29+), so only the fixed label shows. */
    public static void applySubtitle(android.service.quicksettings.Tile tile) {
        tile.setSubtitle(null);
    }
}
