/*
 * Localized UI strings. string reads a string resource and falls back to the given key when the
 * resource cannot be read. prefs gives the page's saved preferences (such as "lang") as a JSON
 * object, empty when none are saved or they do not parse.
 */
package unnamed;

import org.json.JSONObject;

public abstract class Localizer {
    public static String string(int resId, String fallback) {
        try {
            return AppUtils3.getApp().getString(resId);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    public static JSONObject prefs() {
        try {
            String saved = AppUtils3.getApp().getSharedPreferences("solmeren-app", 0).getString("prefs", "{}");
            return new JSONObject(saved == null ? "{}" : saved);
        } catch (Throwable ignored) {
            return new JSONObject();
        }
    }
}
