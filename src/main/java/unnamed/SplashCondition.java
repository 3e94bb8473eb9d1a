/*
 * Keeps the system splash screen up while MainActivity waits for the page. With an old WebView
 * (updatePkg set) it lets go at once so the update message shows. Otherwise it holds until the
 * page reported ready (MainActivity.splashShown) or a time limit passes; a first run, which then
 * shows its own overlay, is held longer.
 */
package unnamed;

import android.os.SystemClock;

import androidx.core.splashscreen.SplashScreen;

import app.solmeren.MainActivity;

public final class SplashCondition implements SplashScreen.KeepOnScreenCondition {
    public final String updatePkg;
    public final boolean firstRun;
    public final long startedAt;

    public SplashCondition(String updatePkg, boolean firstRun, long startedAt) {
        this.updatePkg = updatePkg;
        this.firstRun = firstRun;
        this.startedAt = startedAt;
    }

    @Override
    public boolean shouldKeepOnScreen() {
        if (this.updatePkg != null || MainActivity.splashShown) {
            return false;
        }
        // Milliseconds of uptime since onCreate asked for the splash.
        long waited = SystemClock.uptimeMillis() - this.startedAt;
        return waited < (this.firstRun ? 4000L : 1500L);
    }
}
