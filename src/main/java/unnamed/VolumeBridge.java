/*
 * Reports the music stream volume to the page. stateJson gives the current level, maximum and
 * whether the volume is fixed; while watching is on, a settings observer sends every change to
 * the page as a 'solmeren:volume' event with that state as detail.
 */
package unnamed;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.provider.Settings;

import org.json.JSONObject;

public final class VolumeBridge {
    /** True while the observer is registered. */
    public static boolean active;
    public static ContentObserver observer;

    public static String stateJson() {
        AudioManager audioManager = (AudioManager) AppUtils2.getApp().getSystemService("audio");
        try {
            // Stream 3 is STREAM_MUSIC.
            return new JSONObject()
                    .put("level", audioManager.getStreamVolume(3))
                    .put("max", audioManager.getStreamMaxVolume(3))
                    .put("fixed", audioManager.isVolumeFixed())
                    .toString();
        } catch (Throwable e) {
            return "null";
        }
    }

    public static void setWatching(boolean watch) {
        if (watch == active) {
            return;
        }
        active = watch;
        if (watch) {
            observer = new ContentObserver(WebViewManager.mainHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    WebViewManager.postWebAction("window.dispatchEvent(new CustomEvent('solmeren:volume',{detail:" + stateJson() + "}))", null);
                }
            };
            AppUtils2.getApp().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
        } else if (observer != null) {
            AppUtils2.getApp().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
