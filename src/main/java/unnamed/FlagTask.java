/*
 * Main-thread task carrying one boolean from the web bridge; the kind byte picks what it sets.
 * Kind 0 records whether downloads are active, 1 starts or stops watching the music volume, 2 sets
 * keep-screen-on, 3 enables the back callback while the page can go back itself. Kind 4, posted
 * false when playback pauses, only records the playing flag.
 */
package unnamed;

import android.app.Activity;

import app.solmeren.MainActivity;

public final class FlagTask implements Runnable {
    public final boolean flag;
    public final byte kind;

    public FlagTask(boolean flag, byte kind) {
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ProgressState.downloadsActive = flag;
                return;
            case 1:
                VolumeBridge.setWatching(flag);
                return;
            case 2:
                WebViewManager.keepScreenOn = flag;
                WebViewManager.updateKeepScreenOn();
                return;
            case 3: {
                // Only a MainActivity has a back callback; otherwise nothing changes.
                Activity activity = WebViewManager.getCurrentActivity();
                if (activity instanceof MainActivity && ((MainActivity) activity).webHost != null) {
                    ((MainActivity) activity).webHost.setEnabled(flag);
                }
                return;
            }
            default:
                ProgressState.playing = flag;
        }
    }
}
