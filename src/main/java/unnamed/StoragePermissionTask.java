/*
 * Saves a download and asks for storage write permission first where the platform needs it. A kind
 * 0 task checks the permission on Android versions below 10. If the permission is missing and the
 * current activity is the main activity, it parks a deferred task on that activity and launches
 * the permission request. Otherwise it schedules a kind 1 copy of itself on the download I/O
 * executor. Kind 1, and any other kind, saves directly.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import app.solmeren.MainActivity;

import kotlin.jvm.functions.Function0;

public final class StoragePermissionTask implements Runnable {
    public final byte kind;
    public final String hintedMime;
    public final String url;
    public final String fileName;

    /**
     * Arguments arrive as url, file name, hintedMime, kind, which differs from the field order.
     */
    public StoragePermissionTask(String url, String fileName, String hintedMime, byte kind) {
        this.kind = kind;
        this.hintedMime = hintedMime;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Before Android 10 the storage permission has to be granted before saving
                if (Build.VERSION.SDK_INT < 29) {
                    // Any result other than 0 (granted) means the permission is missing.
                    if (AppUtils2.getApp().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                        Activity activity = WebViewManager.getCurrentActivity();
                        MainActivity mainActivity;
                        if (activity instanceof MainActivity) {
                            mainActivity = (MainActivity) activity;
                        } else {
                            mainActivity = null;
                        }
                        if (mainActivity != null) {
                            DeferredStorageTask task = new DeferredStorageTask(this.url, this.fileName, this.hintedMime, (byte) 0);
                            Function0 previous = mainActivity.pendingStorageTask;
                            // A task already parked is invoked before the new one takes its slot,
                            // so only one stays pending.
                            if (previous != null) {
                                previous.invoke();
                            }
                            mainActivity.pendingStorageTask = task;
                            mainActivity.storagePermissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
                            return;
                        }
                    }
                }
                // Reached when the permission is granted, when it is not needed, or when no main
                // activity is showing.
                DownloadSaver.ioExecutor.execute(new StoragePermissionTask(this.url, this.fileName, this.hintedMime, (byte) 1));
                return;
            case 1:
                DownloadSaver.saveFileAsync(this.url, this.fileName, this.hintedMime);
                return;
            default:
                DownloadSaver.saveFileAsync(this.url, this.fileName, this.hintedMime);
                return;
        }
    }
}
