/*
 * API 33+ shortcut setup: the shortcut is excluded from no surface.
 */
package unnamed;

import android.content.pm.ShortcutInfo;

public final class ShortcutCompat33 {
    public static void configure(ShortcutInfo.Builder builder) {
        builder.setExcludedFromSurfaces(0);
    }
}
