/*
 * What the widgets show when nothing is playing: savedState is the last state that had a track
 * (Fail.lastState, null when none), and loadCover reads files/last-cover.jpg, which TaskRunner
 * writes, but only while the coverKey stored with it in "solmeren-last-played" matches.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class WidgetStore {
    public static SharedPreferences prefs() {
        return AppUtils2.getApp().getSharedPreferences("solmeren-last-played", 0);
    }

    /** The last state that had a track, the same one the playback notification falls back to. */
    public static PlaybackState savedState() {
        return Fail.lastState();
    }

    public static Bitmap loadCover(String key) {
        if (key.length() == 0 || !key.equals(prefs().getString("coverKey", null))) {
            return null;
        }
        File file = new File(AppUtils2.getApp().getFilesDir(), "last-cover.jpg");
        if (!file.isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Throwable e) {
            return null;
        }
    }
}
