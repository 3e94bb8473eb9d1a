/*
 * Computes SystemColorPalette's lazy values. Kind 9 tells whether the app runs on a TV (television
 * UI mode or the leanback feature). Kind 10 gives the haptic patterns by name (name -> list of
 * HapticStep); names without an entry use the platform haptic feedback.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

public final class ValueFactory implements Function0<Object> {
    public final byte kind;

    public ValueFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (this.kind == 9) {
            Context context = AppUtils2.getApp();
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                    || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        }
        return new LinkedHashMap();
    }
}
