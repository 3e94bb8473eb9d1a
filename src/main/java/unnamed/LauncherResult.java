/*
 * Result handlers of MainActivity's launchers, chosen by kind: 8 answers the notification
 * permission waiter in UpdateNotifier, 9 hands the picked file to the page's file chooser
 * callback, 10 reports the microphone permission. Each waiting slot is cleared before it is told.
 */
package unnamed;

import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResultCallback;

public final class LauncherResult implements ActivityResultCallback<Object> {
    public final byte kind;

    public LauncherResult(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.kind) {
            case 8: {
                JsResultHandler waiter = UpdateNotifier.notificationPermissionWaiter;
                UpdateNotifier.notificationPermissionWaiter = null;
                if (waiter != null) {
                    waiter.invoke(Boolean.TRUE.equals(result));
                }
                return;
            }
            case 9: {
                ValueCallback chooser = AppUtils2.fileChooserCallback;
                AppUtils2.fileChooserCallback = null;
                if (chooser != null) {
                    chooser.onReceiveValue(result == null ? null : new Uri[]{(Uri) result});
                }
                return;
            }
            default:
                AppUtils2.onMicPermissionResult(Boolean.TRUE.equals(result));
        }
    }
}
