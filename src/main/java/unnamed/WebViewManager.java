/*
 * Static holder for the shared WebView state and the current activity, which is held weakly so it
 * can still be garbage-collected. It sets or clears keep-screen-on on that activity's window and
 * queues scripts with their callbacks on the main thread. It also opens URIs in other apps,
 * falling back to the application context when no activity is alive.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function1;

public abstract class WebViewManager {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static MutableContextWrapper contextWrapper;
    public static WebView webView;
    public static String pendingUrl;
    public static WeakReference activityRef;
    public static volatile boolean resumed;
    public static boolean keepScreenOn;

    public static void updateKeepScreenOn() {
        Activity act = getCurrentActivity();
        if (act == null) return;
        Window win = act.getWindow();
        if (win == null) return;
        // The screen stays on only when keepScreenOn is set and the device is a TV.
        // Otherwise the flag is cleared, and nothing changes when there is no activity or window.
        if (keepScreenOn && (Boolean) SystemColorPalette.isTv.getValue()) win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void postWebAction(final String script, final Function1 callback) {
        // Queued on the main looper because WebView must be used from the UI thread.
        mainHandler.post(new Task(callback, script, (byte) 14));
    }

    public static Activity getCurrentActivity() {
        WeakReference<Activity> ref = activityRef;
        return ref == null ? null : ref.get();
    }

    public static void openExternal(final Uri uri) {
        Activity activity = getCurrentActivity();

        ContextWrapper context;
        if (activity == null) {
            context = AppUtils2.getApp();
        } else {
            context = activity;
        }

        // NEW_TASK is required when starting an activity from the application context rather than
        // an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Solmeren", "nothing on this phone opens " + uri);
        }
    }
}
