/*
 * Version helpers for the update check. extractVersion reads the "version" of a latest.json
 * manifest, trimmed, or "" when it has none. parseVersion splits a version at its dots into
 * numbers, taking the leading digits of each part; a part without digits counts as 0, so
 * "5.4.0-dev" gives [5, 4, 0].
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Fail {
    public static String extractVersion(JSONObject manifest) {
        return manifest.optString("version").trim();
    }

    public static ArrayList parseVersion(String version) {
        ArrayList parts = new ArrayList();
        for (String part : version.split("\\.")) {
            int end = 0;
            while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
                end++;
            }
            parts.add(end == 0 ? 0 : Integer.parseInt(part.substring(0, end)));
        }
        return parts;
    }
    public static boolean areEqual(Object a, Object b) {
        return kotlin.jvm.internal.Intrinsics.areEqual(a, b);
    }

    /** The last state that had a track, kept so a notification can still show the last song. */
    public static volatile PlaybackState last;

    public static PlaybackState lastState() {
        return last;
    }

    /** Artwork for notifications and the session, loaded from its path or URI. */
    public static android.graphics.Bitmap loadBitmap(String artwork) {
        return AppUtils2.loadBitmap(320, artwork);
    }
}
