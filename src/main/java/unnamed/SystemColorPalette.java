/*
 * Reads the device's system color tonal palettes and turns them into a JSON string, and formats a
 * pixel count scaled by a density. buildSystemColorsJson looks up the android color resource
 * system_<group>_<step> for four groups and thirteen steps. It builds an object keyed by group,
 * then by step, with hex color strings as values. It returns the literal string "null" below API
 * 31 or when any resource is missing.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SystemColorPalette {
    /** Whether the device is a TV (television UI mode or leanback), worked out on first use. */
    public static final Lazy isTv = LazyKt.lazy(new ValueFactory((byte) 9));
    /** Haptic steps by effect name, which the page's haptic calls look up. */
    public static final Lazy hapticPatterns = LazyKt.lazy(new ValueFactory((byte) 10));
    public static volatile JSONObject cache = new JSONObject();
    /**
     * Tonal steps used as resource-name suffixes, from 0 to 1000.
     */
    public static final List sizeSteps = Arrays.asList(new Integer[]{0, 10, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000});

    public static String buildSystemColorsJson() throws JSONException {
        if (Build.VERSION.SDK_INT >= 31) {
            Context ctx = AppUtils2.getApp();
            Resources resources = ctx.getResources();
            JSONObject colorsObject = new JSONObject();
            for (String paletteGroup : (List<String>) Arrays.asList(new String[]{"accent1", "accent2", "neutral1", "neutral2"})) {
                JSONObject groupObject = new JSONObject();
                for (Number step : (List<Number>) sizeSteps) {
                    int intValue = step.intValue();
                    int resourceId = resources.getIdentifier("system_" + paletteGroup + "_" + intValue, "color", "android");
                    // One missing resource aborts the whole build rather than giving a partial
                    // palette.
                    if (resourceId == 0) {
                        return "null";
                    }
                    // Masking with 16777215 (0xFFFFFF) drops the alpha byte, so the color prints
                    // as six hex digits; for example 0xFF1A73E8 becomes "#1A73E8".
                    groupObject.put(String.valueOf(intValue), String.format("#%06X", Arrays.copyOf(new Object[]{Integer.valueOf(ctx.getColor(resourceId) & 16777215)}, 1)));
                }
                colorsObject.put(paletteGroup, groupObject);
            }
            String jsonString = colorsObject.toString();
            jsonString.getClass();
            return jsonString;
        }
        return "null";
    }

    public static final String toPixels(float density, int rawPixels) {
        // Divides raw pixels by density and rounds to the nearest integer; for example 300 at
        // density 2.75 gives 109.09, which becomes "109px".
        float value = rawPixels / density;
        // NaN occurs for 0 pixels at density 0 or a NaN density; it is reported through
        // throwIllegalArgument, and null is returned if that call returns.
        if (Float.isNaN(value)) {
            ActionDispatcher.throwIllegalArgument("Cannot round NaN value.");
            return null;
        }
        return Math.round(value) + "px";
    }
}
