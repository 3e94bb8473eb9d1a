/*
 * Argument and state checks that throw on failure, with the message first where one is given, plus
 * the single-thread executor shared by the car connection monitors.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public final class Preconditions {
    public static ExecutorService sharedExecutor;

    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static void checkArgument(String message, boolean expression) {
        if (!expression) throw new IllegalArgumentException(message);
    }

    public static void checkArgumentWithMessage(String message, boolean expression) {
        checkArgument(message, expression);
    }

    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }

    public static Object checkNotNull(String message, Object reference) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }

    /**
     * Words the page sent through android_update_words for native texts, cached with the modified
     * time of update-words.json in the files directory; null until sent or read back.
     */
    public static org.json.JSONObject updateWords;
    public static long updateWordsModified;

    /**
     * The page's word for key when it sent one, otherwise the app's string resource. The cache is
     * reread when update-words.json changed since it was loaded; a missing or unreadable file
     * leaves the resource text.
     */
    public static String getString(int resId, String key) {
        android.content.Context app = AppUtils2.getApp();
        java.io.File file = new java.io.File(app.getFilesDir(), "update-words.json");
        try {
            long modified = file.lastModified();
            if (modified == 0L) updateWords = null;
            else if (updateWords == null || modified != updateWordsModified) {
                updateWords = new org.json.JSONObject(AppUtils.readFileText(file));
                updateWordsModified = modified;
            }
        } catch (Throwable ignored) {
        }
        org.json.JSONObject words = updateWords;
        String word = words != null ? words.optString(key) : "";
        return word.length() != 0 ? word : app.getString(resId);
    }

    public static String localizedString(int resId, String key) {
        return getString(resId, key);
    }

    public static String localized(int resId, String key) {
        return getString(resId, key);
    }

    public static String resourceString(int resId, String key) {
        return getString(resId, key);
    }

    /**
     * Which listen shortcuts the app can offer: "widget" when the launcher supports pinning the
     * listen widget and knows its provider (API 26+, as the pin request checks), "tile" when a
     * quick-settings tile can be requested (API 33+).
     */
    public static String listenOffersJson() {
        boolean widget = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(AppUtils2.getApp());
                widget = manager.isRequestPinAppWidgetSupported() && WidgetSupport.isProviderAvailable(manager,
                        new android.content.ComponentName(AppUtils2.getApp(), app.solmeren.ListenWidget.class));
            } catch (Throwable ignored) {
            }
        }
        try {
            return new org.json.JSONObject().put("widget", widget).put("tile", android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU).toString();
        } catch (org.json.JSONException e) {
            return "null";
        }
    }

    public static int checkElementIndex(int index, int size) {
        return com.google.common.base.Preconditions.checkElementIndex(index, size);
    }

    public static int checkPositionIndex(int index, int size) {
        return com.google.common.base.Preconditions.checkPositionIndex(index, size);
    }

    public static void checkRangeIndices(int start, int end, int size) {
        com.google.common.base.Preconditions.checkPositionIndexes(start, end, size);
    }
}
