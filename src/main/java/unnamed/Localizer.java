/*
 * Localized UI strings. string takes the page's word for key first, as Preconditions.getString
 * does, then the string resource, and falls back to the given key when neither can be read. prefs
 * gives the page's saved preferences (such as "lang") as a JSON object, empty when none are saved
 * or they do not parse.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public abstract class Localizer {
    public static String string(int resId, String fallback) {
        try {
            return Preconditions.getString(resId, fallback);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    public static JSONObject prefs() {
        try {
            String saved = AppUtils2.getApp().getSharedPreferences("solmeren-app", Context.MODE_PRIVATE).getString("prefs", "{}");
            return new JSONObject(saved == null ? "{}" : saved);
        } catch (Throwable ignored) {
            return new JSONObject();
        }
    }
}
